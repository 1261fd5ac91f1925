package app.di;

public final class StringValueProvider implements rl.a_2 {
    /**
     * Supplies the account email source from AppModule.
     */
    public static em.a_2<String> provideStringValue() {
        return ai.b_2.c(AppModule.INSTANCE.accountEmail());
    }
}
