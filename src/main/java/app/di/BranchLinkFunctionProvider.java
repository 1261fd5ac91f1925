package app.di;

import android.content.Context;
import android.content.Intent;

import com.flipboard.data.models.BranchProperties;

public final class BranchLinkFunctionProvider implements rl.a_2 {
    /**
     * Supplies the invite-intent factory, built for the given application context.
     */
    public static em.p_2<String, BranchProperties, Intent> provideBranchLinkFunction(Context appContext) {
        return ai.b_2.c(AppModule.INSTANCE.inviteIntentFactory(appContext));
    }
}
