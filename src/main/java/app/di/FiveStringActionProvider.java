/*
 * Returns AppModule.reportUserAction(), a function of a Context and four strings with no result,
 * and fails if it is null.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;

public final class FiveStringActionProvider {
    public static Function5<Context, String, String, String, String, Unit> provideFiveStringAction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.reportUserAction());
    }
}
