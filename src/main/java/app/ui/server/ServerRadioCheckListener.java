/*
 * Check-change listener that makes the region, country and speed radio buttons act as one group:
 * any change clears all three, skipping those the fragment returns as null, then reapplies the new
 * state to the button that fired.
 */
package app.ui.server;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.ui.server.ServerFragment;
import com.rallerex.vyprvpn.patterns.MultiLineRadioButton;

public final class ServerRadioCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final ServerFragment fragment;
    public ServerRadioCheckListener(ServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MultiLineRadioButton regionButton = this.fragment.getRegionRadioButton();
        if (regionButton != null) {
            regionButton.setChecked(false);
        }
        MultiLineRadioButton countryButton = this.fragment.getCountryRadioButton();
        if (countryButton != null) {
            countryButton.setChecked(false);
        }
        MultiLineRadioButton speedButton = this.fragment.getSpeedRadioButton();
        if (speedButton != null) {
            speedButton.setChecked(false);
        }
        // Needed when the firing button is one of the three: checking speed first clears it, and
        // this line then sets it back to true.
        buttonView.setChecked(isChecked);
    }
}
