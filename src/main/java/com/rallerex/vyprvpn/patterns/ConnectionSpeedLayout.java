/*
 * Places an inflated speed row inside this LinearLayout, taking the title, an optional leading
 * icon and a caption from styled attributes. getDataView hands the speed text view to callers,
 * which write the reading into it themselves.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import component.ConnectionSpeedBinding;

import com.rallerex.vyprvpn.app.R;


import androidx.viewbinding.ViewBindings;

import androidx.appcompat.content.res.AppCompatResources;

public final class ConnectionSpeedLayout extends LinearLayout {
    public final ConnectionSpeedBinding binding;
    public final String caption;

    public ConnectionSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The layout is inflated with attachToRoot false and then added, so its root becomes this
        // view's child and the lookups below search that root.
        View inflated = LayoutInflater.from(context).inflate(R.layout.view_connection_speed, this, false);
        addView(inflated);
        int id = R.id.connectionSpeed;
        AppCompatTextView connectionSpeed = (AppCompatTextView) ViewBindings.findChildViewById(inflated, id);
        if (connectionSpeed != null) {
            id = R.id.title;
            AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(inflated, id);
            if (title != null) {
                LinearLayout root = (LinearLayout) inflated;
                this.binding = new ConnectionSpeedBinding(connectionSpeed, title);

                TypedArray attrs2 = getContext().obtainStyledAttributes(attrs, R.styleable.ConnectionSpeedLayout, 0, 0);
                title.setText(attrs2.getString(2));
                this.caption = attrs2.getString(0);

                if (attrs2.hasValue(1)) {
                    Context context2 = getContext();
                    Drawable drawable = AppCompatResources.getDrawable(context2, attrs2.getResourceId(1, -1));
                    // The icon is drawn to the left of the speed text at its intrinsic size;
                    // without the attribute the text has no compound drawable.
                    connectionSpeed.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                attrs2.recycle();
                return;
            }
        }

        // Reached only when a child is missing, and the message names the first missing id.
        String resourceName = inflated.getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(resourceName));
        throw exception;
    }

    /**
     * Returns the speed text view itself, so callers set its text directly.
     */
    public final AppCompatTextView getDataView() {
        AppCompatTextView connectionSpeed = (AppCompatTextView) binding.connectionSpeed;
        return connectionSpeed;
    }
}
