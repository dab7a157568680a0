/*
 * Shows a full-screen, non-cancelable progress overlay with an animated icon, looping dots, an
 * optional title, content text and a button, and uses the static currentInstance to keep one
 * overlay alive at a time. Callers fill the arguments bundle and call showOverlay. onCreate reads
 * the bundle and dismisses any earlier overlay, onCreateDialog builds the window and views, and
 * onResume starts the animations that onPause stops. dismiss keeps the overlay visible for about
 * one second by deferring early dismissals on a Timer, and onDismiss frees the static slot and the
 * view references.
 */
package com.rallerex.vyprvpn.patterns

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.rallerex.vyprvpn.app.R

import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import java.util.Date
import java.util.Timer
import java.util.TimerTask


open class ProgressOverlayDialog : DialogFragment() {

    private var iconView: ImageView? = null
    private var dotsView: ImageView? = null
    private var iconHandler: Handler? = null
    private var dotsHandler: Handler? = null
    private var titleView: TextView? = null
    var contentView: TextView? = null
    private var button: Button? = null
    /**
     * Set once an early dismiss has been deferred, so repeated dismiss calls in the first second
     * schedule only one timer.
     */
    private var dismissScheduled = false
    private var iconResId = 0
    protected var titleResId = 0
    var contentText: String? = null
    protected var buttonTextResId = 0
    protected var buttonEnabled = false
    protected var buttonVisible = true
    /**
     * Taken when the object is constructed, not when it is shown; dismiss measures the minimum
     * display time from here.
     */
    private var createdTime = Date().time
    private var buttonClickListener: View.OnClickListener? = null

    /**
     * Dismisses at once when more than 1000 ms have passed since createdTime. Otherwise the first
     * early call schedules dismissAllowingStateLoss for the remaining time, and later early calls
     * do nothing. For example, a call at 300 ms fires 700 ms later.
     */
    final override fun dismiss() {
        val sinceOpen = Date().time - createdTime
        when {
            sinceOpen > 1000 -> super.dismiss()
            !dismissScheduled -> {
                dismissScheduled = true
                Timer()
                    .schedule(object : TimerTask() {
                        override fun run() {
                            if (dismissScheduled) {
                                // Zeroing createdTime makes any later dismiss() take the
                                // immediate branch instead of scheduling again.
                                createdTime = 0
                                this@ProgressOverlayDialog.dismissAllowingStateLoss()
                            }
                            // Cancelling the task after its first run means the 1000 ms period
                            // never repeats it.
                            cancel()
                        }
                    }, 1000 - sinceOpen, 1000)

            }
        }
    }

    /**
     * Copies the stored enabled, visibility and listener state onto the button; it has no effect
     * until onCreateDialog has found the button.
     */
    private fun updateButton() {
        button?.isEnabled = buttonEnabled
        button?.visibility = if (buttonVisible) View.VISIBLE else View.GONE
        buttonClickListener?.let { button?.setOnClickListener(it) }
    }

