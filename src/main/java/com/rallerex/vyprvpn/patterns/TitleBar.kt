/*
 * Draws a title bar that shows either a title string or a logo, plus an optional tinted button. It
 * rebuilds every child view from its properties whenever one of them changes. The init block binds
 * the three required children, reads XML attributes from the TitleBar styleable, fills in a
 * default logo and hamburger icon, and finishes with setTheme. The property setters, setTheme and
 * the resource helpers all end in updateViews, so the views always follow the latest state.
 */
package com.rallerex.vyprvpn.patterns

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewbinding.ViewBindings

import com.rallerex.vyprvpn.app.R

import bindings.TitleBarBinding


class TitleBar(
    context: Context,
    attrs: AttributeSet?,
) : RelativeLayout(context, attrs, 0, 0) {

    /**
     * Built in init from the logo, button and title children; updateViews reads all three through
     * it.
     */
    private val binding: TitleBarBinding

    var title: String? = null
        set(value) {
            field = value
            updateViews()
        }
    var fontFamily: Typeface? = null
        set(value) {
            field = value
            updateViews()
        }
    var logo: Drawable? = null
        set(value) {
            field = value
            updateViews()
        }
    var buttonIcon: Drawable? = null
        set(value) {
            field = value
            updateViews()
        }
    /**
     * Set only in init from the XML attribute; no public member changes it afterwards.
     */
    private var buttonVisible = true
    var hideTitleLogo = false
        set(value) {
            field = value
            updateViews()
        }
    /**
     * Records that the hamburger fallback was used, which makes updateViews add a left margin to
     * the button.
     */
    private var defaultButtonIcon = false
    var buttonIconTint: Int = 0
        set(value) {
            field = value
            updateViews()
        }
    var titleColor: Int = 0
        set(value) {
            field = value
            updateViews()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this)
        val logo: AppCompatImageView? = ViewBindings.findChildViewById(this, R.id.imageViewLogo)
        val button: AppCompatImageButton? = ViewBindings.findChildViewById(this, R.id.overFlowButton)
        val title: AppCompatTextView? = ViewBindings.findChildViewById(this, R.id.textViewTitle)
        // The exception names the first missing view in the order logo, button, title, so a broken
        // layout fails at construction.
        if (logo == null || button == null || title == null) {
            val missingId: Int
            missingId = when {
                logo == null -> R.id.imageViewLogo
                button == null -> R.id.overFlowButton
                else -> R.id.textViewTitle
            }
            val name = resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $name")
        }
        // Must be assigned before the property assignments below, because their setters call
        // updateViews, which reads binding.
        binding = TitleBarBinding(logo, button, title)
        buttonVisible = true
        buttonIconTint = context.getColor(R.color.patterns_title_bar_button_light_tint)
        titleColor = context.getColor(R.color.patterns_title_bar_text_light)
        val dimenPadVer =
            context.resources.getDimensionPixelSize(R.dimen.title_bar_vertical_padding)
        setPadding(0, dimenPadVer, 0, dimenPadVer)

        // Attribute indices are used directly, so they must match the order of the TitleBar
        // styleable. A title color read here survives only with theme 4, because setTheme
        // overwrites titleColor for every other theme.
        context.obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0).let {
            this.title = it.getString(5)
            buttonVisible = it.getBoolean(3, true)
            titleColor = it.getColor(9, titleColor)
            buttonIconTint = it.getColor(2, buttonIconTint)
            val theme = it.getInt(8, 1) // LIGHT
            if (it.hasValue(4)) {
                it.getResourceId(4, -1).let { resId ->
                    fontFamily = ResourcesCompat.getFont(context, resId)
                }
            }
            if (it.hasValue(6)) {
                this.logo = AppCompatResources.getDrawable(context, it.getResourceId(6, -1))
                // Sends the drawable's invalidation requests to this view.
                this.logo?.callback = this
            }
            if (it.hasValue(1)) {
                buttonIcon = AppCompatResources.getDrawable(context, it.getResourceId(1, -1))
                buttonIcon?.callback = this
            }
            hideTitleLogo = it.getBoolean(7, false)
            // Recycled before the defaults below, which use resources and not the typed array.
            it.recycle()
            // Defaults are applied after the attributes, so a logo or button icon given in XML is
            // never replaced.
            if (this.logo == null) this.logo = ResourcesCompat.getDrawable(resources, R.drawable.ic_vyprvpn_nav_logo, null)
            if (buttonIcon == null) {
                buttonIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_hamburger, null)
                defaultButtonIcon = true
            }
            setTheme(theme)
        }
    }

    /**
     * Applies the logo, title, color and typeface, then either shows the button with the tinted
     * icon or hides it. Finally it chooses between logo and title. An empty title with
     * hideTitleLogo false and a logo shows only the logo, and a non-empty title shows only the
     * title. If the title is empty and the logo is null, both visibilities stay unchanged.
     */
    private fun updateViews() {
        (binding.title as AppCompatTextView).let { title ->
            (binding.logo as AppCompatImageView).let { logo ->
                (binding.overflowButton as AppCompatImageButton).let { button ->
                    logo.setImageDrawable(this.logo)
                    title.text = this.title
                    title.setTextColor(titleColor)
                    // A null fontFamily keeps the current typeface instead of resetting it.
                    this.fontFamily?.let { title.typeface = it }
                    if (this.buttonVisible) {
                        buttonIcon?.let { buttonIcon ->
                            val iconWrapped = DrawableCompat.wrap(buttonIcon)
                            // The tint goes on the wrapped drawable returned by
                            // DrawableCompat.wrap.
                            iconWrapped.setTint(buttonIconTint)
                            button.setImageDrawable(iconWrapped)
                            // force refresh
                            button.invalidate()
                        }
                        // Only the default hamburger gets the extra left margin; a custom icon
                        // keeps the layout's margin.
                        if (defaultButtonIcon) {
                            (button.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                                resources.getDimensionPixelSize(R.dimen.toolbar_hamburger_margin_left)
                        }
                        button.visibility = View.VISIBLE
                    } else {
                        button.visibility = View.GONE
                    }
                    if (TextUtils.isEmpty(this.title) && !hideTitleLogo) {
                        this.logo?.let {
                            val logoWrapped = DrawableCompat.wrap(it)
                            logo.visibility = View.VISIBLE
                            logo.setImageDrawable(logoWrapped)
                            logo.invalidate()
                            title.visibility = View.GONE
                        }
                    } else {
                        title.visibility = View.VISIBLE
                        title.text = this.title
                        logo.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener on the button; passing null removes it.
     */
    fun setIconClickListener(listener: View.OnClickListener?) {
        (binding.overflowButton as AppCompatImageButton).setOnClickListener(listener)
    }

    /**
     * Goes through the buttonIcon setter, so the bar refreshes at once.
     */
    fun setButtonIcon(@DrawableRes resId: Int) {
        buttonIcon = ResourcesCompat.getDrawable(resources, resId, null)
    }

    fun setLogo(@DrawableRes resId: Int) {
        logo = ResourcesCompat.getDrawable(resources, resId, null)
    }

    // 1 = light, 2 = dark, 4 = keep the current colors, anything else = transparent background
    fun setTheme(theme: Int) {
        val dark: Boolean
        val backgroundColor: Int
        // Themes 1 and 2 set the background and reset titleColor to the light or dark text color.
        // Case 4 only refreshes the views, keeping the background and all colors. Any other value
        // falls through to a transparent background with the light text color.
        when (theme) {
            1 -> {
                backgroundColor = context.getColor(R.color.patterns_title_bar_light_bg); dark = false
            }

            2 -> {
                backgroundColor = context.getColor(R.color.patterns_title_bar_dark_bg); dark = true
            }

            4 -> {
                updateViews()
                return
            }

            else -> {
                backgroundColor = 0; dark = false
            }
        }
        // A color of 0 is fully transparent ARGB, so the fallback branch clears the background.
        setBackgroundColor(backgroundColor)
        titleColor = context.getColor(
            if (dark) R.color.patterns_title_bar_text_dark else R.color.patterns_title_bar_text_light
        )
        updateViews()
    }
}
