/*
 * Returns the title provided by VersionInfoModule, requiring it non-null.
 */
package flipboard.gui;

import dagger.internal.Preconditions;

public final class VersionInfo {
    public static String getTitle() {
        return Preconditions.checkNotNullFromProvides(VersionInfoModule.provideTitle());
    }
}
