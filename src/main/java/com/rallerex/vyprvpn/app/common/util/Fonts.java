package com.rallerex.vyprvpn.app.common.util;

import android.graphics.Typeface;

/**
 * Typefaces of the older settings screens: the data meter's unit and label texts.
 */
public final class Fonts {
    public static final Typeface unitTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static final Typeface labelTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private Fonts() {
    }
}
