package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog

/**
 * The app's dialog builder: an AlertDialog builder whose buttons are set by their text alone and
 * run [positiveAction] or [negativeAction], read when the button is pressed.
 */
open class ModalDialogBuilder @JvmOverloads constructor(
    context: Context,
    @StyleRes themeResId: Int = 0
) : AlertDialog.Builder(context, themeResId) {

    var positiveAction: ((DialogInterface, Int) -> Unit)? = null
    var negativeAction: ((DialogInterface, Int) -> Unit)? = null

    fun setPositiveButton(@StringRes textId: Int): ModalDialogBuilder {
        setPositiveButton(textId) { dialog, which -> positiveAction?.invoke(dialog, which) }
        return this
    }

    fun setNegativeButton(@StringRes textId: Int): ModalDialogBuilder {
        setNegativeButton(textId) { dialog, which -> negativeAction?.invoke(dialog, which) }
        return this
    }
}
