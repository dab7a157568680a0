/*
 * Draws a rounded, filled and bordered box behind a LinearLayout's children, and sets up any
 * TextInputLayout child so its text can sit centered while it is empty and unfocused. Colors,
 * radius and stroke width start from resources and are overridden by XML attributes in init. They
 * reach the two Paint objects only through updatePaints, which every setter calls and which
 * invalidates the view. onDraw reads the paints and strokeWidth on each frame. For TextInputLayout
 * children, addView attaches a pre-draw listener that runs once, and that listener calls the
 * static updateTextPadding.
 */
package com.rallerex.vyprvpn.patterns

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.transition.TransitionManager
import com.rallerex.vyprvpn.app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ui.BorderedFocusListener

/**
 * Custom view that draws a rounded border and fills its background with a color.
 */
open class BorderedLinearLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
    defStyle: Int = 0
) : LinearLayout(context, attr, 0, 0) {

    /**
     * These resource values are only defaults; init replaces each one with the matching XML
     * attribute when it is present.
     */
    private var borderColor: Int = context.getColor(R.color.bordered_linear_layout_border)
    private var borderColorFocused: Int = context.getColor(R.color.bordered_linear_layout_border_focused)
    private var backgroundColor: Int = context.getColor(R.color.bordered_linear_layout_background)
    private var radius: Float = resources.getDimension(R.dimen.bordered_linear_layout_radius)
    /**
     * borderPaint copies this value once, in init. onDraw reads it again on every frame to inset
     * the drawing bounds.
     */
    var strokeWidth: Float = resources.getDimension(R.dimen.bordered_linear_layout_stroke_width)
    private val bounds = RectF()
    /**
     * Changing this alone does not repaint; updatePaints must run afterwards so the border
     * switches to the focused or normal color.
     */
    var focused: Boolean = false
    /**
     * The pre-draw listener reads this to choose between centering the text and applying a fixed
     * bottom padding.
     */
    var shouldCenterEditTextDueToHint = true
    val borderPaint: Paint?
    val fillPaint: Paint?

    init {
        // Indices follow the order of R.styleable.BorderedLinearLayout. Each falls back to the
        // resource default above.
        val styleableSet: TypedArray = context.obtainStyledAttributes(attr, R.styleable.BorderedLinearLayout, 0, 0)
        borderColor = styleableSet.getColor(1, borderColor)
        borderColorFocused = styleableSet.getColor(2, borderColorFocused)
        radius = styleableSet.getDimension(3, radius)
        strokeWidth = styleableSet.getDimension(4, strokeWidth)
        backgroundColor = styleableSet.getColor(0, backgroundColor)
        styleableSet.recycle()

        borderPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.STROKE
            strokeWidth = this@BorderedLinearLayout.strokeWidth
        }
        fillPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.FILL
        }

        // A LinearLayout skips onDraw by default, so without this line neither the fill nor the
        // border would ever be drawn.
        setWillNotDraw(false)
        updatePaints()
    }

    fun updatePaints() {
        borderPaint?.color = if (focused) borderColorFocused else borderColor
        fillPaint?.color = backgroundColor
        this.invalidate()
    }

    /**
     * This override is final and sits on the three-argument overload that the other ViewGroup
     * addView overloads forward to. Every child therefore takes on this view's enabled state here.
     */
    final override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        child.isEnabled = isEnabled
        if (child !is TextInputLayout) return

        val openSansSemiBold = ResourcesCompat.getFont(context, R.font.open_sans_semibold)
        child.typeface = openSansSemiBold
        // The safe casts expect a FrameLayout first child that holds a TextInputEditText. If
        // either cast fails, editText is null and no listeners are attached.
        val textInputEditTextRoot: ViewGroup? = child.getChildAt(0) as? FrameLayout
        val editText: TextInputEditText? = textInputEditTextRoot?.getChildAt(0) as? TextInputEditText
        editText?.let { editTextUnboxed: TextInputEditText ->
            child.viewTreeObserver.addOnPreDrawListener(
                BorderedLinearLayoutPreDrawListener(child, this, editTextUnboxed)
            )
            editTextUnboxed.setOnFocusChangeListener(
                BorderedFocusListener(child, this, editText)
            )
        }
    }

    final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centered on its path, so the rect is inset by half the stroke width to keep
        // the border inside the view. For example, strokeWidth 2 on a 100×40 view gives the bounds
        // 1,1 to 99,39.
        val half: Float = strokeWidth / 2f
        bounds.apply {
            left = half
            top = half
            right = this@BorderedLinearLayout.width - half
            bottom = this@BorderedLinearLayout.height - half
        }

        // The fill is drawn first so the border stroke lands on top of it.
        fillPaint?.let { fillPaintUnboxed ->
            canvas.drawRoundRect(bounds, radius, radius, fillPaintUnboxed)
        }
        borderPaint?.let { borderPaintUnboxed ->
            canvas.drawRoundRect(bounds, radius, radius, borderPaintUnboxed)
        }

        // A disabled layout and all its children are shown at 30% opacity.
        alpha = if (isEnabled) 1f else .3f
    }

    /**
     * This override does not call super. The color goes only to fillPaint, not to the view's
     * background drawable.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
        updatePaints()
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        updatePaints()
    }

    fun setBorderColorFocused(color: Int) {
        borderColorFocused = color
        updatePaints()
    }

    override fun setClickable(enabled: Boolean) {
        super.setClickable(enabled)
        // This reaches direct children only. An EditText nested inside a TextInputLayout is left
        // unchanged.
        children
            .filterIsInstance<EditText>()
            .forEach { it.isClickable = enabled }
    }

    /**
     * Sets the enabled state of this view. The interpretation of the enabled
     * state varies by subclass.
     *
     * @param enabled True if this view is enabled, false otherwise.
     */
    override fun setEnabled(enabled: Boolean) {
        // If the state is unchanged, the method returns early and skips resetting focusability on
        // the view and its children.
        if (enabled == isEnabled) return

        super.setEnabled(enabled)

        // Focusability follows the enabled state, so a disabled layout cannot take focus.
        isFocusable = enabled
        isFocusableInTouchMode = enabled

        children
            .filterIsInstance<EditText>()
            .forEach {
                it.isFocusable = enabled
                it.isFocusableInTouchMode = enabled
            }
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        updatePaints()
    }

    companion object {
        @JvmStatic
        fun updateTextPadding(
            inputLayout: TextInputLayout,
            editText: TextInputEditText,
            hasFocus: Boolean,
            hasText: Boolean,
            animate: Boolean
        ) {
            if (animate) TransitionManager.beginDelayedTransition(inputLayout, null)

            // The bottom padding equals the edit text's top offset within the TextInputLayout, so
            // the text sits in the middle. For example, an edit text top of 0 inside a frame at
            // top 16 gives bottom padding 16.
            if (!hasFocus && !hasText) {
                // Without focus and text, center the input
                (editText.parent as FrameLayout).setPadding(
                    0,
                    0,
                    0,
                    editText.top + (editText.parent as View).top
                )
            } else {
                // Otherwise remove the bottom padding
                (editText.parent as FrameLayout).setPadding(0, 0, 0, 0)
            }
        }
    }
}
