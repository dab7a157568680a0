/*
 * Sends a request up to three times, waiting 1.5 seconds before each repeat, and stops at the
 * first successful response. An exception from an attempt is logged and swallowed, and it still
 * counts as an attempt because the counter rises in finally.
 */
package app.network.interceptors;

import com.rallerex.vyprvpn.repository.utils.UtilsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Interceptor to retry an unsuccessful API request.
 */
public final class RetryInterceptor implements Interceptor {

    private static final int MAX_RETRY_ATTEMPTS = 3;
    private static final int RETRY_HTTP_REQUEST_DELAY_MILLIS = 1500;

    @Override
    public Response
    intercept(Chain chain) throws IOException {
        Response response = null;
        boolean responseOK = false;

        int tryCount = 0;

        while (!responseOK && tryCount < MAX_RETRY_ATTEMPTS) {
            try {
                final Request originalRequest = chain.request();
                Request request = originalRequest.newBuilder().build();
                if (tryCount > 0) {
                    Timber.d("Delaying the API call retry for %dms: %s", RETRY_HTTP_REQUEST_DELAY_MILLIS, request.url().toString());
                    UtilsKt.sleepCoroutineSafety(RETRY_HTTP_REQUEST_DELAY_MILLIS);
                }
                // The earlier response must be closed before proceed is called again, or OkHttp
                // refuses a further call on the chain.
                if (response != null) {
                    response.close();
                    response = null;
                }
                // If this proceed throws, response stays null, so an earlier response that was
                // already closed is not returned. For example, a 500 followed by two exceptions
                // ends in IOException.
                response = chain.proceed(request);
                responseOK = response.isSuccessful();
            } catch (final Exception ex) {
                Timber.e("Request is not successful - %s", tryCount);
            } finally {
                tryCount++;
            }
        }

        // An unsuccessful response, such as a 500, is returned rather than thrown. IOException is
        // thrown only when the last attempt produced no response.
        if (response != null)
            return response;
        else
            throw new IOException("RetryInterceptor: Request is not successful ");
    }
}
