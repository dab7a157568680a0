/*
 * Adds the same default product, platform, locale, connection and User-Agent headers as the
 * credentialed interceptor, plus any extra headers, but no username or password. The rebuilt
 * request is then forwarded once.
 */
package app.network.interceptors;

import android.os.Build;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import repository.RepositoryUtils;

/**
 * Interceptor to add default headers to a request.
 */
public final
class HeadersInterceptor implements Interceptor {

    public final RepositoryUtils repositoryUtils;
    public final Map<String, String> extraHeaders;

    public
    HeadersInterceptor(RepositoryUtils repositoryUtils, Map<String, String> extraHeaders) {
        this.repositoryUtils = repositoryUtils;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String platformVersion = Build.VERSION.RELEASE;
        Request.Builder requestBuilder = request.newBuilder()
            .addHeader("X-GF-PRODUCT", "VyprVPN")
            .addHeader("X-GF-PRODUCT-VERSION", "6.1.0.115062")
            .addHeader("X-GF-PLATFORM", "Android")
            .addHeader("X-GF-PLATFORM-VERSION", platformVersion)
            .addHeader("locale", RepositoryUtils.getLocale())
            .addHeader("Connection", "close")
            .addHeader("User-Agent", "Android/" + platformVersion + " VyprVPN/6.1.0.115062");
        // A null or empty map skips the loop. Otherwise, entries are appended after the defaults
        // in the map's iteration order, and a repeated name is sent with both values.
        if (!(extraHeaders == null || extraHeaders.isEmpty())) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only the rebuilt request is passed on; the incoming request object is left as it was.
        request = requestBuilder.build();
        return chain.proceed(request);
    }

}
