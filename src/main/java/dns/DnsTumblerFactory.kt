package dns

import com.rallerex.vyprvpn.repository.api.DNSTumbler
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import java.io.IOException
import javax.inject.Provider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import urls.normalizeUrl

/**
 * When a call cannot reach its host, lets the DNS tumbler look for an API host that answers and
 * sends the call again to the host it stored. Without one, the original failure is thrown.
 */
class DnsTumblerFactory(
    private val dnsTumblerProvider: Provider<DNSTumbler>,
    private val tumblerHostsRepository: TumblerHostsRepository
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: IOException) {
            var retried: Response? = null
            dnsTumblerProvider.get().tumble {
                val host = tumblerHostsRepository.getActualApiHost().normalizeUrl().toHttpUrl()
                val url = request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
                retried = chain.proceed(request.newBuilder().url(url).build())
            }
            return retried ?: throw e
        }
    }
}
