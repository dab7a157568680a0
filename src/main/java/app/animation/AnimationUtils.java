/*
 * Shared interpolator instances plus float and int interpolation helpers for animations. The
 * interpolator fields are single static instances used by every caller. lerp and lerpClamped hand
 * the float arithmetic to CursorKeyHelper.interpolate, while lerpInt computes and rounds its
 * result itself.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.support.CursorKeyHelper;

public final
class AnimationUtils {

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear interpolation between startValue and endValue by fraction.
     */
    public static float
    lerp(float startValue, float endValue, float fraction) {
        return CursorKeyHelper.interpolate(endValue, startValue, fraction, startValue);
    }

    public static float
    lerpClamped(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        // Outside the window the end values are returned unchanged, and inside it the fraction is
        // remapped to 0..1. Example: values 0..100 with window 0.2..0.6 and fraction 0.4 pass 0.5
        // to lerp. For any non-NaN fraction, equal bounds are caught by the first two branches.
        if (fraction <= startFraction)
            return startValue;
        else if (fraction >= endFraction)
            return endValue;
        else
            return lerp(startValue, endValue, (fraction - startFraction) / (endFraction - startFraction));
    }

    public static int
    lerpInt(float fraction, int startValue, int endValue) {
        // Takes fraction first, unlike lerp, and rounds only the offset: fraction 0.25 from 10 to
        // 20 gives round(2.5) = 3, so 13.
        return Math.round(fraction * (endValue - startValue)) + startValue;
    }

}
