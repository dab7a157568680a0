/*
 * Reuses the upgrade dialog layout to tell the user that a non-recurring account has expired.
 * After the parent builds the view, it swaps in the expired message and hides the data usage line.
 * It then replaces the button row so only the upgrade button is left.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

public class NonRecurringAccountExpiredDialog extends UpgradeAccountDialog {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";
    private String upgradeURL = "https://www.vendor.example/controlpanel/vyprvpn/account?utm_source=VyprVPN-Android-appversion&utm_medium=application&utm_campaign=upgrade&utm_content=manage-account";


    public static NonRecurringAccountExpiredDialog newInstance() {
        NonRecurringAccountExpiredDialog dialog = new NonRecurringAccountExpiredDialog();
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
        TextView message = (TextView) v.findViewById(R.id.accountexpiration_dialog_message);
        message.setText(getString(R.string.nonrecurringaccount_dialog_expired));
        ((TextView) v.findViewById(R.id.accountexpiration_dialog_space_used)).setVisibility(View.GONE);
        // Must run after super.onCreateView, since hideOkButton looks up its button frame in the
        // root view that call inflates and stores.
        hideOkButton();


        return v;
    }


}
