/*
 * Declares the Retrofit endpoints the app calls: WireGuard connection registration, checks and
 * removal, plus account, subscription, token, settings, location, ping and support calls. Most
 * methods end with a Continuation, so from Kotlin they are suspend functions and the returned
 * Object is only coroutine plumbing. Methods whose result is wrapped in Response return the status
 * code and error body instead of throwing. Methods that return a bare model, such as InfoResponse,
 * throw on a non-2xx reply. Paths starting with a slash resolve from the host root and drop any
 * path in the base URL, while paths without one are appended to it.
 */
package com.rallerex.vyprvpn.repository.api;

import com.rallerex.vyprvpn.repository.apimodel.ConfirmationData;
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo;
import com.rallerex.vyprvpn.repository.apimodel.CreatePrincipalRequest;
import com.rallerex.vyprvpn.repository.apimodel.CreatePrincipalResponse;
import com.rallerex.vyprvpn.repository.apimodel.DeviceCredential;
import com.rallerex.vyprvpn.repository.apimodel.InfoResponse;
import com.rallerex.vyprvpn.repository.apimodel.LinkSubscriptionRequest;
import com.rallerex.vyprvpn.repository.apimodel.LinkSubscriptionResponse;
import com.rallerex.vyprvpn.repository.apimodel.PlatformSettingsResult;
import com.rallerex.vyprvpn.repository.apimodel.PlatformToken;
import com.rallerex.vyprvpn.repository.apimodel.PlatformTokenRequest;
import com.rallerex.vyprvpn.repository.apimodel.Settings;
import com.rallerex.vyprvpn.repository.apimodel.SkuInfo;
import com.rallerex.vyprvpn.repository.apimodel.SubscriptionDetail;
import com.rallerex.vyprvpn.repository.apimodel.SubscriptionInfo;
import com.rallerex.vyprvpn.repository.apimodel.TokenInfo;
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile;
import com.rallerex.vyprvpn.repository.apimodel.Vpn;
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionRequest;
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import kotlin.coroutines.Continuation;

public interface VyprApiService {
    /**
     * Registers against the default connection path; because the result is a bare
     * WireGuardConnectionResponse, an HTTP error surfaces as an exception rather than as a status
     * code.
     */
    @POST("/vyprvpn/wg/connections")
    Object registerWireGuardConnection(@Body WireGuardConnectionRequest wireGuardConnectionRequest, Continuation<? super WireGuardConnectionResponse> continuation);

    /**
     * Same request sent through a given spoke; Retrofit URL-encodes spokeId before putting it into
     * the path.
     */
    @POST("/vyprvpn/spokes/{spokeId}/wg/connections")
    Object registerWireGuardConnectionBySpokeId(@Body WireGuardConnectionRequest wireGuardConnectionRequest, @Path("spokeId") String spokeId, Continuation<? super WireGuardConnectionResponse> continuation);

    /**
     * The hub value is placed directly after /vyprvpn, so it becomes the second path segment.
     */
    @POST("/vyprvpn/{hub}/wg/connections")
    Object registerWireGuardConnectionByHubId(@Body WireGuardConnectionRequest wireGuardConnectionRequest, @Path("hub") String hub, Continuation<? super WireGuardConnectionResponse> continuation);

    /**
     * The full url replaces the base URL and any path template, so callers can target a server
     * chosen at run time.
     */
    @POST
    Object registerWireGuardConnectionWithUrl(@Url String url, @Body WireGuardConnectionRequest wireGuardConnectionRequest, Continuation<? super WireGuardConnectionResponse> continuation);

    /**
     * Response<Object> leaves the body untyped; callers rely on the status, e.g. isSuccessful()
     * for a 2xx reply.
     */
    @DELETE("/vyprvpn/wg/connections/{connectionId}")
    Object removeWireGuardConnection(@Path("connectionId") String connectionId, Continuation<? super Response<Object>> continuation);

    @GET("/vyprvpn/wg/connections/{connectionId}")
    Object checkWireGuardConnection(@Path("connectionId") String connectionId, Continuation<? super Response<Object>> continuation);

    @DELETE("/vyprvpn/spokes/{spokeId}/wg/connections/{connectionId}")
    Object removeWireGuardConnectionBySpokeId(@Path("connectionId") String connectionId, @Path("spokeId") String spokeId, Continuation<? super Response<Object>> continuation);

    @GET("/vyprvpn/spokes/{spokeId}/wg/connections/{connectionId}")
    Object checkWireGuardConnectionBySpokeId(@Path("spokeId") String spokeId, @Path("connectionId") String connectionId, Continuation<? super Response<Object>> continuation);

    /**
     * The hub pair splits the same way: remove takes connectionId first, check takes hub first.
     */
    @DELETE("/vyprvpn/{hub}/wg/connections/{connectionId}")
    Object removeWireGuardConnectionByHubId(@Path("connectionId") String connectionId, @Path("hub") String hub, Continuation<? super Response<Object>> continuation);

    @GET("/vyprvpn/{hub}/wg/connections/{connectionId}")
    Object checkWireGuardConnectionByHubId(@Path("hub") String hub, @Path("connectionId") String connectionId, Continuation<? super Response<Object>> continuation);

    @DELETE
    Object removeWireGuardConnectionWithUrl(@Url String url, Continuation<? super Response<Object>> continuation);

