package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.datamodel.database.AppSettings;

/** The older upgrade screen's stores (VpnApplication.appComponents). */
public class AppComponents {
    /** Whether the upgrade screen may offer a plan (kept with the settings as "plan_available"). */
    public static class PlanStore {
        private final AppSettings settings;

        PlanStore(AppSettings settings) {
            this.settings = settings;
        }

        public void setPlanAvailable(boolean available) {
            settings.prefs.putBoolean("plan_available", available);
        }
    }

    public final PlanStore planStore;

    public AppComponents(AppSettings settings) {
        this.planStore = new PlanStore(settings);
    }
}
