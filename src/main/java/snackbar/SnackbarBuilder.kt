package snackbar

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration

/**
 * Shows the screens' messages at the bottom of the screen (the fragments' notificationHandler).
 */
class SnackbarBuilder {

    /** Builds a message on [view] for [duration]; the caller may add an action and shows it. */
    fun make(view: View, message: String, duration: NotificationDuration): Snackbar =
        Snackbar.make(view, message, duration.length)

    /** Shows a message on [view] for [duration]. */
    fun show(view: View, message: String, duration: NotificationDuration) {
        make(view, message, duration).show()
    }
}
