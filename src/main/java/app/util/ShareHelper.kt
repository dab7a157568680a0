package app.util

import com.rallerex.vyprvpn.repository.databasemodel.Server

object ShareHelper {

    /**
     * The server's address for [protocol] (the stored protocol number): 1 Chameleon, 5 OpenVPN
     * 256; any other protocol uses the server's main address.
     */
    @JvmStatic
    fun getServerIp(server: Server, protocol: Int): String = when (protocol) {
        1 -> server.ipChameleon
        5 -> server.ipOpenVpn256
        else -> server.ip
    }
}
