package app.di;

import android.content.Context;

import com.flipboard.branch.BranchSdk;

import flipboard.service.FlipboardManager;

import java.util.List;

import network.ApiParamsInterceptor;

public final class FlipboardManagerProvider implements rl.a_2 {
    /**
     * Returns the FlipboardManager built by AppModule from the context, interceptor list, Branch
     * SDK and params interceptor.
     */
    public static FlipboardManager provideFlipboardManager(Context appContext, List<en.w_2> interceptors,
                                                             BranchSdk branchSdk, ApiParamsInterceptor apiParamsInterceptor) {
        return ai.b_2.c(AppModule.INSTANCE.createFlipboardManager(appContext, interceptors, branchSdk,
                apiParamsInterceptor));
    }
}
