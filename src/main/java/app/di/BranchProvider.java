package app.di;

import com.flipboard.branch.BranchAnalytics;

import dagger.internal.Preconditions;

public final class BranchProvider {
    /**
     * Returns the BranchAnalytics from AppModule's branchProvider method.
     */
    public static BranchAnalytics provideBranch() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.branchProvider());
    }
}
