package alert.model

import com.rallerex.vyprvpn.app.alert.AlertLevel

/**
 * A system alert from `/vyprvpn/info`, as the main screen's alert bar shows it.
 */
data class Alert(
    val alertId: Long,
    val message: String,
    val link: String?,
    val level: AlertLevel
)
