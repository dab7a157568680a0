/*
 * Extends the upgrade dialog with a line giving how much of the account's data allowance is used,
 * as a whole percentage plus the allowance in megabytes. The view comes from the parent's
 * onCreateView, and only the space-used text is filled in here, from the maximum and remaining
 * figures in user settings.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

/**
 * Upgrade dialog that also shows how much of the account's data allowance is used.
 */
public class AccountExpiringWarningDialog extends UpgradeAccountDialog {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";
    /**
     * Decimal units: the maximum is divided by 1,000,000 for the megabyte figure.
     */
    private static final long MEGABYTE = 1000000L;
    private static final long GIGABYTE = 1000 * MEGABYTE;

    /**
     * Create a new instance of AccountExpiringWarningDialog.
     */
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
        // Stays at 100 when the whole allowance is used or the maximum is zero or less, which also
        // keeps the division from a zero divisor. Example: maximum 500,000,000 and remaining
        // 125,000,000 give used 375,000,000, then 75.0 percent, shown as 75 with 500 MB.
        int dispPercent = 100;
        if (spaceUsed < spaceMax && spaceMax > 0) {
            float percent = (spaceUsed * 100.0f) / spaceMax;
            dispPercent = (int) Math.floor(percent);
        }

        TextView space = (TextView)v.findViewById(R.id.accountexpiration_dialog_space_used);
        String usedStr = getString(R.string.settings_free_account_data_used);
        String percentStr = getString(R.string.settings_free_account_space_percent_mb,
                dispPercent, spaceMax / MEGABYTE);
        String resultStr = usedStr + " " + percentStr;
        space.setText(resultStr);

        return v;
    }
}
