/*
 * Builds a bordered text field from an inflated layout holding a left icon, a TextInputLayout with
 * its edit text, and a password toggle label. The constructor reads styled attributes into the
 * public fields, then runs applyAppearance and applyInputConfig, which push those fields onto the
 * child views; applyPasswordToggle and updatePadding are reached from them. Each public setter
 * stores one field and re-runs the matching apply method, so the fields are what the views are
 * rebuilt from. The typed text survives configuration changes through this view's own saved-state
 * Bundle rather than the edit text's.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks.TaggedClickListener;
import app.cynero.SwitchClickListener;
import app.ui.clicks.ClickActionListener;

import com.rallerex.vyprvpn.app.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import input.BorderedTextInputBinding;

import androidx.core.content.res.ResourcesCompat;

import androidx.viewbinding.ViewBindings;

import androidx.appcompat.content.res.AppCompatResources;


public final class BorderedTextInput extends BorderedLinearLayout {
    public final BorderedTextInputBinding viewBinding;
    public final String secondaryText;
    public String hint;
    public boolean hintDisabled;
    public int inputType;
    public int borderColor;
    public int hintColor;
    public int imeOptions;
    public int maxLength;
    public Drawable iconLeft;
    public String passwordShowText;
    public int textColor;
    public final int horizontalPadding;
    public final int rightPaddingWithPassword;
    public final int topPaddingWithIcon;
    public Typeface typeface;
    
    public BorderedTextInput(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Defaults are set before inflation, and the attribute reads below fall back to them when
        // an attribute is absent. A maxLength of 1 means no length limit in applyInputConfig.
        inputType = EditorInfo.TYPE_CLASS_TEXT;
        borderColor = context.getColor(R.color.bordered_linear_layout_border);
        hintColor = context.getColor(R.color.hint_text);
        maxLength = 1;
        textColor = context.getColor(R.color.bordered_text_input_text);

        LayoutInflater.from(context).inflate(R.layout.view_bordered_text_input, this);
        View root = (View) this;
        int id = R.id.imageView;
        // Each lookup runs only if the previous view was found. On the first miss, id keeps that
        // view's id and control falls through to the exception after the nested blocks.
        AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(root, id);
        if (imageView != null) {
            id = R.id.passwordToggleTextView;
            AppCompatTextView passwordToggleTextView = (AppCompatTextView) ViewBindings.findChildViewById(root, id);
            if (passwordToggleTextView != null) {
                id = R.id.textInputEditText;
                TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(root, id);
                if (textInputEditText != null) {
                    id = R.id.textInputLayout;
                    TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(root, id);
                    if (textInputLayout != null) {
                        this.viewBinding = new BorderedTextInputBinding(imageView, passwordToggleTextView, textInputEditText, textInputLayout);
                        setOrientation(LinearLayout.HORIZONTAL);
                        setGravity(Gravity.CENTER_VERTICAL);

                        Resources res = getResources();
                        horizontalPadding = (int) res.getDimension(R.dimen.bordered_text_input_horizontal_padding);
                        rightPaddingWithPassword = (int) res.getDimension(R.dimen.bordered_text_input_right_padding_with_password_button);
                        topPaddingWithIcon = (int) res.getDimension(R.dimen.bordered_text_input_top_padding_with_icon_left);
                        // Horizontal padding starts symmetric until updatePadding widens the right
                        // side for the password toggle.
                        setPadding(horizontalPadding, 0, horizontalPadding, 0);

                        // Attribute indexes are positions in R.styleable.BorderedTextInput,
                        // so reordering that array changes which attribute each read gets. Most
                        // reads fall back to the values set at the top of the constructor.
                        TypedArray attrs2 = getContext().obtainStyledAttributes(attrs, R.styleable.BorderedTextInput, 0, 0);
                        hintDisabled = attrs2.getBoolean(3, hintDisabled);
                        inputType = attrs2.getInteger(12, inputType);
                        passwordShowText = attrs2.getString(9);
                        secondaryText = attrs2.getString(8);
                        hint = attrs2.getString(4);
                        borderColor = attrs2.getColor(1, borderColor);
                        hintColor = attrs2.getColor(5, hintColor);
                        imeOptions = attrs2.getInt(7, imeOptions);
                        // Unlike the other reads, this one falls back to the literal 1 rather than
                        // the field, which gives the same no-limit value.
                        maxLength = attrs2.getInt(0, 1);
                        textColor = attrs2.getColor(10, textColor);
                        boolean shouldCenter = getShouldCenterEditTextDueToHint();
                        // The attribute wins over the superclass's current setting, but
                        // applyAppearance later forces it to false whenever a left icon is
                        // present.
                        setShouldCenterEditTextDueToHint(attrs2.getBoolean(2, shouldCenter));

                        if (attrs2.hasValue(6)) {
                            Context context2 = getContext();
                            // The -1 is only a fallback, because hasValue above guarantees a
                            // resource id is present.
                            Drawable drawable = AppCompatResources.getDrawable(context2, attrs2.getResourceId(6, -1));
                            this.iconLeft = drawable;
                            if (drawable != null) {
                                // Registers this view as the drawable's callback so that
                                // invalidation requests from the drawable reach this view.
                                drawable.setCallback((Drawable.Callback)this);
                            }
                        }
                        if (attrs2.hasValue(11)) {
                            int id2 = attrs2.getResourceId(11, -1);
                            this.typeface = ResourcesCompat.getFont(getContext(), id2);
                        }
                        // The array must be recycled after the last read, so nothing may be read
                        // from attrs2 past this point.
                        attrs2.recycle();

                        getEditText().getOnFocusChangeListener();
                        // The order matters here. applyAppearance sets the custom typeface first,
                        // and applyInputConfig may then run applyPasswordToggle, whose bold font
                        // replaces it for password fields.
                        applyAppearance();
                        applyInputConfig();
                        setBorderColor(borderColor);
                        setOnClickListener(new SwitchClickListener(this, 7));
                        getEditText().setOnClickListener(new TaggedClickListener(this, 3));
                        return;
                    }
                }
            }
        }

        // This is reached only when a required child is missing, and the message names the first
        // missing id.
        String resourceName = getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(resourceName));
        throw exception;
    }

    public final void addTextWatcher(final TextWatcher textWatcher) {
        getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Padding is computed from current state. With passwordShowText non-empty the right padding is
     * rightPaddingWithPassword, otherwise horizontalPadding; with an icon the edit text gets
     * topPaddingWithIcon on top, otherwise 0. For example, an icon with no toggle text gives
     * (horizontalPadding, 0, horizontalPadding, 0) here and a top padding of topPaddingWithIcon on
     * the edit text.
     */
    public final void updatePadding() {
        int topPadding = iconLeft != null ? topPaddingWithIcon : 0;
        int rightPadding = !TextUtils.isEmpty(passwordShowText) ? rightPaddingWithPassword : horizontalPadding;
        setPadding(horizontalPadding, 0, rightPadding, 0);
        getEditText().setPadding(0, topPadding, 0, 0);
    }

    /**
     * Applies the colors, the optional typeface and the icon, hiding the image view when iconLeft
     * is null. It ends with updatePadding so that padding follows the icon state.
     */
    public final void applyAppearance() {
        getEditText().setHintTextColor(hintColor);
        getEditText().setTextColor(textColor);
        if (typeface != null) {
            getEditText().setTypeface(typeface);
        }
        if (iconLeft != null) {
            viewBinding.imageView.setImageDrawable(iconLeft);
            viewBinding.imageView.setVisibility(View.VISIBLE);
            // With an icon beside the text, centering the edit text for the hint is switched off,
            // which overrides the styled attribute read in the constructor.
            setShouldCenterEditTextDueToHint(false);
        } else {
            viewBinding.imageView.setVisibility(View.GONE);
        }
        updatePadding();
    }

    public final void applyPasswordToggle() {
        // The toggle appears only when passwordShowText is non-null and non-empty; an empty string
        // hides it just as null does.
        if (!TextUtils.isEmpty(passwordShowText)) {
            viewBinding.passwordToggleTextView.setText(passwordShowText);
            AppCompatTextView toggleView = viewBinding.passwordToggleTextView;
            toggleView.setVisibility(View.VISIBLE);
            // This replaces any typeface set by applyAppearance for as long as the toggle is
            // shown.
            Typeface typeface1 = ResourcesCompat.getFont(getContext(), R.font.rubik_bold);
            getEditText().setTypeface(typeface1);
            toggleView.setOnClickListener(new ClickActionListener(this, 7));
        } else {
            viewBinding.passwordToggleTextView.setVisibility(View.GONE);
        }
        updatePadding();
    }

    public final void applyInputConfig() {
        // The edit text's own state saving is turned off because onSaveInstanceState stores the
        // text under "text" and onRestoreInstanceState puts it back.
        getEditText().setSaveEnabled(false);
        // The switch compares the whole stored inputType against single constants. So only the
        // exact values 32 (email variation), 128 (password variation), 8192 (decimal flag) and 2
        // (number class) get special handling, and a combined value such as 129 (text class plus
        // password variation) falls to the plain-text default.
        switch (inputType) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                applyPasswordToggle();
                break;
            case InputType.TYPE_NUMBER_FLAG_DECIMAL:
                getEditText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER );
                // The key listener limits typed characters to digits and the dot. It is set after
                // setInputType so the input type does not replace it.
                getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            case InputType.TYPE_CLASS_NUMBER:
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            default:
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // hintDisabled turns off both the floating hint and its animation on the layout.
        getTextInputLayout().setHintEnabled(!hintDisabled);
        getTextInputLayout().setHintAnimationEnabled(!hintDisabled);
        getEditText().setImeOptions(imeOptions);
        // With an icon, the hint is shown inside the edit text and the layout's floating hint is
        // cleared. Without one, the layout owns the hint and the edit text's hint is cleared, so
        // the hint is never shown twice. getHint reads from the same place.
        if (iconLeft != null) {
            getEditText().setHint(hint);
            getTextInputLayout().setHint(null);
        } else {
            getTextInputLayout().setHint(hint);
            String manufacturer = Build.MANUFACTURER;
            String lowerCaseManufacturer = manufacturer.toLowerCase(Locale.ROOT);
            // Meizu devices get an empty hint on the edit text instead of null
            if (lowerCaseManufacturer.equals("meizu")) {
                getEditText().setHint("");
            } else {
                getEditText().setHint(null);
            }
        }
        // The default of 1, and values of 0 or below, leave the filters untouched. Any larger
        // value, for example 20, copies the existing filters into an array one longer and appends
        // a LengthFilter that caps the text at 20 characters.
        if (this.maxLength != 1 && this.maxLength > 0) {
            InputFilter[] filters = getEditText().getFilters();
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = new InputFilter.LengthFilter(this.maxLength);
            getEditText().setFilters(newFilters);
        }
    }

    public final TextInputEditText getEditText() {
        return viewBinding.textInputEditText;
    }

    public final CharSequence getHint() {
        // Reads the hint from whichever view applyInputConfig put it on.
        return iconLeft != null ? getEditText().getHint() : getTextInputLayout().getHint();
    }

    public final Drawable getIconLeft() {
        return iconLeft;
    }

    public final int getImeOptions() {
        return imeOptions;
    }

    public final int getInputType() {
        return inputType;
    }

    public final String getPasswordShowText() {
        return passwordShowText;
    }

    public final CharSequence getText() {
        return getEditText().getText();
    }

    public final TextInputLayout getTextInputLayout() {
        return viewBinding.textInputLayout;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other Parcelable goes straight to the superclass. The
        // text is set first and the nested superState is then handed on. A missing "text" key
        // yields null, which clears the field.
        if (state instanceof Bundle) {
            getEditText().setText(((Bundle) state).getString("text"));
            state = ((Bundle) state).getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under "superState" so that onRestoreInstanceState can
        // unwrap it. "text" is written only when the editable is non-null.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        Editable editable = getEditText().getText();
        if (editable != null) {
            bundle.putString("text", editable.toString());
        }
        return bundle;
    }

    @Override
    public final boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests on the container go to the edit text, and its result is returned.
        return getEditText().requestFocus(direction, previouslyFocusedRect);
    }

    public final void setHint(CharSequence charSequence) {
        // The cast needs a String or null, so any other CharSequence type throws
        // ClassCastException. applyInputConfig then places the hint according to the icon rule.
        this.hint = (String) charSequence;
        applyInputConfig();
    }

    public final void setIconLeft(Drawable drawable) {
        // Both apply methods run here: applyAppearance for the image and padding, and
        // applyInputConfig for where the hint goes.
        iconLeft = drawable;
        applyAppearance();
        applyInputConfig();
    }

    public final void setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
        applyInputConfig();
    }

    public final void setInputType(int inputType) {
        this.inputType = inputType;
        applyInputConfig();
    }

    public final void setOnEditorActionListener(final TextView.OnEditorActionListener actionListener) {
        getEditText().setOnEditorActionListener(actionListener);
    }

    public final void setPasswordShowText(String passwordShowText) {
        this.passwordShowText = passwordShowText;
        // This only refreshes the toggle and leaves inputType alone, so the toggle label shows
        // whatever the field's input type is.
        applyPasswordToggle();
    }

    public final void setText(String text) {
        getEditText().setText(text);
    }

    public final void setText(int text) {
        getEditText().setText(text);
    }
}
