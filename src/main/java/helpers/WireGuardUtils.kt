package helpers

import com.wireguard.config.InetNetwork

/** The routes a WireGuard tunnel takes besides the connection's DNS servers: all traffic. */
object WireGuardUtils {
    fun getDefaultAllowedIps(): List<InetNetwork> =
        listOf(InetNetwork.parse("0.0.0.0/0"), InetNetwork.parse("::/0"))
}
