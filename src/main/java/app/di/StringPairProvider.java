package app.di;

public final class StringPairProvider implements rl.a_2 {
    /**
     * Supplies AppModule's social activity liker as a two-string action.
     */
    public static em.p_2<String, String, sl.l0_2> provideStringPair() {
        return ai.b_2.c(AppModule.INSTANCE.socialActivityLiker());
    }
}
