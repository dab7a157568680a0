/*
 * Builds a centred vertical layout in code, with no XML and no arguments: an indeterminate
 * progress spinner above a fetching message. It holds no state and sets up no callbacks.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

/**
 * The upgrade screen while the store's plans are fetched (written from its caller,
 * SettingsUpgradeActivity, which replaces it with SkuPlansFragment or ErrorFragment).
 */
public class PlansFragment extends Fragment {

    public static PlansFragment newInstance() {
        return new PlansFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Gravity.CENTER centres the spinner and the text both vertically and horizontally in the
        // fragment's space.
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getActivity()));
        TextView message = new TextView(getActivity());
        message.setText(R.string.fetching_skus);
        layout.addView(message);
        return layout;
    }
}
