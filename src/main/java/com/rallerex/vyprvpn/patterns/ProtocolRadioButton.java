/*
 * Draws a protocol choice as a card holding a title, subtitle, two labels, a configure text and a
 * radio button, all found inside a separately inflated root that is then added as a child. title
 * and subtitle are fixed from XML at construction, while label1, label2, configureText and
 * onConfigureClickListener are public fields that reach the views only when refresh() runs.
 * refresh() writes the texts, hides blank ones, paints the card from the checked state, sets
 * downward focus, and reinstalls the listeners. A missing child view makes the constructor throw
 * NullPointerException naming the first one not found.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.rallerex.vyprvpn.app.R;

import app.callbacks.LicenseClickListener;

import ui.ProtocolRadioCheckListener;


import views.ProtocolRadioBinding;

import kotlin.text.StringsKt;

import androidx.viewbinding.ViewBindings;

// This class represents the entire box draw for the protocol selectors
public final class ProtocolRadioButton extends LinearLayout {
    public static final int NO_VALUE = 0;
    public final ProtocolRadioBinding binding;
    public final int defaultFocusDownId;
    public View.OnClickListener onConfigureClickListener;
    public String label2;
    public CompoundButton.OnCheckedChangeListener checkChangeListener;
    public String configureText;
    public String label1;
    public final String title;
    public final String subtitle;

    public ProtocolRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        // With attachToRoot false, inflate returns the inflated root itself rather than this view,
        // so r can be searched for the child ids and cast to CardView; addView then attaches it.
        View r = LayoutInflater.from(context).inflate(R.layout.view_protocol_radio, this, false);
        addView(r);
        // missingId is set before each lookup, so the exception below names the view whose lookup
        // returned null.
        int missingId = R.id.linearLayoutRoot;
        LinearLayout linearLayoutRoot = (LinearLayout) ViewBindings.findChildViewById(r, R.id.linearLayoutRoot);
        if (linearLayoutRoot != null) {
            missingId = R.id.radioButton;
            RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(r, R.id.radioButton);
            if (radioButton != null) {
                missingId = R.id.textViewConfigure;
                AppCompatTextView textViewConfigure =
                        (AppCompatTextView) ViewBindings.findChildViewById(r, R.id.textViewConfigure);
                if (textViewConfigure != null) {
                    missingId = R.id.textViewLabel1;
                    AppCompatTextView textViewLabel1 =
                            (AppCompatTextView) ViewBindings.findChildViewById(r, R.id.textViewLabel1);
                    if (textViewLabel1 != null) {
                        missingId = R.id.textViewLabel2;
                        AppCompatTextView textViewLabel2 =
                                (AppCompatTextView) ViewBindings.findChildViewById(r, R.id.textViewLabel2);
                        if (textViewLabel2 != null) {
                            missingId = R.id.textViewSubtitle;
                            AppCompatTextView textViewSubtitle =
                                    (AppCompatTextView) ViewBindings.findChildViewById(r, R.id.textViewSubtitle);
                            if (textViewSubtitle != null) {
                                missingId = R.id.textViewTitle;
                                AppCompatTextView textViewTitle =
                                        (AppCompatTextView) ViewBindings.findChildViewById(r, R.id.textViewTitle);
                                if (textViewTitle != null) {
                                    // the inflated root must be a CardView
                                    CardView cardView = (CardView) r;
                                    binding = new ProtocolRadioBinding(linearLayoutRoot, radioButton,
                                            textViewConfigure, textViewLabel1, textViewLabel2,
                                            textViewSubtitle, textViewTitle);

                                    // make the root the user taps a selectable item
                                    TypedArray styledAttributes = context.obtainStyledAttributes(
                                            new int[] { R.attr.selectableItemBackground });
                                    int selectableBackground = styledAttributes.getResourceId(0, 0);
                                    styledAttributes.recycle();
                                    binding.linearLayoutRoot.setBackgroundResource(selectableBackground);

                                    // Read before refresh() touches focus, this is the
                                    // next-focus-down id from this view's XML, or View.NO_ID if
                                    // none; refresh() puts it back on the card root whenever the
                                    // radio is unchecked.
                                    defaultFocusDownId = getNextFocusDownId(); // cache the default next focus down id

                                    // process xml attrs
                                    TypedArray a = getContext().obtainStyledAttributes(attrs,
                                            R.styleable.ProtocolRadioButton, 0, 0);
                                    // title and subtitle are final and come only from XML, by
                                    // their position in R.styleable.ProtocolRadioButton.
                                    title = a.getString(R.styleable.ProtocolRadioButton_prb_title);
                                    subtitle = a.getString(R.styleable.ProtocolRadioButton_prb_subtitle);
                                    a.recycle();

                                    refresh();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        String s = "Missing required view with ID: ".concat(r.getResources().getResourceName(missingId));
        throw new NullPointerException(s);
    }

    /**
     * Hides the given text view if its text is blank, shows it otherwise.
     *
     * @param header
     */
    public static void hideIfEmpty(TextView header) {
        // isBlank also treats whitespace-only text as empty, so "  " hides the view; a null passed
        // to setText arrives here as empty text and is hidden too.
        if (StringsKt.isBlank(header.getText())) {
            header.setVisibility(GONE);
        } else {
            header.setVisibility(VISIBLE);
        }
    }

    public final void refresh() {
        ProtocolRadioBinding b = binding;
        // The texts must be written before the hideIfEmpty calls, which decide visibility from
        // each view's current text, not from the fields.
        b.textViewTitle.setText(title);
        b.textViewSubtitle.setText(subtitle);
        b.textViewLabel1.setText(label1);
        b.textViewLabel2.setText(label2);
        b.textViewConfigure.setText(configureText);

        hideIfEmpty(b.textViewTitle);
        hideIfEmpty(b.textViewSubtitle);
        hideIfEmpty(b.textViewLabel1);
        hideIfEmpty(b.textViewLabel2);
        hideIfEmpty(b.textViewConfigure);

        RadioButton radioButton = b.radioButton;
        boolean checked = radioButton.isChecked();
        // The card root's background follows the radio's state at the moment refresh() runs.
        if (checked) {
            b.linearLayoutRoot.setBackgroundResource(R.drawable.protocol_selected);
        } else {
            b.linearLayoutRoot.setBackgroundResource(R.drawable.protocol_unselected);
        }
        // When checked, moving focus down from the card lands on the configure text; when
        // unchecked it goes wherever this view's XML pointed.
        b.linearLayoutRoot.setNextFocusDownId(
                checked ? R.id.textViewConfigure : defaultFocusDownId);
        // Each refresh() replaces the check and click listeners with new instances, so repeated
        // calls do not stack them.
        radioButton.setOnCheckedChangeListener(new ProtocolRadioCheckListener(this));
        // The radio takes no touches or focus of its own, leaving the card root as the tap target.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        b.linearLayoutRoot.setOnClickListener(new LicenseClickListener(this, 6));
        // A change to onConfigureClickListener reaches the view only here, so it needs a following
        // refresh(); a null field removes the configure text's listener.
        b.textViewConfigure.setOnClickListener(onConfigureClickListener);
    }

    public final CompoundButton.OnCheckedChangeListener getCheckChangeListener() {
        return checkChangeListener;
    }

    /**
     * Only stores the listener; this method does not call refresh(), and no code in this class
     * invokes the listener.
     */
    public final void setCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * Does not call refresh(); the card's background and focus order change only when refresh()
     * runs.
     */
    public final void setChecked(boolean state) {
        binding.radioButton.setChecked(state);
    }
}
