package com.rallerex.vyprvpn.app.frontend.helpers;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.RateUsDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.UpgradeDialog;
import com.rallerex.vyprvpn.app.frontend.ui.dialogs.WhatsNewDialog;

/**
 * The prompts ActivityMain shows at start, at most one each time (written from its caller):
 * 1 what's new, 2 upgrade, 3 rate us. Each is shown once; the flag is kept in the app settings.
 */
public class StartupPromptHelper {
    private static final String SHOWN_KEY = "startup_prompt_shown_";

    private final Context context;

    public StartupPromptHelper(Context context) {
        this.context = context;
    }

    public boolean shouldShow(int prompt) {
        return !VpnApplication.getInstance().appSettings.prefs.getBoolean(SHOWN_KEY + prompt, false);
    }

    public static DialogFragment createDialog(int prompt) {
        switch (prompt) {
            case 1:
                return new WhatsNewDialog();
            case 2:
                return new UpgradeDialog();
            default:
                return new RateUsDialog();
        }
    }

    public static void markShown(int prompt) {
        VpnApplication.getInstance().appSettings.prefs.putBoolean(SHOWN_KEY + prompt, true);
    }
}
