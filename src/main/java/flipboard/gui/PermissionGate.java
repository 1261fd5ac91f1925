package flipboard.gui;

import flipboard.service.FlipboardManager;

import ol.a_2;

import ads.StringPair;

import vk.f_2;

/**
 * Maps the permission result to the upload step. If granted, it requests an upload URL. If denied,
 * it throws SecurityException so the sheet can prompt for settings.
 */
class PermissionGate implements f_2<Boolean, sk.l_2<StringPair>> {
    final String imagePath;
    final AddToMagazineSheet sheet;

    PermissionGate(AddToMagazineSheet sheet, String imagePath) {
        this.sheet = sheet;
        this.imagePath = imagePath;
    }

    @Override
    public sk.l_2<StringPair> apply(Boolean aBoolean) {
        if (aBoolean) {
            return FlipboardManager.getInstance2().getFlapClient().getService().requestUploadUrl()
                    .w0(a_2.b())
                    .e0(new ResultMapper(this));
        }
        throw new SecurityException();
    }
}
