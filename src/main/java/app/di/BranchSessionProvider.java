/*
 * Builds the BranchSdk by handing all five dependencies, unchanged, to the injected
 * BranchSdkFactory's createBranchSdk. Unlike the other providers here, it does not use
 * AppModule.INSTANCE, so the factory passed in decides how the SDK is made. A null return throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.flipboard.branch.BranchSdk;
import com.flipboard.data.models.BranchProperties;

import app.logging.CrashLogger;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function2;

public final class BranchSessionProvider {
    public static BranchSdk provideBranchSession(BranchSdkFactory sdkFactory, Context appContext,
                                                    SharedPreferences preferences, CrashLogger crashLogger,
                                                    Function2<String, BranchProperties, Intent> intentFunction) {
        return Preconditions.checkNotNullFromProvides(sdkFactory.createBranchSdk(appContext, preferences, crashLogger, intentFunction));
    }
}
