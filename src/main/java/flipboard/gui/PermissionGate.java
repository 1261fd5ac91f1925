/*
 * Second step of the image upload chain: turns the result of the storage permission request into a
 * reserved upload URL, which ResultMapper then pairs with a downscaled local image path.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

import io.reactivex.rxjava3.schedulers.Schedulers;

import ads.StringPair;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;

class PermissionGate implements Function<Boolean, Observable<StringPair>> {
    final String imagePath;
    final AddToMagazineSheet sheet;

    PermissionGate(AddToMagazineSheet sheet, String imagePath) {
        this.sheet = sheet;
        this.imagePath = imagePath;
    }

    @Override
    public Observable<StringPair> apply(Boolean aBoolean) {
        // Only a granted permission leads to the URL reservation, which runs on the io scheduler.
        if (aBoolean) {
            return FlipboardManager.getInstance2().getFlapClient().getService().reserveUrl()
                    .subscribeOn(Schedulers.io())
                    .map(new ResultMapper(this));
        }
        // A refusal is thrown as SecurityException, which AddToMagazineSheet detects to show the
        // settings dialog.
        throw new SecurityException();
    }
}
