package com.rallerex.vyprvpn.app.common.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.rallerex.vyprvpn.app.R
import androidx.navigation.Navigation

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode].
 */
object OpenForceUpdateScreen : (Context) -> Unit {
    /**
     * Only an Activity context is used; any other context makes this a no-op.
     */
    override fun invoke(context: Context) {
        (context as? Activity)?.let { activity ->
            Navigation.findNavController(activity, R.id.navHostFragment)
                .navigate(R.id.forceUpdateFragment, Bundle(), null, null)
        }
    }
}
