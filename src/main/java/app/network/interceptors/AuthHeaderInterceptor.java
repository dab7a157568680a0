/*
 * Rewrites each outgoing request with fixed product and platform headers, the locale, a closed
 * connection and a User-Agent. It then appends any extra headers and finally the credentials, and
 * passes the single rebuilt request down the chain. Credential headers that OkHttp rejects become
 * the app's own login or password exceptions, so callers can tell which value was bad.
 */
package app.network.interceptors;

import android.os.Build;

import com.rallerex.vyprvpn.repository.exceptions.LoginArgumentException;
import com.rallerex.vyprvpn.repository.exceptions.PasswordArgumentException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import repository.RepositoryUtils;

/**
 * Interceptor to add auth headers to request.
 */
public final
class AuthHeaderInterceptor implements Interceptor {

    private static final String USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    public final String userName;
    public final String password;
    public final RepositoryUtils repositoryUtils;
    public final Map<String, String> extraHeaders;

    public AuthHeaderInterceptor(String userName,
                                 String password,
                                 RepositoryUtils repositoryUtils,
                                 Map<String, String> extraHeaders) {
        this.userName = userName;
        this.password = password;
        this.repositoryUtils = repositoryUtils;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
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
        // addHeader appends, so an extra header that shares a name with a default one is sent
        // twice rather than replacing it.
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            // A username supplied among the extra headers takes precedence
            if (extraHeaders == null || !extraHeaders.containsKey(USERNAME)) {
                requestBuilder.addHeader(USERNAME, userName);
            }
        } catch (IllegalArgumentException e) {
            // OkHttp throws IllegalArgumentException for a header value it will not accept; this
            // keeps the message but marks the username as the cause.
            throw new LoginArgumentException(e.getMessage());
        }
        try {
            // A null or empty password sends no password header at all, so the request goes out
            // with the username alone.
            if (password != null && !password.isEmpty()) {
                requestBuilder.addHeader(KEY_PASSWORD, password);
            }
        } catch (IllegalArgumentException e) {
            throw new PasswordArgumentException(e.getMessage());
        }
        request = requestBuilder.build();
        return chain.proceed(request);
    }

}
