package com.rallerex.vyprvpn.app.common.util;

import android.graphics.Typeface;

import java.util.Locale;

import app.api.ApiHosts;

/**
 * Fixed settings of the older app: its built-in API and download hosts, the locale sent with API
 * calls, and the typefaces its screens set on labels (null: the view's default).
 */
public final class Settings {

    public static final String[] GOLDEN_FROG_API_HOSTS = ApiHosts.hosts.toArray(new String[0]);

    public static final String[] GOLDEN_FROG_DL_HOSTS = {
            "dl.service-a.example",
            "dl.service-b.example",
            "dl.service-c.example",
    };

    public static Typeface typeFace_robotoBold;
    public static Typeface typeFace_robotoRegular;
    public static Typeface typeFace_robotoLight;

    /** The device locale as the API's "locale" header carries it, e.g. "en_US". */
    public static String getLangugeLocal() {
        return Locale.getDefault().toString();
    }
}
