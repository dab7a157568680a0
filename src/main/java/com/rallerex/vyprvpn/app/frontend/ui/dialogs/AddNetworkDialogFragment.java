/*
 * Asks the user for a Wi-Fi network name and inserts it into the app's content provider as a row
 * with an ssid column. The insert goes through an AsyncQueryHandler, so the provider call runs off
 * the UI thread, and its result is not read back. onCreateDialog builds the dialog and keeps it
 * and the text field in fields; onStart, which runs once the dialog is shown, then ties the Add
 * button's enabled state to whether the field holds text.
 */
package com.rallerex.vyprvpn.app.frontend.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;

public class AddNetworkDialogFragment extends VyprDialogFragment {
    public static final String FRAGMENT_TAG = "AddNetworkDialogFragment";

	private View customView;
	private EditText input;
	/**
	 * Kept so onStart can reach the positive button, which exists only once the dialog has been
	 * shown.
	 */
	private AlertDialog dialog;
	private TextWatcher textWatcher;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {};
        customView = getActivity().getLayoutInflater().inflate(R.layout.add_network_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_wifi_network_enter));
        builder.setMessage(getString(R.string.settings_wifi_network_enter_textssid));
        builder.setView(customView);
		input = (EditText)customView.findViewById(R.id.editText);
        builder.setPositiveButton(getString(R.string.settings_wifi_network_add_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// Nothing is inserted for empty text or when isWifiNetworkNotTrusted returns
				// false; either way the dialog still closes on the button press.
				if (getDatabaseWrapper().isWifiNetworkNotTrusted(value) && !TextUtils.isEmpty(value)) {
                    ContentValues cv = new ContentValues();
                    cv.put("ssid", value);
                    // Token -1 and a null cookie: the anonymous handler overrides no completion
                    // callback, so neither value is ever used.
                    queryHandler.startInsert(-1, null, VyprDataProvider.WIFINET_URI, cv);
                }
			}
		});
	    
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing.
			}
		});
	    dialog = builder.create();
		return dialog;
	}

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // getButton returns null until the dialog is shown, and super.onStart() shows it, so this
        // must come after that call. The button is enabled only when the field holds text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(input.getText()));
        
        // onStart runs again each time the fragment returns to the foreground; removing the
        // earlier watcher keeps one watcher on the field instead of adding one more per start.
        if (textWatcher != null) input.removeTextChangedListener(textWatcher);
        input.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s))
                    {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                else
                    {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }           
        });
    }
}
