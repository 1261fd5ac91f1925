/*
 * Passes the application context to AppModule.inviteIntentFactory and returns the resulting
 * function from a string and BranchProperties to an Intent, rejecting a null result.
 */
package app.di;

import android.content.Context;
import android.content.Intent;

import com.flipboard.data.models.BranchProperties;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function2;

public final class BranchLinkFunctionProvider {
    public static Function2<String, BranchProperties, Intent> provideBranchLinkFunction(Context appContext) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.inviteIntentFactory(appContext));
    }
}
