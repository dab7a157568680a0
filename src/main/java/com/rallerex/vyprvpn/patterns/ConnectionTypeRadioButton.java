/*
 * Presents one selectable option as a card with a label, subtitle, icon, picture and a radio
 * button that only displays state. Clicks land on the inner container, whose listener is set in
 * the constructor. applyChecked changes the radio, the background drawable and the focus chain
 * together, and setChecked also records the state in the checked field. onClick holds a
 * caller-supplied callback that takes this button.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.LicenseClickListener;

import com.rallerex.vyprvpn.app.R;

import kotlin.jvm.functions.Function1;

import binding.ConnectionTypeRadioBinding;


import kotlin.Unit;

import androidx.viewbinding.ViewBindings;

import androidx.appcompat.content.res.AppCompatResources;

public final class ConnectionTypeRadioButton extends LinearLayout {
    public final ConnectionTypeRadioBinding binding;
    public boolean checked;
    public final int defaultNextFocusId;
    public Function1<? super ConnectionTypeRadioButton, Unit> onClick;
    
    public ConnectionTypeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The card is inflated unattached and then added, so its root becomes this view's child
        // and the lookups search it.
        View v = inflater.inflate(R.layout.view_connection_type_radio, this, false);

        addView(v);
        View view = v;
        int id = R.id.iconImageView;
        AppCompatImageView iconImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        // Six children are looked up in turn, and the first missing one leaves its id in id for
        // the exception at the end.
        if (iconImageView != null) {
            id = R.id.labelTextView;
            AppCompatTextView labelTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (labelTextView != null) {
                id = R.id.pictureImageView;
                AppCompatImageView pictureImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (pictureImageView != null) {
                    id = R.id.radioButton;
                    RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(view, id);
                    if (radioButton != null) {
                        id = R.id.rootContainer;
                        ConstraintLayout rootContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                        if (rootContainer != null) {
                            id = R.id.subtitleTextView;
                            AppCompatTextView subtitleTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                            if (subtitleTextView != null) {
                                CardView cardView = (CardView) v;
                                binding = new ConnectionTypeRadioBinding(iconImageView, labelTextView, pictureImageView, radioButton, rootContainer, subtitleTextView);

                                int[] attribs = new int[] {R.attr.selectableItemBackground};
                                TypedArray selectableBkgAttrs = context.obtainStyledAttributes(attribs);

                                // Resolves the theme's selectable background to a resource id, or
                                // 0 when the theme lacks it. The array is recycled at once because
                                // only the id is needed.
                                int resId = selectableBkgAttrs.getResourceId(0, 0);
                                selectableBkgAttrs.recycle();
                                rootContainer.setBackgroundResource(resId);

                                // This is read after the View constructor has processed the XML
                                // attributes, so it is the nextFocusDown given in the layout, or
                                // View.NO_ID if none was given. applyChecked puts it on the
                                // container whenever the button is unchecked.
                                this.defaultNextFocusId = getNextFocusDownId();

                                // Indexes are positions in R.styleable.ConnectionTypeRadioButton: 3 label,
                                // 2 subtitle, 1 icon, 0 picture.
                                TypedArray attrs2 = getContext().obtainStyledAttributes(attrs, R.styleable.ConnectionTypeRadioButton, 0, 0);
                                String label = attrs2.getString(R.styleable.ConnectionTypeRadioButton_ctr_title);
                                String subtitle = attrs2.getString(R.styleable.ConnectionTypeRadioButton_ctr_subtitle);

                                // The -1 fallback is never used, because hasValue guarantees a
                                // resource id.
                                if(attrs2.hasValue(R.styleable.ConnectionTypeRadioButton_ctr_leading_icon)) {
                                    Context context3 = getContext();
                                    Drawable drawable1 = AppCompatResources.getDrawable(context3, attrs2.getResourceId(R.styleable.ConnectionTypeRadioButton_ctr_leading_icon, -1));
                                    iconImageView.setImageDrawable(drawable1);
                                }
                                if(attrs2.hasValue(R.styleable.ConnectionTypeRadioButton_ctr_image)) {
                                    Context context3 = getContext();
                                    Drawable drawable2 = AppCompatResources.getDrawable(context3, attrs2.getResourceId(R.styleable.ConnectionTypeRadioButton_ctr_image, -1));
                                    pictureImageView.setImageDrawable(drawable2);
                                }

                                attrs2.recycle();

                                // The texts are set after recycling, using strings already read
                                // from the array.
                                labelTextView.setText(label);
                                subtitleTextView.setText(subtitle);
                                // The views start unchecked, and the checked field keeps its
                                // default false, so the two agree.
                                applyChecked(false);
                                // The radio button takes neither clicks nor focus itself, so taps
                                // and focus go to the container and its listener, and the radio
                                // changes only through applyChecked.
                                radioButton.setClickable(false);
                                radioButton.setFocusable(false);
                                rootContainer.setOnClickListener(new LicenseClickListener(this, 5));
                                return;
                            }
                        }
                    }
                }
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(resourceName));
        throw exception;
    }

    /**
     * Updates the three visuals from one flag without touching the checked field; setChecked is
     * the path that keeps both in step. For example, applyChecked(true) checks the radio, sets
     * protocol_selected and points focus-down at the label view, and false reverses each of these.
     */
    public final void applyChecked(boolean checked) {
        ((RadioButton) binding.radioButton).setChecked(checked);
        if(checked)
            ((ConstraintLayout) binding.rootContainer).setBackgroundResource(R.drawable.protocol_selected);
        else
            ((ConstraintLayout) binding.rootContainer).setBackgroundResource(R.drawable.protocol_unselected);

        if(checked)
            ((ConstraintLayout) binding.rootContainer).setNextFocusDownId(R.id.labelTextView);
        else
            ((ConstraintLayout) binding.rootContainer).setNextFocusDownId(defaultNextFocusId);

    }

    public final Function1<ConnectionTypeRadioButton, Unit> getOnClick() {
        // The unchecked cast narrows the stored wildcard type for callers, and the method returns
        // null until a callback is set.
        return (Function1<ConnectionTypeRadioButton, Unit>) onClick;
    }

    public final void setChecked(boolean checked) {
        // The state is stored before the views are refreshed.
        this.checked = checked;
        applyChecked(checked);
    }

    public final void setOnClick(Function1<? super ConnectionTypeRadioButton, Unit> actionFn) {
        onClick = actionFn;
    }
}
