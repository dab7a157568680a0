package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import com.rallerex.vyprvpn.app.frontend.ui.dialogs.UpgradeAccountDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;

/**
 * This dialog shows how much of the UBA data has been used.
 * When all data is used it shows the expired message and hides the OK button.
 *
 *  The dialog has a single button which closes the dialog.
 */

public class UbaAccountExpirationDialog extends UpgradeAccountDialog {
    public static final String FRAGMENT_TAG = "UbaAccountExpirationDialo";

    /**
     * Decimal units (10^9 and 10^6), not powers of 1024.
     */
    private static final long GIGABYTE = 1000000000;
    private static final long MEGABYTE = 1000000;

    public static UbaAccountExpirationDialog newInstance(float usedSpace, long remainingSpace) {
        return new UbaAccountExpirationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Establishes layout and functionality for dialog UI
     * @param inflater    The inflater argument is used to instantiate the dialog's layout.
     * @param container   Parent view, provide values for layout_* properties in dialog root.
     * @param savedInstanceState    Bundle
     * @return    The dialog's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        UserSettingsWrapper usw = UserSettingsWrapper.getInstance(getActivity());
        long spaceMax = usw.getMaxUBAData();
        // Used equals maximum minus remaining.
        long spaceUsed = spaceMax - usw.getRemainingUBAData();

        // Stays 100, the expired state, when used is at or above the maximum or the maximum is
        // zero or negative. This also avoids dividing by zero.
        int dispPercent = 100;
        // Check for bad data and avoid divide by zero situations
        if ((spaceUsed < spaceMax) && (spaceMax > 0)) {
            float percent = spaceUsed * 100.0F / spaceMax;
            // Floor means only full use reaches 100. Example: 999,000,000 used of 1,000,000,000
            // gives 99.9, shown as 99.
            dispPercent = (int) Math.floor(percent);
        }

        TextView space = (TextView) v.findViewById(R.id.accountexpiration_dialog_space_used);
        String usedStr = getString(R.string.settings_free_account_data_used);

        String percentStr = getString(R.string.settings_free_account_space_percent_mb,
                dispPercent, (spaceMax / MEGABYTE));
        String resultStr = usedStr + " " + percentStr;
        space.setText(resultStr);

        TextView message = (TextView) v.findViewById(R.id.accountexpiration_dialog_message);
        // 100 means expired: the message switches and the OK button is hidden, so the dialog can't
        // be closed from here.
        if (dispPercent == 100) {
            message.setText(R.string.accountexpiration_dialog_expired);
            hideOkButton();
        }
        else {
            // The OK button is wired only when the data isn't used up.
            Button okButton = (Button) v.findViewById(R.id.accountexpiration_dialog_ok_button);
            okButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UbaAccountExpirationDialog.this.dismiss();
                        }
                    }
            );
        }

        return v;
    }
}
