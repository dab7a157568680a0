package util

/**
 * The protocol names sent to analytics: protocol 1 is Chameleon, labelled by the server's
 * Chameleon version; 5 is WireGuard; any other value is OpenVPN-256.
 */
object ProtocolNames {

    @JvmStatic
    fun getProtocolName(protocol: Int, chameleonVersion: Int): String = when (protocol) {
        1 -> when (chameleonVersion) {
            2 -> "Chameleon:v2"
            3 -> "Chameleon:v3"
            else -> "Chameleon"
        }
        5 -> "WireGuard"
        else -> "OpenVPN-256"
    }
}
