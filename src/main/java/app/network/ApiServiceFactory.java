/*
 * Builds Retrofit services for the VyprApiService interface with Gson conversion. createService
 * reuses one lazily built OkHttpClient, which carries a NoCacheInterceptor, and one converter
 * factory across all its calls. The static create instead makes a fresh client and converter for
 * each host it is given.
 */
package app.network;

import com.rallerex.vyprvpn.repository.api.DNSTumbler;
import com.rallerex.vyprvpn.repository.api.VyprApiService;
import app.network.interceptors.NoCacheInterceptor;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

import repository.RepositoryUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import urls.NormalizeUrlKt;

public final class ApiServiceFactory {
    public final GsonConverterFactory gsonConverterFactory;
    public final OkHttpClient okHttpClient;
    public final Lazy okHttpClientLazy;
    public final Provider<DNSTumbler> dnsTumblerProvider;
    public final RepositoryUtils repositoryUtils;
    public final TumblerHostsRepository tumblerHostsRepository;


    public ApiServiceFactory(RepositoryUtils repositoryUtils, TumblerHostsRepository tumblerHostsRepository, Provider<DNSTumbler> dnsTumblerProvider) {
        Intrinsics.checkNotNullParameter(repositoryUtils, "repositoryUtils");
        Intrinsics.checkNotNullParameter(tumblerHostsRepository, "tumblerHostsRepository");
        Intrinsics.checkNotNullParameter(dnsTumblerProvider, "dnsTumblerProvider");
        this.repositoryUtils = repositoryUtils;
        this.tumblerHostsRepository = tumblerHostsRepository;
        this.dnsTumblerProvider = dnsTumblerProvider;
        GsonConverterFactory create = GsonConverterFactory.create();
        this.gsonConverterFactory = create;

        this.okHttpClient = new OkHttpClient();
        // The lazy client comes from okHttpClient through newBuilder, so it shares that client's
        // connection pool and dispatcher while adding the interceptor. It is built on the first
        // createService call, and Kotlin's default synchronized lazy builds it once even under
        // concurrent first calls.
        this.okHttpClientLazy = LazyKt.lazy(() -> okHttpClient.newBuilder().addInterceptor(new NoCacheInterceptor()).build());
    }

    public final VyprApiService createService(String baseHostName) {
        Intrinsics.checkNotNullParameter(baseHostName, "baseHostName");
        // baseHostName must be a full URL that Retrofit accepts, with a scheme and with any path
        // ending in a slash; otherwise baseUrl throws IllegalArgumentException.
        Object create = new Retrofit.Builder().client((OkHttpClient) this.okHttpClientLazy.getValue())
                .baseUrl(baseHostName).addConverterFactory(this.gsonConverterFactory).build().create(VyprApiService.class);
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        return (VyprApiService) create;
    }

    /**
     * A service for one API host, used to ping it: a bare host name is reached over https when
     * secure, else over http; a host that names its scheme keeps it.
     */
    public static VyprApiService create(String host, boolean secure) {
        String url = host.contains("://") ? host : (secure ? "https://" : "http://") + host;
        // Each call builds a new OkHttpClient, so these services share no connection pool with the
        // client used by createService.
        return new Retrofit.Builder().client(new OkHttpClient()).baseUrl(NormalizeUrlKt.normalizeUrl(url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(VyprApiService.class);
    }
}
