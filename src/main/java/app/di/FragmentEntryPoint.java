package app.di;

import commentary.CommentaryHooks;
import createmagazine.CreateMagazineHooks;
import dialog.CreateDialogHooks;
import flipboard.gui.PickerCallback;
import mastodonconnect.MastodonConnectHooks;
import settings.PackageItemType;
import settings.SettingsHooks;

/**
 * Declares no members; each hook interface listed here contributes its methods to this type.
 */
public abstract class FragmentEntryPoint implements
        CommentaryHooks, MastodonConnectHooks, CreateDialogHooks,
        sh.c_2, wh.a_2.b_2, zh.a_2, CreateMagazineHooks, PickerCallback, PackageItemType, SettingsHooks {
}
