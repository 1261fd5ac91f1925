package app.di;

public final class BooleanProvider implements rl.a_2 {
    /**
     * Supplies the email-confirmed flag source from AppModule.
     */
    public static em.a_2<Boolean> provideBoolean() {
        return ai.b_2.c(AppModule.INSTANCE.emailConfirmed());
    }
}