    /**
     * An IllegalStateException from showNow is printed and swallowed, and in that case the overlay
     * is not shown.
     */
    fun showOverlay(fragmentManager: FragmentManager) {
        try {
            super.showNow(fragmentManager, "progress_overlay")
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when arguments were supplied; without them no earlier overlay is dismissed and
        // this one is not stored in currentInstance.
        arguments?.let { args ->
            currentInstance?.let { currentInstance ->
                try {
                    if (!currentInstance.equals(this)) {
                        currentInstance.dismissAllowingStateLoss()
                    }
                } catch (e: Exception) {
                    Log.e(ProgressOverlayDialog::class.java.name, e.message, e)
                }
            }
            currentInstance = this
            iconResId = args.getInt(ICON)
            // A title or content set before onCreate takes precedence over the bundle.
            // Bundle.getInt returns 0 for a missing key, and 0 here means no resource.
            if (titleResId == 0) titleResId = args.getInt(TITLE)
            if (TextUtils.isEmpty(contentText)) {
                val contentResId = args.getInt(CONTENT)
                if (contentResId != 0) {
                    contentText = getString(contentResId)
                }
            }
            buttonTextResId = args.getInt(BUTTON_TEXT)
            // The current field value is the default, so a missing key leaves the button visible.
            buttonVisible = args.getBoolean(BUTTON_VISIBLE, buttonVisible)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = requireActivity().layoutInflater
        val content = inflater.inflate(R.layout.view_progress_overlay, null) as RelativeLayout

        // Resize the content to full screen dimensions
        content.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Create a full-screen Dialog from the content
        val dialog = Dialog(content.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)

        // Instantiate views
        button = content.findViewById(R.id.button)
        // Called here and not in onCreate because the button exists only once the layout is
        // inflated.
        updateButton()

        // Set the background and full screen
        dialog.window?.apply {
            setBackgroundDrawable(
                ColorDrawable(
                    content.context.getColor(R.color.progress_overlay_background)
                )
            )
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(R.style.dialog_animation_fade)
        }

        // Find the icon view
        iconView = content.findViewById(R.id.imageView)

        // Find the dots view
        dotsView = content.findViewById(R.id.imageViewDots)

        // Set the title text
        titleView = content.findViewById(R.id.textViewTitle)
        // Only positive ids are applied, so a missing argument (0) leaves the layout's own title
        // text in place.
        if (titleResId > 0 && titleView != null) {
            titleView?.setText(titleResId)
        }

        // Set the content
        contentView = content.findViewById(R.id.textViewContent)
        if (!TextUtils.isEmpty(contentText)) {
            contentView?.text = contentText
            contentView?.visibility = View.VISIBLE
        } else {
            contentView?.visibility = View.GONE
        }

        // Add button text
        if (buttonTextResId > 0) {
            button?.setText(buttonTextResId)
        }
        return dialog
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The identity check lets a newer overlay that has already replaced this one keep its
        // slot.
        if (currentInstance === this) currentInstance = null
        iconView = null
        dotsView = null
        button = null
        titleView = null
    }

    /**
     * Clearing the animation callbacks and the queued runnables breaks the restart loop from
     * startAnimation, so nothing animates while paused.
     */
    final override fun onPause() {
        super.onPause()
        (iconView?.drawable as? AnimatedVectorDrawableCompat)?.clearAnimationCallbacks()
        (dotsView?.drawable as? AnimatedVectorDrawableCompat)?.clearAnimationCallbacks()
        iconHandler?.removeCallbacksAndMessages(null)
        dotsHandler?.removeCallbacksAndMessages(null)
    }

    final override fun onResume() {
        super.onResume()
        Log.d("ProgressOverlayDialog", "ProgressOverlayDialog onResumed $this")
        if (iconResId != 0 && iconView != null) {
            // Each resume builds a fresh drawable and handler to replace the ones stopped in
            // onPause.
            iconHandler = startAnimation(iconView!!, iconResId)
        }
        dotsView?.let {
            dotsHandler = startAnimation(it, R.drawable.anim_dots)
        }
        // Set on every resume so that back presses and outside taps never close the overlay.
        setCancelable(false)
    }

    companion object {
        private const val ICON = "icon"
        private const val BUTTON_TEXT = "button_text"
        private const val BUTTON_VISIBLE = "button_visible"
        private const val TITLE = "title"
        private const val CONTENT = "content"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var currentInstance: ProgressOverlayDialog? = null

        /**
         * Loads the animated vector into the view and starts it after 600 ms. Each time it ends,
         * it restarts 500 ms later, giving an endless loop with pauses. The returned main-looper
         * handler lets the caller remove pending restarts. The !! throws if the resource cannot be
         * created as an animated vector.
         */
        fun startAnimation(imageView: ImageView, drawableResId: Int): Handler {
            val animationDrawable = AnimatedVectorDrawableCompat.create(imageView.context, drawableResId)!!
            imageView.setImageDrawable(animationDrawable)
            val runnable = Runnable { animationDrawable.start() }
            val handler = Handler(Looper.getMainLooper())
            animationDrawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    handler.postDelayed(runnable, 500)
                }
            })
            handler.postDelayed(runnable, 600)
            return handler
        }

    }
}
