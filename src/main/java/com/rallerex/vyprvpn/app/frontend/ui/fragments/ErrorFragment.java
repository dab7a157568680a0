package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;

/**
 * Shown on the upgrade screen when the plans could not be loaded (written from its caller,
 * SettingsUpgradeActivity): the error and a button that asks the host to try again.
 */
public class ErrorFragment extends Fragment {

    /** The host activity retries loading the plans. */
    public interface Listener {
        void onRetry();
    }

    public static ErrorFragment newInstance() {
        return new ErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(getActivity());
        message.setText(R.string.empty_sku_error_body);
        layout.addView(message);
        Button retry = new Button(getActivity());
        retry.setText(R.string.empty_sku_error_positive);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onRetry();
                }
            }
        });
        layout.addView(retry);
        return layout;
    }
}
