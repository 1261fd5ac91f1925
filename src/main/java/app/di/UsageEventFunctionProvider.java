package app.di;

import flipboard.toolbox.usage.UsageEvent;

public final class UsageEventFunctionProvider implements rl.a_2 {
    /**
     * Supplies the UsageEvent factory taking category, action and two strings.
     */
    public static em.r_2<UsageEvent.EventCategory, UsageEvent.EventAction, String,
            String, UsageEvent> provideUsageEventFunction() {
        return ai.b_2.c(AppModule.INSTANCE.usageEventFactory());
    }
}
