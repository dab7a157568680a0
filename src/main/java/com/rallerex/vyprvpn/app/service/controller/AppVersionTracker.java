package com.rallerex.vyprvpn.app.service.controller;

import android.content.Context;

import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The app and the settings the main screen counts sessions per app version with. */
public class AppVersionTracker {
    public static class App {
        public final Context context;

        App(Context context) {
            this.context = context;
        }
    }

    public final App app;
    public final AppSettings settings;

    public AppVersionTracker(Context context, AppSettings settings) {
        this.app = new App(context);
        this.settings = settings;
    }
}
