/*
 * Returns AppModule.usageEventFactory(), which builds a UsageEvent from an event category, an
 * event action and two strings; a null value throws NullPointerException.
 */
package app.di;

import flipboard.toolbox.usage.UsageEvent;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function4;

public final class UsageEventFunctionProvider {
    public static Function4<UsageEvent.EventCategory, UsageEvent.EventAction, String,
            String, UsageEvent> provideUsageEventFunction() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.usageEventFactory());
    }
}
