package app.di;

import com.flipboard.branch.BranchConfig;

public final class BranchProvider implements rl.a_2 {
    /**
     * Returns the BranchConfig from AppModule's branchProvider method.
     */
    public static BranchConfig provideBranch() {
        return ai.b_2.c(AppModule.INSTANCE.branchProvider());
    }
}
