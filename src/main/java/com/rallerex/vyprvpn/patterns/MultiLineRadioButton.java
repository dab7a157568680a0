/*
 * Builds a selectable list row from an inflated layout holding a title, a subtitle and a radio
 * button, and throws NullPointerException naming the first of those views it cannot find. The
 * constructor copies XML attributes into public fields, using -1 and null to mean "leave the
 * layout's value", then calls refresh(). refresh() pushes every field onto the child views and
 * reinstalls the listeners, so code that changes a public field directly must call refresh()
 * afterwards; setTitle and setSubtitle do this themselves. The radio itself takes no touches, so
 * taps land on the row, and updateBackground paints the row from the checked state.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.rallerex.vyprvpn.app.R;

import binding.MultiLineRadioBinding;

import ui.MultiLineRadioCheckListener;


import app.ui.clicks.ClickActionListener;

import androidx.core.content.res.ResourcesCompat;

import androidx.viewbinding.ViewBindings;

// Row in a list with a title, subtitle, and radio button.
public final class MultiLineRadioButton extends LinearLayout {
    public static final int NO_VALUE = 0;
    public final MultiLineRadioBinding binding;
    public String title;
    public String subtitle;
    public int titleColor;
    public int subtitleColor;
    private boolean titleColorSet;
    private boolean subtitleColorSet;
    public float titleTextSize;
    public float subtitleTextSize;
    public Typeface titleTypeface = null;
    public Typeface subtitleTypeface = null;
    public CompoundButton.OnCheckedChangeListener checkChangeListener;
    public boolean useDrawables;

    public MultiLineRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.view_multiline_radio, this);
        // missingId is moved ahead just before each lookup, so when a lookup returns null the
        // exception below names exactly that view; e.g. if the radio button exists but the
        // subtitle does not, the message names textViewSubtitle.
        int missingId = R.id.radioButton;
        RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(this, R.id.radioButton);
        if (radioButton != null) {
            missingId = R.id.textViewSubtitle;
            AppCompatTextView textViewSubtitle =
                    (AppCompatTextView) ViewBindings.findChildViewById(this, R.id.textViewSubtitle);
            if (textViewSubtitle != null) {
                missingId = R.id.textViewTitle;
                AppCompatTextView textViewTitle =
                        (AppCompatTextView) ViewBindings.findChildViewById(this, R.id.textViewTitle);
                if (textViewTitle != null) {
                    // binding is final and assigned only on this path; every other path reaches
                    // the throw, so a constructed instance always has all three views.
                    binding = new MultiLineRadioBinding(radioButton, textViewSubtitle, textViewTitle);

                    // -1 means "not set in XML". refresh() applies a size only when it differs
                    // from -1, and a color when it differs from -1 or was set in XML; otherwise
                    // the layout's own value stays.
                    titleColor = -1;
                    subtitleColor = -1;
                    titleTextSize = -1;
                    subtitleTextSize = -1;

                    setOrientation(LinearLayout.HORIZONTAL);
                    setClickable(true);
                    setFocusable(true);

                    // set the background to the theme's selectable item background
                    int[] attrs1 = new int[] { R.attr.selectableItemBackground };
                    TypedArray ta = getContext().obtainStyledAttributes(attrs1);
                    int defaultBackground = ta.getResourceId(0, 0);
                    ta.recycle();
                    setBackgroundResource(defaultBackground);
                    // Indexes read from this TypedArray are positions in
                    // R.styleable.MultiLineRadioButton. They must match that array's order.
                    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLineRadioButton, 0, 0);
                    title = a.getString(5);
                    subtitle = a.getString(1);
                    // hasValue is needed because -1 is also a real color, 0xFFFFFFFF (opaque
                    // white): a title color of #FFFFFFFF in XML makes getColor return -1, and only
                    // titleColorSet makes refresh() still apply it.
                    if (a.hasValue(6)) {
                        titleColor = a.getColor(6, titleColor);
                        titleColorSet = true;
                    }
                    if (a.hasValue(2)) {
                        subtitleColor = a.getColor(2, subtitleColor);
                        subtitleColorSet = true;
                    }

                    if (a.hasValue(0)) {
                        useDrawables = a.getBoolean(0, false);
                    }
                    if (a.hasValue(7)) {
                        int fontId = a.getResourceId(7, -1);
                        titleTypeface = ResourcesCompat.getFont(getContext(), fontId);
                    }
                    if (a.hasValue(3)) {
                        int fontId = a.getResourceId(3, -1);
                        subtitleTypeface = ResourcesCompat.getFont(getContext(), fontId);
                    }
                    if (a.hasValue(8)) {
                        // getDimensionPixelSize returns whole pixels, rounded from the XML
                        // dimension; refresh() applies the value as COMPLEX_UNIT_PX, so no second
                        // scaling happens.
                        titleTextSize = a.getDimensionPixelSize(8, -1);
                    }
                    if (a.hasValue(4)) {
                        subtitleTextSize = a.getDimensionPixelSize(4, -1);
                    }

                    a.recycle();

                    // refresh() must run last, after binding and every field are set, because it
                    // reads all of them.
                    refresh();
                    return;
                }
            }
        }
        String resourceName = getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Re-applies all fields to the child views and replaces the listeners on each call. Resetting
     * a size to -1, a color not set in XML to -1, or a typeface to null, leaves the previously
     * applied value on the view.
     */
    public final void refresh() {
        MultiLineRadioBinding b = binding;
        if (titleColor != -1 || titleColorSet) {
            ((AppCompatTextView) b.textViewTitle).setTextColor(titleColor);
        }
        if (subtitleColor != -1 || subtitleColorSet) {
            ((AppCompatTextView) b.textViewSubtitle).setTextColor(subtitleColor);
        }

        AppCompatTextView textViewTitle = (AppCompatTextView) b.textViewTitle;
        RadioButton radioButton = (RadioButton) b.radioButton;
        AppCompatTextView textViewSubtitle = (AppCompatTextView) b.textViewSubtitle;
        textViewTitle.setText(this.title);
        textViewSubtitle.setText(subtitle);
        // TextUtils.isEmpty covers both null and "", so a row without a subtitle collapses to the
        // title alone instead of keeping an empty line.
        if (TextUtils.isEmpty(subtitle)) {
            textViewSubtitle.setVisibility(GONE);
        } else {
            textViewSubtitle.setVisibility(VISIBLE);
        }

        if (titleTextSize != -1) {
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        if (subtitleTextSize != -1) {
            textViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        }

        if (titleTypeface != null) {
            textViewTitle.setTypeface(titleTypeface);
        }

        if (subtitleTypeface != null) {
            textViewSubtitle.setTypeface(subtitleTypeface);
        }

        // Keeps the background in step with the radio's current state, including a state set
        // before this refresh() ran.
        updateBackground(radioButton.isChecked());
        // A new listener replaces the previous one on each refresh(), so repeated calls never
        // stack listeners.
        radioButton.setOnCheckedChangeListener(new MultiLineRadioCheckListener(this));
        // The radio is kept out of touch and focus so the row, made clickable and focusable in the
        // constructor, is the only target; the row's click listener set below handles the tap.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        setOnClickListener(new ClickActionListener(this, 8));
    }

    public final boolean isChecked() {
        return ((RadioButton) binding.radioButton).isChecked();
    }

    /**
     * state true means selected. With useDrawables the row gets the protocol_selected or
     * protocol_unselected drawable; otherwise it gets the flat radio_selected or radio_unselected
     * color.
     */
    public final void updateBackground(boolean state) {
        if (useDrawables) {
            if (state) {
                setBackgroundResource(R.drawable.protocol_selected);
            } else {
                setBackgroundResource(R.drawable.protocol_unselected);
            }
        } else {
            if (state) {
                setBackgroundColor(getContext().getColor(R.color.radio_selected));
            } else {
                setBackgroundColor(getContext().getColor(R.color.radio_unselected));
            }
        }
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Only stores the listener; this method does not call refresh(), and no code in this class
     * invokes the listener.
     */
    public final void setCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * This method does not call updateBackground itself; the background changes here only if the
     * check-change listener installed by refresh() does so.
     */
    public final void setChecked(boolean state) {
        ((RadioButton) binding.radioButton).setChecked(state);
    }

    /**
     * Going through refresh() re-evaluates the subtitle's visibility, so setting null or "" hides
     * it and a non-empty value shows it again.
     */
    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        refresh();
    }

    public final void setTitle(String title) {
        this.title = title;
        refresh();
    }
}
