/*
 * Combines the Hilt FragmentComponent, the view-model factory entry point, the GeneratedComponent
 * marker and the listed hook, picker and settings interfaces into one abstract type with no
 * members, which a concrete subclass must fully implement.
 */
package app.di;

import commentary.CommentaryHooks;
import createmagazine.CreateMagazineHooks;
import dialog.CreateDialogHooks;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedComponent;
import flipboard.gui.PickerCallback;
import mastodonconnect.MastodonConnectHooks;
import settings.PackageItemType;
import settings.SettingsHooks;

public abstract class FragmentEntryPoint implements
        CommentaryHooks, MastodonConnectHooks, CreateDialogHooks,
        FragmentComponent, ViewModelFactoryEntryPoint, GeneratedComponent, CreateMagazineHooks, PickerCallback, PackageItemType, SettingsHooks {
}
