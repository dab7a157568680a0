package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import android.content.DialogInterface
import com.rallerex.vyprvpn.app.common.exception.CrashTestException
import timber.log.Timber

/**
 * A click listener for an [AlertDialog] items array.  It starts the appropriate test procedure
 * that is associated with each item in the list.
 *
 * @param items a list of titles to be displayed in the items list, along with a function that
 * is launched when an item is clicked. The context used to launch the function is a constructor
 * param.
 * @param context The context provides access to underlying services.
 *
 */
class StartDevMode(private val items: Array<Pair<String, (Context) -> Unit>>,
    private val context: Context
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // A failing dev action is logged and swallowed, so a broken item does not crash the app.
        try {
            // An out-of-range index is caught and logged like any other failure.
            items[which].second(context)
        } catch (e: Exception) {
            // Every failure is logged first, so rethrown test crashes are recorded too.
            Timber.e(e)
            // Intentional test crashes are let through
            if (e is CrashTestException) {
                throw e
            }
        }
    }
}
