/*
 * Wraps the app's remote calls behind suspend functions that each build a fresh API service from
 * getNetworkClient and call one endpoint on it. Each call first picks a base path from
 * basePathResolver, using the platform path, the DAPI path, a validation path, a host-derived path
 * or the default one. getNetworkClient then derives a client from the shared OkHttp client in
 * apiConfig, adding timeouts and interceptors. It wraps that client in Retrofit with the Gson
 * converter. The WireGuard methods choose one of several endpoint shapes in a fixed priority and
 * fold every outcome into a ResponseResult instead of throwing.
 */
package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.api.VyprApiService
import com.rallerex.vyprvpn.repository.apimodel.BasePathType
import com.rallerex.vyprvpn.repository.apimodel.BillingToken
import com.rallerex.vyprvpn.repository.apimodel.ConfirmationData
import com.rallerex.vyprvpn.repository.apimodel.CreatePrincipalRequest
import com.rallerex.vyprvpn.repository.apimodel.LinkSubscriptionRequest
import com.rallerex.vyprvpn.repository.apimodel.PlatformSettingsRequest
import com.rallerex.vyprvpn.repository.apimodel.PlatformTokenRequest
import com.rallerex.vyprvpn.repository.apimodel.ResponseResult
import com.rallerex.vyprvpn.repository.apimodel.ResponseStatus
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionRequest
import com.rallerex.vyprvpn.repository.apimodel.WireGuardConnectionResponse
import com.rallerex.vyprvpn.repository.data.AuthorityCode
import com.rallerex.vyprvpn.repository.data.CredentialKind
import com.rallerex.vyprvpn.repository.utils.ApiPathGenerator
import dns.DnsTumblerFactory
import api.ApiPath
import endpoints.Credentials
import app.network.interceptors.AuthHeaderInterceptor
import app.network.interceptors.HeadersInterceptor
import app.network.interceptors.RetryInterceptor
import java.io.IOException
import okhttp3.RequestBody
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.rallerex.vyprvpn.app.common.logging.Logger
import app.network.ApiServiceFactory
import retrofit2.Response
import retrofit2.Retrofit
import utils.LocationMapper
import repository.RepositoryUtils
import wireguard.DeviceCredential
import wireguard.WireGuardConnection

/**
 * baseHostname is used only in the WireGuard register call, where it is joined to the stored
 * username in a request header.
 */
