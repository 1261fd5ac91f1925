package app.di;

public final class StringTripleActionProvider implements rl.a_2 {
    /**
     * Supplies AppModule's message displayer as a three-string action.
     */
    public static em.q_2<String, String, String, sl.l0_2> provideStringTripleAction() {
        return ai.b_2.c(AppModule.INSTANCE.messageDisplayer());
    }
}
