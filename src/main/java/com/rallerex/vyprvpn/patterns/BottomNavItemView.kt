/*
 * Builds a bottom-navigation item from an inflated icon and label, with separate icon and text
 * color for the checked and unchecked states. The constructor reads the styled attributes, picks a
 * horizontal layout on tablets and a vertical one elsewhere, and applies the theme's selectable
 * background. All displayed state is kept in private fields. Each setter stores its value and then
 * calls updateViews, which is the only place where the icon and label are pushed to the child
 * views.
 */
package com.rallerex.vyprvpn.patterns

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.updateLayoutParams
import androidx.viewbinding.ViewBindings
import binding.BottomNavItemBinding
import com.rallerex.vyprvpn.app.R

class BottomNavItemView constructor(context: Context, attr: AttributeSet?) :
    LinearLayout(context, attr, 0, 0) {

    private val binding: BottomNavItemBinding
    private var icon: Drawable? = null

    private var selectedIcon: Drawable? = null

    private var text: String? = null

    private var checked: Boolean = false
    var textColor: Int = context.getColor(R.color.patterns_bottom_nav_text_color)
    var selectedTextColor: Int =
        context.getColor(R.color.patterns_bottom_nav_text_color_selected)
    var verticalMargin: Int = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_nav_item, this)
        // The layout is inflated into this view, so the children are found here and the binding is
        // built by hand. A layout missing either ID fails at construction with a
        // NullPointerException.
        val imageViewIcon = ViewBindings.findChildViewById<AppCompatImageView>(this, R.id.imageViewIcon)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.imageViewIcon)
            )
        val textView = ViewBindings.findChildViewById<AppCompatTextView>(this, R.id.textView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + resources.getResourceName(R.id.textView)
            )
        binding = BottomNavItemBinding(imageViewIcon, textView)
        // Indices follow R.styleable.BottomNavItemView: 0 checked, 1 icon, 2 selected icon, 3
        // text, 4 and 5 colors, 6 vertical margin.
        val ta: TypedArray =
            context.obtainStyledAttributes(attr, R.styleable.BottomNavItemView, 0, 0)
        textColor = ta.getColor(4, textColor)
        selectedTextColor =
            ta.getColor(5, selectedTextColor)
        // With no attribute this defaults to 0. The dimension is truncated to whole pixels.
        verticalMargin =
            ta.getDimension(6, 0f).toInt()
        text = ta.getString(3)
        checked = ta.getBoolean(0, checked)
        // The hasValue checks leave the icons null when the attribute is absent, so updateViews
        // has nothing to set for that state.
        if (ta.hasValue(1)) {
            val imgId = ta.getResourceId(1, -1)
            icon = AppCompatResources.getDrawable(context, imgId)
            // Setting the callback lets the drawable's invalidations, such as animation frames,
            // reach this view.
            icon?.callback = this
        }
        if (ta.hasValue(2)) {
            val imgId = ta.getResourceId(2, -1)
            selectedIcon = AppCompatResources.getDrawable(context, imgId)
            selectedIcon?.callback = this
        }
        ta.recycle()
        // The vertical margin is applied as a top margin on the label only in the vertical,
        // non-tablet layout.
        if (resources.getBoolean(R.bool.is_tablet)) {
            orientation = HORIZONTAL
        } else {
            orientation = VERTICAL
            binding.text.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                setMargins(leftMargin, verticalMargin, rightMargin, bottomMargin)
            }
        }
        gravity = Gravity.CENTER

        // This resolves the theme's selectableItemBackground attribute to give press feedback. If
        // it does not resolve, the resource ID falls back to 0.
        val a: TypedArray = context.obtainStyledAttributes(null,
            intArrayOf(R.attr.selectableItemBackground), 0, 0)
        setBackgroundResource(a.getResourceId(0, 0))
        a.recycle()
        isClickable = true
        isFocusable = true
        updateViews()
    }

    fun updateViews() {
        binding.text.text = text
        // If the matching drawable is null, the image view keeps the drawable it already shows.
        // For example, checking an item that has no selectedIcon leaves the unchecked icon
        // visible.
        if (checked) {
            selectedIcon?.let {
                binding.icon.setImageDrawable(it)
            }
            binding.text.setTextColor(selectedTextColor)
        } else {
            icon?.let {
                binding.icon.setImageDrawable(it)
            }
            binding.text.setTextColor(textColor)
        }
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        updateViews()
    }

    /**
     * Only the icon and label are dimmed to 0.3, so the background keeps full opacity.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val alpha = if (enabled) 1f else .3f
        binding.icon.alpha = alpha
        binding.text.alpha = alpha
    }

    fun setIcon(icon: Drawable?) {
        this.icon = icon
        updateViews()
    }

    fun setIconSelected(icon: Drawable?) {
        selectedIcon = icon
        updateViews()
    }

    fun setText(text: String?) {
        this.text = text
        updateViews()
    }

    /**
     * Unlike init, these overloads load the drawable with context.getDrawable and do not set its
     * callback.
     */
    fun setIcon(@DrawableRes id: Int) {
        icon = context.getDrawable(id)
        updateViews()
    }

    fun setIconSelected(@DrawableRes id: Int) {
        selectedIcon = context.getDrawable(id)
        updateViews()
    }
}
