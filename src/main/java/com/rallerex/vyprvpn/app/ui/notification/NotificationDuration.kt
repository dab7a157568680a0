package com.rallerex.vyprvpn.app.ui.notification

/**
 * How long a message at the bottom of the screen stays; [length] is the Snackbar duration.
 */
enum class NotificationDuration(val length: Int) {
    LENGTH_SHORT(-1),
    LENGTH_LONG(0)
}
