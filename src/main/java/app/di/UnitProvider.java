package app.di;

public final class UnitProvider implements rl.a_2 {
    /**
     * Supplies AppModule's sync-user action as a no-argument function.
     */
    public static em.a_2<sl.l0_2> provideUnit() {
        return ai.b_2.c(AppModule.INSTANCE.syncUserAction());
    }
}
