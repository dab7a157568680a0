package com.rallerex.vyprvpn.repository.repositories

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InfoRepository(
    private val networkRepository: NetworkRepository
) {
    suspend fun fetchInfo(): Result<Unit> = withContext(Dispatchers.IO) {
        // Any exception from getInfo or raise() comes back as a failed Result instead of being
        // thrown.
        runCatching {
            val infoResponse =
                networkRepository.api.getInfo()

            infoResponse.raise()
        }
    }
}
