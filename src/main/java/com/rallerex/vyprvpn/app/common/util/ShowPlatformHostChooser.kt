package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode].
 */
object ShowPlatformHostChooser : (Context) -> Unit {
    override fun invoke(context: Context) {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle("Choose server type")
        // Dialog item positions follow the declaration order of PlatformServerTypes, so reordering
        // the enum changes which entry each position means.
        val labels = DevUtils.PlatformServerTypes.values().map { it.label }.toTypedArray()
        builder.setItems(labels, null)
        builder.create().show()
    }
}
