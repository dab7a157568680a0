package app.network.interceptors;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor to specify the no-cache option to prevent storing the response on device.
 */
public final
class NoCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Every request through this interceptor carries no-cache directives, so a stored response
        // is not served without the server.
        return chain.proceed(
            chain.request().newBuilder()
                .addHeader("Cache-Control", "no-store")
                .cacheControl(new CacheControl.Builder()
                    .noCache()
                    .build())
                .build());
    }
}
