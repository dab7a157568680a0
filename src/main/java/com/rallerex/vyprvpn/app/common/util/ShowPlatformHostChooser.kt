package com.rallerex.vyprvpn.app.common.util

import android.content.Context
import androidx.appcompat.app.AlertController
import v.e.b.a.j.l.b
import v.e.b.c.r.a

/**
 * A (context) => Unit function suitable for use as the [Pair.second] in an items array used
 * by [StartDevMode].
 */
object ShowPlatformHostChooser : (Context) -> Unit {
    override fun invoke(context: Context) {
        val builder = a(context)
        builder.a.f = "Choose server type"
        // Dialog item positions follow the declaration order of PlatformServerTypes, so reordering
        // the enum changes which entry each position means.
        val labels = DevUtils.PlatformServerTypes.values().map { it.label }.toTypedArray()
        val params: AlertController.b = builder.a
        params.q = labels
        params.s = b.e
        builder.a().show()
    }
}
