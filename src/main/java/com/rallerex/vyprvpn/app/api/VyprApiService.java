package com.rallerex.vyprvpn.app.api;

import com.rallerex.vyprvpn.repository.apimodel.ConfirmationData;
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo;
import com.rallerex.vyprvpn.repository.apimodel.GooglePlayProducts;
import com.rallerex.vyprvpn.app.apimodel.GooglePlayPurchaseRequestData;
import com.rallerex.vyprvpn.repository.apimodel.NewAccount;
import com.rallerex.vyprvpn.repository.apimodel.Settings;
import com.rallerex.vyprvpn.app.apimodel.UbaUsage;
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile;
import com.rallerex.vyprvpn.repository.apimodel.Vpn;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * API service client definition.
 */
public interface VyprApiService {

    /**
     * Get connection information.
     */
    @GET("/vyprvpn/connections/self")
    Call<ConnectionInfo> getConnectionInfo();

    /**
     * Send test request.
     */
    @GET("/ping")
    Call<ResponseBody> sendTest();

    /**
     * Get versions file.
     */
    @GET("/downloads/vyprvpn/mobile/android/VyprVPNVersion.json")
    Call<VersionsFile> getVersionsFile();

    /**
     * Get server settings.
     */
    @GET("settings")
    Call<Settings> getSettings();

    /**
     * Get server settings.
     *
     * @param version API version.
     */
    @GET("settings")
    Call<Settings> getSettings(@Header("X-API-Version") int version, @Header("X-API-Features") String features);

    /**
     * Create new account.
     *
     * @param account account information
     */
    @POST("/vyprvpn/accounts/new")
    Call<ResponseBody> createUbaAccount(@Body NewAccount account);

    /**
     * Send confirmation email.
     *
     * @param userName user name
     */
    @GET("/utilities/sendconfirmationemail")
    Call<ResponseBody> sendConfirmationEmail(@Query("user") String userName);

    /**
     * Sends the confirmation hash received from the user's e-mail to the server.
     *
     * @param confirmation user's unique confirmation hash.
     */
    @POST("/accounts/confirm")
    Call<ResponseBody> accountConfirmation(@Body ConfirmationData confirmation);

    /**
     * Get usage.
     *
     * @return An object describing the user's usage.
     */
    @GET("/vyprvpn/usage")
    Call<UbaUsage> getUbaUsage();

    /**
     * Reset password.
     */
    @POST("/accounts/password_reset")
    Call<ResponseBody> resetPassword();

    /**
     * Retrieve web panel URL.
     *
     * @param path relative or absolute path.
     */
    @POST
    Call<ResponseBody> getWebPanelUri(@Url String path);

    /**
     * Retrieve a list of contactable locations for use in unauthenticated contexts.
     */
    @GET("/vyprvpn/locations-unauthenticated")
    Call<Vpn> getLocationsUnauthenticated();


    /**
     * Get a list of SKUs offered in Google Play.
     */
    @GET("/vyprvpn/products/googleplay")
    Call<GooglePlayProducts> getGooglePlayProducts(@Header("X-GF-API-Version") int version,
                                                          @QueryMap Map<String, String> params);

    /**
     * Sends a Google Play subscription purchase to the server. The body carries the subscription
     * id, the purchase token and the app's package name. GooglePlayPurchaseRequestData fills in
     * the package name itself, so callers pass only the id and token. The raw ResponseBody is
     * returned, so the caller reads and interprets the reply.
     */
    @POST("/vyprvpn/googleplay-purchase")
    Call<ResponseBody> getGooglePlaySubscriptionPurchase(@Body GooglePlayPurchaseRequestData data);

    /**
     * Send contact support request.
     *
     * @param params A map of parameters describing the support ticket.
     */
    @Multipart
    @POST("/contact")
    Call<ResponseBody> contactSupport(@PartMap Map<String, RequestBody> params);

    /**
     * sendMixpanelEvent.
     *
     * @param data query param
     * @param ip   ip query param
     */
    @GET("/analytics/mp/track")
    Call<ResponseBody> sendMixpanelEvent(@Query("data") String data, @Query("ip") int ip);
}
