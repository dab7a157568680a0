/*
 * Turns the parent upgrade dialog's view into a service-ended notice: it replaces the message
 * text, hides the data-used line and the OK button, relabels the upgrade button and makes the
 * cancel image close the dialog. The layout ids used here must exist in the view the parent
 * returns, or findViewById yields null and the calls on it fail.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

/**
 * Dialog with a message informing the user that the account's service has ended.
 */
public class NonRecurringAccountExpiredDialog extends UpgradeAccountDialog {
    public static final String FRAGMENT_TAG = "NonRecurringAccountExpiredDialog";

    /**
     * Create a new instance of NonRecurringAccountExpiredDialog.
     */
    public static NonRecurringAccountExpiredDialog newInstance() {
        NonRecurringAccountExpiredDialog dialog = new NonRecurringAccountExpiredDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, with the Holo light dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        TextView message = (TextView)v.findViewById(R.id.accountexpiration_dialog_message);
        message.setText(getString(R.string.nonrecurringaccount_dialog_expired));

        TextView space = (TextView)v.findViewById(R.id.accountexpiration_dialog_space_used);
        space.setVisibility(View.GONE);

        hideOkButton();

        Button upgrade = (Button)v.findViewById(R.id.accountexpiration_dialog_upgrage_button);
        upgrade.setText(R.string.nonrecurringaccount_dialog_button_upgrade);

        ImageView cancelImage = (ImageView)v.findViewById(R.id.accountexpiration_cancel_button);
        // The image serves as the close control, as the OK button is hidden above.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
