package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Pattern for button that changes opacity based on enabled state.
public final class OpacityButton extends AppCompatButton {
    public OpacityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disabled draws at 30% opacity and enabled fully opaque, reapplied on every call.
     */
    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.3f);
    }
}
