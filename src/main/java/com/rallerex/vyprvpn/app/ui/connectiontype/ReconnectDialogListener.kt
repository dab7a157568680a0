/*
 * Turns a suspend action into a dialog click callback: any button press launches the action in the
 * fragment's view lifecycle scope, which cancels it once that view is destroyed.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ReconnectDialogListener(
    private val fragment: ConnectionTypeFragment,
    private val action: suspend () -> Unit
) : Function2<DialogInterface, Int, Unit> {

    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            action()
        }
    }
}
