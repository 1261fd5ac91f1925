package app.di;

public final class StringBooleanFunctionProvider implements rl.a_2 {
    /**
     * Supplies the service login check, mapping a string to Boolean.
     */
    public static em.l_2<String, Boolean> provideStringBooleanFunction() {
        return ai.b_2.c(AppModule.INSTANCE.serviceLoginCheck());
    }
}
