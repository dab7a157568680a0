package latency

import com.rallerex.vyprvpn.repository.databasemodel.Server

/** One server's measured ping in milliseconds (BusinessLogicVpn.getServerWithBestLatency). */
data class ServerLatency(val server: Server, val latency: Long)
