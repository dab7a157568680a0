package com.rallerex.vyprvpn.repository.repositories

import com.rallerex.vyprvpn.repository.apimodel.InfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InfoRepository(
    internal val networkRepository: NetworkRepository
) {
    suspend fun fetchInfo(): Result<InfoResponse> = withContext(Dispatchers.IO) {
        // Any exception from getInfo comes back as a failed Result instead of being
        // thrown.
        runCatching {
            val infoResponse =
                networkRepository.getInfo()

            infoResponse
        }
    }
}
