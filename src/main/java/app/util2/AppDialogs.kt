package app.util2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog

/**
 * The app's full-screen progress overlays (connecting, loading, MTU optimisation) and the soft
 * keyboard. One overlay is on screen at a time: [ProgressOverlayDialog] closes an earlier one
 * when a new one is created.
 */
object AppDialogs {

    @JvmField
    val instance: AppDialogs = this

    private var progressDialog: ProgressOverlayDialog? = null
    private var mtuDialog: ProgressOverlayDialog? = null

    /**
     * Shows the progress overlay with [titleRes] (0: none) and [contentRes]. The button gets
     * [buttonClickListener] and is enabled and visible as the flags say.
     */
    @JvmStatic
    @JvmOverloads
    fun show(
        activity: FragmentActivity,
        titleRes: Int = 0,
        buttonEnabled: Boolean = false,
        buttonClickListener: View.OnClickListener? = null,
        buttonVisible: Boolean = false,
        contentRes: Int? = null
    ) {
        dismissDialog(progressDialog)
        progressDialog = showOverlay(activity, titleRes, buttonEnabled, buttonClickListener, buttonVisible, contentRes)
    }

    /** Shows the progress overlay with a message and no button. */
    @JvmStatic
    fun showProgressDialog(activity: FragmentActivity, messageRes: Int) = show(activity, messageRes)

    @JvmStatic
    fun dismiss() {
        dismissDialog(progressDialog)
        progressDialog = null
    }

    @JvmStatic
    fun dismissProgress() = dismiss()

    @JvmStatic
    fun clearDialogs() = dismiss()

    /** Closes a progress overlay left open once the connection state no longer calls for it. */
    @JvmStatic
    fun checkOverlay() = dismiss()

    /** Shows the MTU optimisation overlay; its button stops the optimisation. */
    @JvmStatic
    fun showMtuDialog(
        activity: FragmentActivity,
        titleRes: Int,
        buttonEnabled: Boolean,
        buttonClickListener: View.OnClickListener?,
        buttonVisible: Boolean,
        contentRes: Int?
    ) {
        dismissDialog(mtuDialog)
        mtuDialog = showOverlay(activity, titleRes, buttonEnabled, buttonClickListener, buttonVisible, contentRes)
    }

    @JvmStatic
    fun dismissMtuDialogs() {
        dismissDialog(mtuDialog)
        mtuDialog = null
    }

    @JvmStatic
    fun showKeyboard(context: Context, view: View) {
        view.requestFocus()
        inputMethodManager(context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        inputMethodManager(context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideSoftKeyboard(context: Context, view: View) = hideKeyboard(context, view)

    @JvmStatic
    fun dismissKeyboard(context: Context, view: View) = hideKeyboard(context, view)

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

    private fun showOverlay(
        activity: FragmentActivity,
        titleRes: Int,
        buttonEnabled: Boolean,
        buttonClickListener: View.OnClickListener?,
        buttonVisible: Boolean,
        contentRes: Int?
    ): ProgressOverlayDialog {
        val overlay = ProgressOverlayDialog()
        // The argument keys that ProgressOverlayDialog.onCreate reads.
        overlay.arguments = Bundle().apply {
            putInt("title", titleRes)
            contentRes?.let { putInt("content", it) }
            putBoolean("button_visible", buttonVisible)
        }
        overlay.showOverlay(activity.supportFragmentManager)
        overlay.dialog?.findViewById<Button>(R.id.button)?.let { button ->
            button.isEnabled = buttonEnabled
            buttonClickListener?.let { button.setOnClickListener(it) }
        }
        return overlay
    }

    private fun dismissDialog(dialog: ProgressOverlayDialog?) {
        if (dialog != null && dialog.isAdded) {
            dialog.dismiss()
        }
    }
}
