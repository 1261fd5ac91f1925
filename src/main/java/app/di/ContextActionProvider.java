/*
 * Returns AppModule.loginLauncher(), a function taking a Context, two strings and a Boolean
 * callback, and fails if that call returns null.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class ContextActionProvider {
    public static Function4<Context, String, String, Function1<Boolean, Unit>, Unit> provideContextAction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.loginLauncher());
    }
}
