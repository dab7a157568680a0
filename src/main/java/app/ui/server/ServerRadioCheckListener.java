package app.ui.server;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.ui.server.ServerFragment;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;

/**
 * Makes the region, country and speed buttons behave as one exclusive group.
 */
public final class ServerRadioCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ServerFragment fragment;
    public ServerRadioCheckListener(ServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All three are cleared first, and any that is null is skipped. The tapped button then
        // gets its new state back.
        MultiLineRadioButton multiLineRadioButton = this.fragment.getRegionRadioButton();
        if (multiLineRadioButton != null) {
            multiLineRadioButton.setChecked(false);
        }
        MultiLineRadioButton multiLineRadioButton2 = this.fragment.getCountryRadioButton();
        if (multiLineRadioButton2 != null) {
            multiLineRadioButton2.setChecked(false);
        }
        MultiLineRadioButton multiLineRadioButton3 = this.fragment.getSpeedRadioButton();
        if (multiLineRadioButton3 != null) {
            multiLineRadioButton3.setChecked(false);
        }
        buttonView.setChecked(isChecked);
    }
}
