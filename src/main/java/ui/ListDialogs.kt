package ui

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import dialog.ModalDialogBuilder

/**
 * Dialogs that show a plain list of choices; the chosen row goes to the listener.
 */
object ListDialogs {
    @JvmStatic
    fun createListDialog(
        context: Context,
        items: Array<String>,
        listener: (DialogInterface, Int) -> Unit,
        @StringRes titleRes: Int
    ): AlertDialog =
        ModalDialogBuilder(context)
            .setTitle(titleRes)
            .setItems(items) { dialog, which -> listener(dialog, which) }
            .create()
}
