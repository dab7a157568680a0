/*
 * Shows a horizontal speed indicator whose children come from one of four layouts chosen by
 * Indicator. The constructor starts with the default layout. setSpeedIndicator clears every child
 * before inflating the matching layout, so repeated calls replace the content rather than stack
 * it.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.app.R;

public class SpeedIndicatorView extends LinearLayout {
    public SpeedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.view_speed_indicator_default, this);
        setOrientation(HORIZONTAL);
    }

    public void setSpeedIndicator(Indicator indicator) {
        // Without this, inflate would append another copy of the layout next to the current one.
        removeAllViews();

        switch (indicator) {
            case FAST:
                inflate(getContext(), R.layout.view_speed_indicator_fast, this);
                break;
            case SLOW:
                inflate(getContext(), R.layout.view_speed_indicator_slow, this);
                break;
            case MODERATE:
                inflate(getContext(), R.layout.view_speed_indicator_modrate, this);
                break;
            case DEFAULT:
            // DEFAULT shares this branch with the default label, so it gets the same layout the
            // constructor inflates.
            default:
                inflate(getContext(), R.layout.view_speed_indicator_default, this);
        }
    }

    public enum Indicator {
        FAST, MODERATE, SLOW, DEFAULT
    }
}
