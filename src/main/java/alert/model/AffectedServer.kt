package alert.model

import com.rallerex.vyprvpn.app.alert.ServerStatus

/**
 * A server whose status is degraded or critical.
 */
data class AffectedServer(
    val region: String,
    val hostname: String,
    val serverStatus: ServerStatus
)