    @GET
    Object checkWireGuardConnectionWithUrl(@Url String url, Continuation<? super Response<Object>> continuation);

    /**
     * Path without a leading slash, so it extends the base URL; each caller supplies the
     * Authorization value.
     */
    @DELETE("api/user/customers/{customerId}/principals/{principalId}/credentials/{credentialId}")
    Object removeDeviceCredential(@Header("Authorization") String authorization, @Path("credentialId") String credentialId, @Path("customerId") String customerId, @Path("principalId") String principalId, Continuation<? super Response<Object>> continuation);

    @GET("/vyprvpn/info")
    Object getInfo(Continuation<? super InfoResponse> continuation);

    @GET("settings")
    Object getSettings(Continuation<? super Response<Settings>> continuation);

    /**
     * The request body is a Unit argument, so callers pass Unit.INSTANCE alongside their
     * Authorization value.
     */
    @POST("api/user/actions/issue-device-password")
    Object issueDeviceCredential(@Header("Authorization") String authorization, @Body Unit body, Continuation<? super Response<DeviceCredential>> continuation);

    @GET("/vyprvpn/connections/self")
    Object getConnectionInfo(Continuation<? super Response<ConnectionInfo>> continuation);

    @GET("/vyprvpn/locations-unauthenticated")
    Object locationsUnauthenticated(Continuation<? super Vpn> continuation);

    @GET("api/product/offerings/{offeringId}/actions/get-details")
    Object getSKUs(@Path("offeringId") String offeringId, Continuation<? super Response<SkuInfo>> continuation);

    /**
     * The filter q=is_terminated:false is fixed in the path, so every call sends it and this
     * method cannot fetch terminated subscriptions.
     */
    @GET("api/subscription/customers/{customerId}/subscriptions?q=is_terminated:false")
    Object getSubscriptions(@Header("Authorization") String authorization, @Path("customerId") String customerId, Continuation<? super Response<SubscriptionInfo>> continuation);

    @GET("api/subscription/customers/{customerId}/subscriptions/{subscriptionId}/actions/get-detail")
    Object getSubscriptionDetails(@Header("Authorization") String authorization, @Path("customerId") String customerId, @Path("subscriptionId") String subscriptionId, Continuation<? super Response<SubscriptionDetail>> continuation);

    /**
     * Each map entry becomes one query parameter; an empty map requests the bare
     * /platform-selector URL.
     */
    @GET("/platform-selector")
    Object getPlatformSettings(@QueryMap Map<String, String> queryParams, Continuation<? super Response<PlatformSettingsResult>> continuation);

    /**
     * Returns a Call that the caller must execute or enqueue, unlike the suspend form below that
     * targets the same /ping path.
     */
    @GET("/ping")
    Call<ResponseBody> sendTestCall();

    @GET("/ping")
    Object sendTest(Continuation<? super Response<Unit>> continuation);

    @GET("/registry")
    Object getRegistry(Continuation<? super Response<Map<String, String>>> continuation);

    /** Sends the account's confirmation e-mail (with its code) again. */
    @GET("/utilities/sendconfirmationemail")
    Object sendConfirmationEmail(@Query("user") String user, Continuation<? super Response<ResponseBody>> continuation);

    /** Confirms the account's e-mail with the code from the confirmation e-mail. */
    @POST("/accounts/confirm")
    Object confirmAccount(@Body ConfirmationData confirmation, Continuation<? super Response<ResponseBody>> continuation);

    /**
     * The data string and the integer ip are sent as query parameters, with ip written in decimal.
     */
    @GET("/analytics/mp/track")
    Object sendMixpanelEvent(@Query("data") String data, @Query("ip") int ip, Continuation<? super Response<Unit>> continuation);

    @POST("api/actions/signup/create-principal")
    Object createPrincipal(@Body CreatePrincipalRequest createPrincipalRequest, Continuation<? super Response<CreatePrincipalResponse>> continuation);

    @POST("api/subscription/customers/{customerId}/actions/create-subscription")
    Object linkSubscription(@Header("Authorization") String authorization, @Body LinkSubscriptionRequest linkSubscriptionRequest, @Path("customerId") String customerId, Continuation<? super Response<LinkSubscriptionResponse>> continuation);

    @POST("api/user/actions/issue-ownerbypassword-token")
    Object issuePlatformToken(@Body PlatformTokenRequest platformTokenRequest, Continuation<? super Response<PlatformToken>> continuation);

    /**
     * Fields are sent as an application/x-www-form-urlencoded body, one key=value pair per map
     * entry.
     */
    @POST("oidc/token")
    @FormUrlEncoded
    Object getToken(@FieldMap Map<String, String> fields, Continuation<? super Response<TokenInfo>> continuation);

    /**
     * Each map key names one multipart part, and its RequestBody supplies that part's content and
     * media type.
     */
    @Multipart
    @POST("/contact")
    Object contactSupport(@PartMap Map<String, RequestBody> parts, Continuation<? super Response<Unit>> continuation);

    /**
     * The url replaces the base URL entirely, and the reply is deserialized straight into
     * VersionsFile, so errors throw.
     */
    @GET
    Object getVersionsFile(@Url String url, Continuation<? super VersionsFile> continuation);
}
