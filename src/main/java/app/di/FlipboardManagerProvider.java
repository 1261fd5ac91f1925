/*
 * Creates the FlipboardManager by forwarding the application context, the interceptor list, the
 * BranchSdk and the UserStore, in that order, to AppModule.createFlipboardManager. The UserStore
 * parameter is named apiParamsInterceptor. A null result throws NullPointerException.
 */
package app.di;

import android.content.Context;

import com.flipboard.branch.BranchSdk;

import flipboard.service.FlipboardManager;

import java.util.List;

import user.UserStore;

import dagger.internal.Preconditions;
import okhttp3.Interceptor;

public final class FlipboardManagerProvider {
    public static FlipboardManager provideFlipboardManager(Context appContext, List<Interceptor> interceptors,
                                                             BranchSdk branchSdk, UserStore apiParamsInterceptor) {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.createFlipboardManager(appContext, interceptors, branchSdk,
                apiParamsInterceptor));
    }
}
