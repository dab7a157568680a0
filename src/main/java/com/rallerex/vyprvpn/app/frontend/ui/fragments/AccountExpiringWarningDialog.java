/*
 * Extends the upgrade dialog with a line showing how much of the account's data allowance is used.
 * After the parent inflates the layout, the used amount is computed as the maximum minus the
 * remaining amount, both taken from the user settings. That amount is turned into a whole
 * percentage and written out together with the maximum in megabytes.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

public class AccountExpiringWarningDialog extends UpgradeAccountDialog {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";
    private static final long GIGABYTE = 1000000000;
    private static final long MEGABYTE = 1000000;


    public static AccountExpiringWarningDialog newInstance() {
        AccountExpiringWarningDialog dialog = new AccountExpiringWarningDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        UserSettingsWrapper usw = getUserSettingsWrapper();
        long spaceMax = usw.getMaxUBAData();
        long spaceUsed = spaceMax - usw.getRemainingUBAData();
        int dispPercent = 100;
        // The value stays at 100 when usage meets or exceeds the limit or the limit is zero, which
        // also avoids dividing by zero. Example: a max of 500,000,000 and 375,000,000 remaining
        // give 125,000,000 used, 25.0 percent, shown as 25.
        if(spaceUsed <  spaceMax && spaceMax > 0) {
            float percent = spaceUsed * 100.0f / spaceMax;
            dispPercent = (int) Math.floor(percent);
        }

        TextView space = (TextView) v.findViewById(R.id.accountexpiration_dialog_space_used);
        String usedStr = getString(R.string.settings_free_account_data_used);
        // Megabytes use the decimal unit and integer division, so 1,500,000 bytes are shown as 1.
        String percentStr = getString(R.string.settings_free_account_space_percent_mb, dispPercent, (spaceMax / MEGABYTE));
        String resultStr = usedStr  + " " + percentStr;
        space.setText(resultStr);


        return v;
    }
}
