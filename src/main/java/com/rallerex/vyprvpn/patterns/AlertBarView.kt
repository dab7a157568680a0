package com.rallerex.vyprvpn.patterns

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.rallerex.vyprvpn.app.R

/**
 * A bar across the top of a screen that shows an alert: its message, an optional link text and a
 * close button. Its background follows the alert's [Style].
 */
class AlertBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Style(val color: Int) {
        INFORMATIONAL(Color.rgb(0x2D, 0x6C, 0xDF)),
        DEGRADED(Color.rgb(0xF5, 0xA6, 0x23)),
        CRITICAL(Color.rgb(0xD0, 0x02, 0x1B))
    }

    val messageView = TextView(context)
    val linkView = TextView(context)
    val closeButton = ImageButton(context)
    private var onClosed: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        messageView.setTextColor(Color.WHITE)
        linkView.setTextColor(Color.WHITE)
        closeButton.setImageResource(R.drawable.ic_close)
        closeButton.setBackgroundColor(Color.TRANSPARENT)
        addView(messageView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(linkView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Closing hides the bar, then tells the owner.
        closeButton.setOnClickListener {
            visibility = GONE
            onClosed?.invoke()
        }
    }

    /** Shows [message], with [linkText] after it when given, in the colours of [style]. */
    fun show(message: String, linkText: String?, style: Style) {
        messageView.text = message
        linkView.text = linkText
        linkView.visibility = if (linkText != null) VISIBLE else GONE
        setBackgroundColor(style.color)
    }

    /** Runs [action] when the user closes the bar. */
    fun setOnClosed(action: () -> Unit) {
        onClosed = action
    }
}
