package app.di;

public final class StringMapProvider implements rl.a_2 {
    /**
     * Supplies the account-id lookup, mapping one string to another.
     */
    public static em.l_2<String, String> provideStringMap() {
        return ai.b_2.c(AppModule.INSTANCE.accountIdLookup());
    }
}
