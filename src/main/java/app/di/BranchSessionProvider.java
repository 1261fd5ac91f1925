package app.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.flipboard.branch.BranchSdk;
import com.flipboard.data.models.BranchProperties;

import services.ServiceHolder;

public final class BranchSessionProvider implements rl.a_2 {
    /**
     * Unlike the other providers here, this builds through the injected factory rather than
     * AppModule, passing the four dependencies in order.
     */
    public static BranchSdk provideBranchSession(BranchSdkFactory sdkFactory, Context appContext,
                                                    SharedPreferences preferences, ServiceHolder serviceHolder,
                                                    em.p_2<String, BranchProperties, Intent> intentFunction) {
        return ai.b_2.c(sdkFactory.createBranchSdk(appContext, preferences, serviceHolder, intentFunction));
    }
}
