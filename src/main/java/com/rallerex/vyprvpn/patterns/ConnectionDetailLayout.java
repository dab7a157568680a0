/*
 * Shows a title above a value in a vertical layout. The title, the initial value, the value color
 * and an optional font come from styled attributes, and the initial value is kept as defaultValue.
 * Callers then update the value with setValue, or with setValueOrDefault, which falls back to
 * defaultValue for empty input.
 */
package com.rallerex.vyprvpn.patterns;

import detail.ConnectionDetailBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;


import androidx.core.content.res.ResourcesCompat;

import kotlin.text.StringsKt;

import androidx.viewbinding.ViewBindings;

public final class ConnectionDetailLayout extends LinearLayout {
    public final ConnectionDetailBinding binding;
    public final String defaultValue;

    public ConnectionDetailLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        LayoutInflater.from(context).inflate(R.layout.view_connection_detail, this);
        View root = (View) this;
        int id = R.id.title;
        TextView viewTitle = (TextView) ViewBindings.findChildViewById(root, id);
        // If the title or value view is missing, id holds the first missing one and the exception
        // below names it.
        if (viewTitle != null) {
            id = R.id.value;
            TextView viewValue = (TextView) ViewBindings.findChildViewById(root, id);
            if (viewValue != null) {
                this.binding = new ConnectionDetailBinding(viewTitle, viewValue);
                setOrientation(LinearLayout.VERTICAL);

                TypedArray attrs = getContext().obtainStyledAttributes(attributeSet, R.styleable.ConnectionDetailLayout, 0, 0);
                viewTitle.setText(attrs.getString(1));

                this.defaultValue = attrs.getString(0);
                viewValue.setText(defaultValue);
                // The value color falls back to the white color resource when that attribute is
                // unset.
                viewValue.setTextColor(attrs.getColor(3, context.getColor(R.color.white)));

                if (attrs.hasValue(2)) {
                    int fontId = attrs.getResourceId(2, 0);
                    viewValue.setTypeface(ResourcesCompat.getFont(getContext(), fontId));
                }

                attrs.recycle();
                return;
            }
        }

        String resourceName = getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(resourceName));
        throw exception;
    }

    public final void showDefaultValue() {
        ((TextView) binding.value).setText(defaultValue);
    }

    public final void setValue(String string) {
        ((TextView) binding.value).setText(string);
    }

    public final void setValueOrDefault(String str) {
        // Null, empty or whitespace-only input, for example "  ", restores defaultValue. Anything
        // else, such as "42 ms", is shown as given.
        if (str == null || StringsKt.isBlank(str)) {
            showDefaultValue();
        } else {
            setValue(str);
        }
    }
}
