package com.rallerex.vyprvpn.app.api;

import com.rallerex.vyprvpn.app.common.log.Logger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import urls.NormalizeUrlKt;

/**
 * Makes the older client (VyprApiService) for one API host, as the older screens configure it:
 * the account's username/password headers, retries of a request that fails to reach the host,
 * and a log line per request.
 */
public final class ApiClient {

    private static final String TAG = "ApiClient";

    private ApiClient() {
    }

    public static final class Builder {
        /** A bare host name gets https; a URL that names its scheme keeps it. */
        private final String host;
        public String username;
        public String password;
        public boolean useCredentials;
        /** How many more times a request that could not be sent is tried. */
        public int retryCount;
        public boolean logRequests;

        public Builder(String host) {
            this.host = host;
        }

        public VyprApiService build() {
            return create(VyprApiService.class);
        }

        <T> T create(Class<T> service) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();
                if (useCredentials) {
                    builder.header("username", username != null ? username : "");
                    builder.header("password", password != null ? password : "");
                }
                Request request = builder.build();
                if (logRequests) {
                    Logger.v(TAG, request.method() + " " + request.url());
                }
                IOException failure = null;
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    try {
                        return chain.proceed(request);
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                throw failure;
            }).build();
            return new Retrofit.Builder()
                    .client(client)
                    .baseUrl(NormalizeUrlKt.normalizeUrl(host))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(service);
        }
    }
}
