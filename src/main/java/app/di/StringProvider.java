package app.di;

public final class StringProvider implements rl.a_2 {
    /**
     * Supplies the community guidelines URL source from AppModule.
     */
    public static em.a_2<String> provideString() {
        return ai.b_2.c(AppModule.INSTANCE.communityGuidelinesUrl());
    }
}
