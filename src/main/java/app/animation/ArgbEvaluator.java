/*
 * Blends two packed ARGB colors one channel at a time. Red, green and blue are raised to the 2.2
 * power before blending and brought back afterwards, while alpha is blended as is. The class keeps
 * no state and is shared through the static instance.
 */
package app.animation;

import android.animation.TypeEvaluator;

import app.support.CursorKeyHelper;

public final
class ArgbEvaluator implements TypeEvaluator {

    public static final ArgbEvaluator instance = new ArgbEvaluator();

    public Object
    evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer, or the cast throws ClassCastException.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);

        float a = CursorKeyHelper.interpolate(endA, startA, fraction, startA);
        float r = CursorKeyHelper.interpolate(endR, startR, fraction, startR);
        float g = CursorKeyHelper.interpolate(endG, startG, fraction, startG);
        float b = CursorKeyHelper.interpolate(endB, startB, fraction, startB);

        // This undoes the 2.2 power and rescales to 0..255, so a blended 0.5 maps to about 186,
        // not 128.
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        // An alpha of 255 shifted left by 24 sets the sign bit, so opaque results are negative
        // ints.
        return Math.round(a * 255) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

}