class NetworkRepository(
        val baseHostname: String,
        repositoryUtils: RepositoryUtils,
        val apiConfig: ApiServiceFactory,
        val credentialsRepository: CredentialsRepository,
        val basePathResolver: ApiPathGenerator
) {


    /**
     * Sends the given account credentials, not the stored ones, to the DAPI base path, so the auth
     * interceptor is used whenever accountId is non-empty; the login result is the settings
     * response.
     */
    suspend fun login(accountId: String, accountPassword: String) =
            getNetworkClient(basePathResolver.getBasePath(BasePathType.DAPI), credentials = Credentials(accountId, accountPassword)).getSettings()

    suspend fun getSkus(screenName: String) = getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).getSKUs(screenName)

    /**
     * Builds a password-grant form from the stored username and password plus fixed client fields
     * and scope, then posts it to the platform base path.
     */
    suspend fun getToken() = mapOf(
            "client_id" to "YOUR_CLIENT_ID",
            "client_secret" to "YOUR_CLIENT_SECRET",
            "grant_type" to "password",
            "username" to credentialsRepository.getUsername(),
            "password" to credentialsRepository.getPassword(),
            "scope" to "openid profile groups tenant"
    ).let { params ->
        getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).getToken(params)
    }

    /**
     * The raw token gets the "Bearer " prefix here, as in the other platform calls below; callers
     * must pass it without a prefix.
     */
    suspend fun linkSubscription(
            token: String,
            billingToken: BillingToken,
            offeringId: String,
            skuId: String,
            customerId: String
    ) = LinkSubscriptionRequest(billingToken = billingToken, offeringId = offeringId, skuId = skuId).let { request ->
        getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).linkSubscription(
                "Bearer $token",
                request,
                customerId
        )
    }

    suspend fun getSubscriptionDetails(token: String, customerId: String, subscriptionId: String) =
            getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).getSubscriptionDetails("Bearer $token", customerId, subscriptionId)

    suspend fun issueDeviceCredential(token: String) =
            getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).issueDeviceCredential("Bearer $token", Unit)

    /**
     * The token type sent is always "JWT", whatever credentialKind is passed.
     */
    suspend fun issuePlatformToken(token: String, authorityCode: AuthorityCode, credentialKind: CredentialKind) =
            getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM))
                    .issuePlatformToken(PlatformTokenRequest(token, authorityCode.value, "JWT"))

    /**
     * Returns null only for an IOException such as a network failure; an error HTTP status still
     * comes back as a Response, and other exceptions reach the caller.
     */
    suspend fun removeDeviceCredential(token: String, device: DeviceCredential): Response<*>? {
        return try {
            getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM))
                    .removeDeviceCredential(
                            "Bearer $token",
                            device.credentialId,
                            device.customerId,
                            device.principalId
                    )
        } catch (ioException: IOException) {
            log.e(ioException)
            null
        }
    }

    /**
     * useSecure = false skips the DNS tumbler interceptor, and with no basePath the default NONE
     * path is used.
     */
    suspend fun getInfo() = getNetworkClient(useSecure = false).getInfo()

    /**
     * Reads the stored username and password each time, so later changes to the stored values are
     * picked up on the next call.
     */
    suspend fun getDefaultCredentials() = Credentials(
            credentialsRepository.getUsername(),
            credentialsRepository.getPassword())

    /**
     * Builds a new service on every call, and nothing is cached between calls. Defaults give the
     * NONE base path, the tumbler when the path is not overridden, header-only auth and 15 s
     * timeouts.
     */
    suspend fun getNetworkClient(
            basePath: ApiPath? = null,
            useSecure: Boolean = true,
            credentials: Credentials? = null,
            heraders: Map<String, String>? = null,
            timeoutConnect: Int = 15000,
            retryInterceptor: RetryInterceptor? = null
    ): VyprApiService {
        // A null basePath means the resolver's NONE path, which is also what versionsFileUrl
        // checks for a host override.
        val endpoint = basePath ?: basePathResolver.getBasePath(BasePathType.NONE)
        // newBuilder starts from the shared client, so per-call changes here leave
        // apiConfig.okHttpClient itself unchanged.
        val httpBuilder = apiConfig.okHttpClient.newBuilder().apply {
            // timeoutConnect sets both read and connect timeouts, while the write timeout stays
            // fixed; with timeoutConnect = 20000, reads and connects wait 20 s and writes 15 s.
            readTimeout(timeoutConnect.toLong(), TimeUnit.MILLISECONDS)
            connectTimeout(timeoutConnect.toLong(), TimeUnit.MILLISECONDS)
            writeTimeout(15000, TimeUnit.MILLISECONDS)

            // Only whether an interceptor was passed matters here, because a new RetryInterceptor
            // is what gets added. It goes in first, so it wraps the interceptors added after it.
            if (retryInterceptor != null) {
                addInterceptor(RetryInterceptor())
            }

            // The tumbler is added only for secure calls whose path has no hostname override, so
            // an overridden API host is reached as given.
            if (useSecure && !endpoint.isHostnameToBeOverridden) {
                addInterceptor(DnsTumblerFactory(apiConfig.dnsTumblerProvider, apiConfig.tumblerHostsRepository))
            }

            // Auth headers need a non-empty user name; for example, Credentials("", "x") falls
            // through to the plain HeadersInterceptor. Extra headers are passed to whichever
            // interceptor is chosen.
            if (credentials != null && credentials.userName.isNotEmpty()) {
                addInterceptor(AuthHeaderInterceptor(credentials.userName, credentials.password, apiConfig.repositoryUtils, heraders))
            } else {
                addInterceptor(HeadersInterceptor(apiConfig.repositoryUtils, heraders))
            }
        }

        val retrofit = Retrofit.Builder().apply {
            client(httpBuilder.build())
            // Retrofit requires this base URL to end with "/", so every ApiPath.path used here
            // must end with one.
            baseUrl(endpoint.path)
            addConverterFactory(apiConfig.gsonConverterFactory)
        }.build()
        return retrofit.create(VyprApiService::class.java)
    }

    /**
     * Fetched without the tumbler from a full URL that versionsFileUrl computes, so the client's
     * base path does not decide where the file comes from.
     */
    suspend fun getVersionsFile() =
            getNetworkClient(useSecure = false).getVersionsFile(versionsFileUrl())

    /** In VPN test mode (the API host set in the settings) the versions file comes from that host. */
    private suspend fun versionsFileUrl() = basePathResolver.getBasePath(BasePathType.NONE).let {
        // Relies on the overridden path ending in "/", as Retrofit's base URL rule already
        // requires, so the file name appends cleanly.
        if (it.isHostnameToBeOverridden) it.path + "mobile/android/version.json"
        else "https://downloads.example/mobile/android/version.json"
    }

    /**
     * The tumbler is used only when refreshCache is true, and even then not if the validation path
     * has an overridden hostname.
     */
    suspend fun getConnectionInfo(refreshCache: Boolean) =
            getNetworkClient(
                    basePathResolver.getValidationApiPath(refreshCache),
                    useSecure = refreshCache
            ).getConnectionInfo()

    /**
     * Never returns null: a null locations field or any exception gives an empty list, and the
     * error is only logged.
     */
    suspend fun getServerListRemote(): List<Any> {
        val serverList: MutableList<Any> = arrayListOf()
        try {
            val response = getNetworkClient().locationsUnauthenticated()
            val list = response.locations
            if (list != null) serverList.addAll(LocationMapper.toServerList(list))
        } catch (ex: Exception) {
            log.e(ex)
        }
        return serverList
    }

    suspend fun submitContactForm(params: Map<String, RequestBody>) =
            getNetworkClient().contactSupport(params)

    suspend fun sendMixpanelEvent(event: String) =
            getNetworkClient().sendMixpanelEvent(event, 1)

    suspend fun getRegistry() =
            getNetworkClient().getRegistry()

    suspend fun sendConfirmationEmail(accountId: String) =
            getNetworkClient().sendConfirmationEmail(accountId)

    /**
     * Sent with the account's own credentials, which need not be the stored ones yet.
     */
    suspend fun confirmAccount(accountId: String, accountPassword: String, code: String) =
            getNetworkClient(credentials = Credentials(accountId, accountPassword)).confirmAccount(ConfirmationData(code))

    /**
     * Runs on the IO dispatcher. It is true only for a 2xx reply to the test call, false for other
     * statuses or an IOException; other exceptions still propagate.
     */
    suspend fun pingCurrentApiServer(): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            getNetworkClient(useSecure = false).sendTest().isSuccessful
        } catch (unlike: IOException) {
            log.e(unlike)
            false
        }
    }

    /**
     * The feature request is sent as a map of query values rather than a body.
     */
    suspend fun getPlatformSettings(feature: String) = getNetworkClient().getPlatformSettings(PlatformSettingsRequest(feature).toMap())

    @Throws(MalformedURLException::class)
    suspend fun wireGuardRegisterKey(
            publicKey: String,
            serverId: String,
            hubId: String?,
            spokeId: String?,
            apiHost: String?,
            pskKey: String,
            userId: String
    ): ResponseResult<WireGuardConnectionResponse> {
        val request = WireGuardConnectionRequest(serverId, publicKey)
        // The username header joins the stored username and baseHostname with "|"; for username
        // "user" and host "api.host" it is "user|api.host".
        val headers = mapOf(
                "X-GF-Realm" to userId,
                "username" to credentialsRepository.getUsername() + "|" + baseHostname
        )
        // The override is looked up by the pre-shared key with no public key, unlike check and
        // remove, which also pass connection.publicKey.
        val overrideUrl = basePathResolver.getWireGuardUrlOverride(pskKey, null)

        return try {
            // Branches are tried in order, so a non-empty override URL wins over spokeId, spokeId
            // over hubId and hubId over apiHost. If all four are null or empty, the thrown
            // IllegalArgumentException is caught below and returned as an ERROR result. Every
            // branch uses the stored credentials and a 20 s timeout.
            val vyprResponse: WireGuardConnectionResponse = when {
                !overrideUrl.isNullOrEmpty() -> {
                    // URL override
                    getNetworkClient(useSecure = false, credentials = getDefaultCredentials(), heraders = headers, timeoutConnect = 20000).registerWireGuardConnectionWithUrl(overrideUrl, request)
                }
                !spokeId.isNullOrEmpty() -> {
                    // spoke mode
                    getNetworkClient(credentials = getDefaultCredentials(), heraders = headers, timeoutConnect = 20000).registerWireGuardConnectionBySpokeId(request, spokeId)
                }
                !hubId.isNullOrEmpty() -> {
                    // hub mode
                    getNetworkClient(credentials = getDefaultCredentials(), heraders = headers, timeoutConnect = 20000).registerWireGuardConnectionByHubId(request, hubId)
                }
                !apiHost.isNullOrEmpty() -> {
                    // API host
                    getNetworkClient(basePath = ApiPath(LocationMapper.toBaseUrl(apiHost), false),
                            useSecure = false,
                            credentials = getDefaultCredentials(),
                            heraders = headers,
                            timeoutConnect = 20000)
                            .registerWireGuardConnection(request)
                }
                else -> throw IllegalArgumentException("Hub and apiHost are empty, serverId is $serverId")
            }

            // A response that parses but is empty counts as an ERROR with no data and no
            // exception, unlike the catch path, which carries the exception.
            if (vyprResponse.isEmpty()) {
                ResponseResult(ResponseStatus.ERROR, null)
            } else {
                ResponseResult(ResponseStatus.OK, vyprResponse)
            }
        } catch (ex: Exception) {
            log.error("WireGuard connection", ex)
            ResponseResult(ResponseStatus.ERROR, null, ex)
        }
    }

    /**
     * Uses the same priority as registration, except that the last fallback is connection.host and
     * it never throws for missing ids. Only the pre-shared key header is sent, with no
     * credentials. Spoke and hub checks keep the default 15 s timeout.
     */
    suspend fun wireGuardCheckConnection(connection: WireGuardConnection): ResponseResult<Unit> {
        return try {
            val headers = mapOf(
                    "wireguard-psk" to connection.preSharedKey
            )
            // The override URL is keyed on both the connection's override key and its public key.
            val overrideUrl = basePathResolver.getWireGuardUrlOverride(connection.urlOverrideKey, connection.publicKey)
            val spokeId = connection.spokeId
            val hubId = connection.hubId

            val vyprResponse: Response<*> = when {
                !overrideUrl.isNullOrEmpty() -> {
                    // URL override
                    getNetworkClient(useSecure = false, heraders = headers, timeoutConnect = 20000).checkWireGuardConnectionWithUrl(overrideUrl)
                }
                !spokeId.isNullOrEmpty() -> {
                    // spoke mode
                    getNetworkClient(heraders = headers).checkWireGuardConnectionBySpokeId(spokeId, connection.publicKey)
                }
                !hubId.isNullOrEmpty() -> {
                    // hub mode
                    getNetworkClient(heraders = headers).checkWireGuardConnectionByHubId(hubId, connection.publicKey)
                }
                else -> {
                    // server host
                    getNetworkClient(basePath = ApiPath(LocationMapper.toBaseUrl(connection.host), false),
                            useSecure = false,
                            heraders = headers,
                            timeoutConnect = 20000).checkWireGuardConnection(connection.publicKey)
                }
            }

            // A non-2xx status gives ERROR with Unit data, while an exception gives ERROR with
            // null data and the exception, so callers can tell the two apart.
            if (vyprResponse.isSuccessful) {
                ResponseResult(ResponseStatus.OK, Unit)
            } else {
                ResponseResult(ResponseStatus.ERROR, Unit)
            }
        } catch (ex: Exception) {
            log.error("WireGuard connection", ex)
            ResponseResult(ResponseStatus.ERROR, null, ex)
        }
    }

    /**
     * Follows the same endpoint priority as the check call, but every branch here uses the 20 s
     * timeout.
     */
    suspend fun wireGuardRemoveConnection(connection: WireGuardConnection): ResponseResult<Unit> {
        return try {
            val headers = mapOf(
                    "wireguard-psk" to connection.preSharedKey
            )
            val overrideUrl = basePathResolver.getWireGuardUrlOverride(connection.urlOverrideKey, connection.publicKey)
            val spokeId = connection.spokeId
            val hubId = connection.hubId

            // The spoke and hub removals take the public key first, the reverse of the argument
            // order in the check calls.
            val vyprResponse: Response<*> = when {
                !overrideUrl.isNullOrEmpty() -> {
                    // URL override
                    getNetworkClient(useSecure = false, heraders = headers, timeoutConnect = 20000).removeWireGuardConnectionWithUrl(overrideUrl)
                }
                !spokeId.isNullOrEmpty() -> {
                    // spoke mode
                    getNetworkClient(heraders = headers,
                            timeoutConnect = 20000).removeWireGuardConnectionBySpokeId(connection.publicKey, spokeId)
                }
                !hubId.isNullOrEmpty() -> {
                    // hub mode
                    getNetworkClient(heraders = headers, timeoutConnect = 20000).removeWireGuardConnectionByHubId(connection.publicKey, hubId)
                }
                else -> {
                    // server host
                    getNetworkClient(basePath = ApiPath(LocationMapper.toBaseUrl(connection.host), false),
                            useSecure = false,
                            heraders = headers,
                            timeoutConnect = 20000).removeWireGuardConnection(connection.publicKey)
                }
            }

            // Both failure paths here return Unit as data: a non-2xx status carries no exception,
            // and a caught exception is attached.
            if (vyprResponse.isSuccessful) {
                ResponseResult(ResponseStatus.OK, Unit)
            } else {
                log.d("disconnection failed, response is $vyprResponse")
                ResponseResult(ResponseStatus.ERROR, Unit, null)
            }

        } catch (ex: Exception) {
            log.error("WireGuard disconnection", ex)
            ResponseResult(ResponseStatus.ERROR, Unit, ex)
        }
    }

    /**
     * authToken is sent as a Bearer header and deviceId as a plain argument, both to the platform
     * base path.
     */
    suspend fun getSubscriptions(authToken: String, deviceId: String) =
            getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM)).getSubscriptions("Bearer $authToken", deviceId)

    companion object {
        // One logger is shared by all instances of this class.
        private val log = Logger.instance
    }

    /**
     * The locale is changed from underscore to hyphen form, so "en_US" is sent as "en-US". The
     * userId fills both email and name, authorityCode is null when provider is null, and
     * credentialKind is "JWT" whenever userIdFormat is non-null, whatever its value.
     */
    suspend fun createPrincipal(userId: String,
                                password: String,
                                provider: AuthorityCode?,
                                userIdFormat: CredentialKind?) =
            CreatePrincipalRequest(
                    communicationLocale = RepositoryUtils.getLocale().replace("_", "-"),
                    email = userId,
                    name = userId,
                    password = password,
                    authorityCode = provider?.value,
                    credentialKind = if (userIdFormat != null) "JWT" else null).let { request ->
                getNetworkClient(basePathResolver.getBasePath(BasePathType.PLATFORM))
                        .createPrincipal(request)
            }

}
