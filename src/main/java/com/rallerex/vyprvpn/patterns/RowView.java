/*
 * Lays out one horizontal row of left icon, label, text, value and right icon, taking each view's
 * content, color, font and size from public fields. The constructor inflates the layout, throws
 * NullPointerException naming the first missing child view, sets padding, copies XML attributes
 * into the fields, then calls refresh(). refresh() is the one place that pushes fields onto views:
 * texts and icons first, then four visibility flags that override the content, then colors,
 * right-icon clicks, alpha from the enabled state, fonts and sizes. Each setter except
 * setHasIconLeft stores its value and calls refresh().
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.rallerex.vyprvpn.app.R;

import binding.ViewRowBinding;


import androidx.core.content.res.ResourcesCompat;


import androidx.viewbinding.ViewBindings;

// A horizontal row with up to 5 items:
//   - icon right
//   - icon left
//   - label
//   - text
//   - value
public final class RowView extends LinearLayout {
    public final ViewRowBinding binding;
    /**
     * Replaced in the constructor by the XML value, which also defaults to true.
     */
    public boolean useHorizontalPadding = true;
    public final boolean labelVisible;
    public final boolean textVisible;
    public final boolean valueVisible;
    public CharSequence label;
    public String text;
    public View.OnClickListener iconRightClickListener;
    /**
     * -1 means no size from XML or code, and refresh() then leaves the layout's own size on the
     * view; the null typefaces below work the same way.
     */
    public float labelTextSize = -1f;
    public float textTextSize = -1f;
    public float valueTextSize = -1f;
    public Typeface labelTypeface = null;
    public Typeface textTypeface = null;
    public Typeface valueTypeface = null;
    /**
     * Field initializers run after the LinearLayout constructor returns, so getContext() is
     * already usable here; all three colors start from the same patterns_row_value resource, and
     * XML may replace them.
     */
    public int labelColor = getContext().getColor(R.color.patterns_row_value);
    public int valueColor = getContext().getColor(R.color.patterns_row_value);
    public int textColor = getContext().getColor(R.color.patterns_row_value);
    public Drawable iconLeft;
    public Drawable iconRight;
    public boolean iconLeftVisible;
    public CharSequence value;

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.view_row, this);
        // missingId moves ahead before each lookup, so a null result leaves it on the view being
        // searched for and the throw names it.
        int missingId = R.id.imageViewLeft;
        AppCompatImageView imageViewLeft =
                (AppCompatImageView) ViewBindings.findChildViewById(this, R.id.imageViewLeft);
        if (imageViewLeft != null) {
            missingId = R.id.imageViewRight;
            AppCompatImageView imageViewRight =
                    (AppCompatImageView) ViewBindings.findChildViewById(this, R.id.imageViewRight);
            if (imageViewRight != null) {
                missingId = R.id.textViewLabel;
                AppCompatTextView textViewLabel =
                        (AppCompatTextView) ViewBindings.findChildViewById(this, R.id.textViewLabel);
                if (textViewLabel != null) {
                    missingId = R.id.textViewText;
                    AppCompatTextView textViewText =
                            (AppCompatTextView) ViewBindings.findChildViewById(this, R.id.textViewText);
                    if (textViewText != null) {
                        missingId = R.id.textViewValue;
                        AppCompatTextView textViewValue =
                                (AppCompatTextView) ViewBindings.findChildViewById(this, R.id.textViewValue);
                        if (textViewValue != null) {
                            binding = new ViewRowBinding(imageViewLeft, imageViewRight, textViewLabel, textViewText,
                                    textViewValue);

                            setOrientation(LinearLayout.HORIZONTAL);

                            // process xml attrs
                            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RowView, 0, 0);
                            useHorizontalPadding = a.getBoolean(0, true);

                            // Vertical padding always comes from row_view_padding_vertical;
                            // horizontal padding is 0 unless useHorizontalPadding is true, so with
                            // the flag false the padding is (0, v, 0, v).
                            int heightPadding = a.getResources()
                                    .getDimensionPixelSize(R.dimen.row_view_padding_vertical);
                            int widthPadding = 0;
                            if (useHorizontalPadding) {
                                widthPadding = a.getResources()
                                        .getDimensionPixelSize(R.dimen.row_view_padding_horizontal);
                            }
                            setPadding(widthPadding, heightPadding, widthPadding, heightPadding);

                            // Absent strings come back null, and refresh() hides the matching view
                            // through setTextOrHide unless its visibility flag shows it again.
                            label = a.getString(7);
                            text = a.getString(11);
                            value = a.getString(15);

                            // getColor returns the default when the attribute is absent, so this
                            // reads the same as the hasValue form used for the other two colors.
                            valueColor = a.getColor(16, valueColor);
                            if (a.hasValue(8)) {
                                labelColor = a.getColor(8, labelColor);
                            }
                            if (a.hasValue(12)) {
                                textColor = a.getColor(12, textColor);
                            }

                            if (a.hasValue(5)) {
                                int resId = a.getResourceId(5, -1);

                                // The drawable may be null; setCallback(this) lets a changing or
                                // animated drawable ask this view to redraw.
                                iconLeft = AppCompatResources.getDrawable(getContext(), resId);
                                if (iconLeft != null) {
                                    iconLeft.setCallback(this);
                                }
                            }

                            if (a.hasValue(6)) {
                                int resId = a.getResourceId(6, -1);

                                iconRight = AppCompatResources.getDrawable(getContext(), resId);
                                if (iconRight != null) {
                                    iconRight.setCallback(this);
                                }
                            }
                            if (a.hasValue(9)) {
                                int fontId = a.getResourceId(9, -1);
                                labelTypeface = ResourcesCompat.getFont(getContext(), fontId);
                            }

                            if (a.hasValue(13)) {
                                int fontId = a.getResourceId(13, -1);
                                textTypeface = ResourcesCompat.getFont(getContext(), fontId);
                            }
                            if (a.hasValue(17)) {
                                int fontId = a.getResourceId(17, -1);
                                valueTypeface = ResourcesCompat.getFont(getContext(), fontId);
                            }
                            if (a.hasValue(10)) {
                                // getDimensionPixelSize gives whole pixels, stored as float and
                                // applied in pixels by refresh(), so no second scaling happens.
                                labelTextSize = a.getDimensionPixelSize(10, -1);
                            }
                            if (a.hasValue(14)) {
                                textTextSize = a.getDimensionPixelSize(14, -1);
                            }
                            if (a.hasValue(18)) {
                                valueTextSize = a.getDimensionPixelSize(18, -1);
                            }

                            // These flags are read once; labelVisible, textVisible and
                            // valueVisible are final, so only iconLeftVisible can change later,
                            // through setHasIconLeft. iconLeftVisible defaults to false, the other
                            // three to true.
                            iconLeftVisible = a.getBoolean(2, false);
                            textVisible = a.getBoolean(3, true);
                            valueVisible = a.getBoolean(4, true);
                            labelVisible = a.getBoolean(1, true);

                            a.recycle();

                            refresh();
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * A null or empty value clears the view's text and hides it.
     */
    public static void setTextOrHide(TextView view, CharSequence s) {
        // Both branches set the text, so an empty value also clears whatever the view showed
        // before.
        if (TextUtils.isEmpty(s)) {
            view.setText(s);
            view.setVisibility(GONE);
        } else {
            view.setText(s);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Refresh's the view to update the model changes.
     */
    public final void refresh() {
        AppCompatTextView labelView = (AppCompatTextView) binding.textViewLabel;
        AppCompatTextView textView = (AppCompatTextView) binding.textViewText;
        AppCompatTextView valueView = (AppCompatTextView) binding.textViewValue;
        AppCompatImageView iconLeftView = (AppCompatImageView) binding.imageViewLeft;
        AppCompatImageView iconRightView = (AppCompatImageView) binding.imageViewRight;

        // handle the label text
        setTextOrHide(labelView, label);

        // handle the text text
        setTextOrHide(textView, text);

        // handle the value text
        setTextOrHide(valueView, value);

        // handle the left icon visibility
        if (iconLeft != null) {
            iconLeftView.setImageDrawable(iconLeft);
            iconLeftView.setVisibility(VISIBLE);
        } else {
            iconLeftView.setVisibility(GONE);
        }

        // handle the right icon visibility and click listener
        if (iconRight != null) {
            iconRightView.setImageDrawable(iconRight);
            iconRightView.setVisibility(VISIBLE);
        } else {
            iconRightView.setVisibility(GONE);
        }

        // The flags are applied after the content, so they win: a left icon set from XML stays
        // hidden while iconLeftVisible is false, and a null label is made visible again, as an
        // empty view, while labelVisible is true.
        if (iconLeftVisible) {
            iconLeftView.setVisibility(VISIBLE);
        } else {
            iconLeftView.setVisibility(GONE);
        }

        if (textVisible) {
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }

        if (valueVisible) {
            valueView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(GONE);
        }

        if (labelVisible) {
            labelView.setVisibility(VISIBLE);
        } else {
            labelView.setVisibility(GONE);
        }
        // handle the text colors
        labelView.setTextColor(labelColor);
        valueView.setTextColor(valueColor);
        textView.setTextColor(textColor);

        // The right icon takes touches and focus only while a listener is set; with one it also
        // gets padding and an outline selector background, and without one its background is
        // removed.
        iconRightView.setClickable(iconRightClickListener != null);
        iconRightView.setFocusable(iconRightClickListener != null);
        if (iconRightClickListener != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.outline_highlight_padding);
            iconRightView.setPadding(padding, padding, padding, padding);
            iconRightView.setBackgroundResource(R.drawable.selector_outline_item);
            iconRightView.setOnClickListener(iconRightClickListener);
        } else {
            iconRightView.setBackgroundResource(0);
        }

        // refresh() runs from setEnabled, so a disabled row drops to 30% opacity and returns to
        // full opacity when re-enabled.
        float enableAlpha = this.isEnabled() ? 1.0f : 0.3f;
        setAlpha(enableAlpha);

        // A null typeface skips the call and keeps the font already on the view; setting a field
        // back to null does not bring back the layout font.
        if (textTypeface != null) {
            textView.setTypeface(textTypeface);
        }
        if (labelTypeface != null) {
            labelView.setTypeface(labelTypeface);
        }
        if (valueTypeface != null) {
            valueView.setTypeface(valueTypeface);
        }

        // Sizes follow the same rule: -1 skips the call, so the last applied size stays.
        if (labelTextSize != -1) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        }
        if (textTextSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTextSize);
        }
        if (valueTextSize != -1) {
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        }
    }

    public final Drawable getIconLeft() {
        return iconLeft;
    }

    public final Drawable getIconRight() {
        return iconRight;
    }

    public final CharSequence getLabel() {
        return label;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final CharSequence getValue() {
        return value;
    }

    public final int getValueColor() {
        return valueColor;
    }

    /**
     * Calling refresh() here keeps the alpha in step with the enabled state.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    /**
     * Does not call refresh(); the new visibility shows only on the next refresh(), e.g. from any
     * other setter.
     */
    public final void setHasIconLeft(boolean iconLeftVisible) {
        this.iconLeftVisible = iconLeftVisible;
    }

    /**
     * Showing the icon still needs iconLeftVisible true; otherwise refresh() puts the drawable in
     * the view but keeps the view hidden.
     */
    public final void setIconLeft(Drawable iconLeft) {
        this.iconLeft = iconLeft;
        refresh();
    }

    public final void setIconRight(Drawable iconRight) {
        this.iconRight = iconRight;
        refresh();
    }

    public final void setLabel(CharSequence text) {
        this.label = text;
        refresh();
    }

    public final void setOnIconRightClickListener(View.OnClickListener listener) {
        this.iconRightClickListener = listener;
        refresh();
    }

    /**
     * Resolves the string resource and goes through setText(String), so it refreshes the same way.
     */
    public final void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        refresh();
    }

    public final void setValue(CharSequence text) {
        this.value = text;
        refresh();
    }

    public final void setValueColor(int valueColor) {
        this.valueColor = valueColor;
        refresh();
    }

    public final void setText(String text) {
        this.text = text;
        refresh();
    }

    /**
     * Loads without a theme and, unlike the XML path in the constructor, registers no drawable
     * callback.
     */
    public final void setIconLeft(int resId) {
        this.iconLeft = ResourcesCompat.getDrawable(getResources(), resId, null);
        refresh();
    }

    public final void setIconRight(int resId) {
        this.iconRight = ResourcesCompat.getDrawable(getResources(), resId, null);
        refresh();
    }

    /**
     * The string is resolved once here; the field keeps the text, not the resource id.
     */
    public final void setLabel(int resId) {
        this.label = getContext().getString(resId);
        refresh();
    }

    public final void setValue(int resId) {
        this.value = getContext().getString(resId);
        refresh();
    }
}
