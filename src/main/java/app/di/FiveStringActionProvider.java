package app.di;

import android.content.Context;

public final class FiveStringActionProvider implements rl.a_2 {
    /**
     * Supplies the report-user action taking a context and four strings.
     */
    public static em.s_2<Context, String, String, String, String, sl.l0_2> provideFiveStringAction() {
        return ai.b_2.c(AppModule.INSTANCE.reportUserAction());
    }
}
