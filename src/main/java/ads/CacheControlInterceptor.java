package ads;

public class CacheControlInterceptor implements en.w_2 {
    @Override public en.d0_2 a(en.w_2.a_2 chain) {
        // Whatever Cache-Control the server sent is replaced on every response.
        en.d0_2 response = chain.a(chain.l().i().b());
        // re-write response headers to force use of cache
        return response.r().a("Cache-Control", "public,max-age=30758400000").c();
    }
}
