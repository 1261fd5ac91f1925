/*
 * OkHttp interceptor that forwards each request unchanged and replaces every response's
 * Cache-Control header with public and a very large max-age, so caches keep responses.
 */
package ads;

public class CacheControlInterceptor implements okhttp3.Interceptor {
    @Override public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws java.io.IOException {
        okhttp3.Response response = chain.proceed(chain.request().newBuilder().build());
        // re-write response headers to force use of cache
        return response.newBuilder().header("Cache-Control", "public,max-age=30758400000").build();
    }
}
