package flipboard.gui;

import rl.a_2;

public final class VersionInfo implements a_2 {
    /**
     * Static, so the title can be read without an instance.
     */
    public static String getTitle() {
        return ai.b_2.c(VersionInfoModule.provideTitle());
    }
}
