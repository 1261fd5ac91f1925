package app.di;

public final class StringPairActionProvider implements rl.a_2 {
    /**
     * Supplies AppModule's credentials writer as a two-string action.
     */
    public static em.p_2<String, String, sl.l0_2> provideStringPairAction() {
        return ai.b_2.c(AppModule.INSTANCE.credentialsWriter());
    }
}
