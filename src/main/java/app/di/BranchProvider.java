package app.di;

import com.flipboard.branch.BranchConfig;

import dagger.internal.Preconditions;

public final class BranchProvider {
    /**
     * Returns the BranchConfig from AppModule's branchProvider method.
     */
    public static BranchConfig provideBranch() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.branchProvider());
    }
}
