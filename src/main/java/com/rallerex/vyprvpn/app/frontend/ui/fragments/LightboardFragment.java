/*
 * Renders a dotted-character board with a country code, a footer line and an optional flag image,
 * refreshed to match the VPN connection state. View creation, network-state broadcasts and
 * IP-update broadcasts all call getStateAndUpdate from the base class. The colour hook sets the
 * dot colours and then calls updateLocation to choose the text and the flag. Server details come
 * from the application's user settings wrapper, and flags load through the shared image loader.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.model.ServerObject;
import com.rallerex.vyprvpn.app.frontend.ui.custom.dottedchar.DottedStringView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LightboardFragment extends StateBasedColorChangingFragment {

    private ImageLoader imageLoader;
    private TextView footer_text;
    private DottedStringView country_code;
    private ImageView flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance here, unlike the IP receiver, which is added on
        // each view creation.
        setupReceivers.addReceiver(BroadcastEventConstants.NETWORK_STATE_UPDATE, networkBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lightboard, layoutInWhichIsIncluded, false);
        footer_text = (TextView) view.findViewById(R.id.lightboard_footer_text);
        country_code = (DottedStringView) view.findViewById(R.id.lightboard_country_code);
        flag = (ImageView) view.findViewById(R.id.flag);

        imageLoader = VpnApplication.getInstance().getImageLoader();

        processTaggedViews((ViewGroup) view);


        // Fills the board as soon as the views are bound, instead of waiting for the next
        // broadcast.
        getStateAndUpdate();

        setupReceivers.addReceiver(BroadcastEventConstants.CMD_UPDATE_IPS, updateIPsReceiver);
        return view;
    }




    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state,
            boolean isNetworkConnected) {
        super.updateColorsForConnectionStatus(state, isNetworkConnected);
        // Connected and disconnected each have their own dot colours. Every other state gets the
        // transition colour for solid dots and the disconnected faint colour.
        if (state == AppConstants.VpnConnectionState.CONNECTED) {
            country_code.setSolidDotColor(getProtectedColor(R.color.lightboard_solid_dot_connected));
            country_code.setFaintDotColor(getProtectedColor(R.color.lightboard_faint_dot_connected));

        } else if (state == AppConstants.VpnConnectionState.DISCONNECTED) {
            country_code.setSolidDotColor(getProtectedColor(R.color.lightboard_solid_dot_disconnected));
            country_code.setFaintDotColor(getProtectedColor(R.color.lightboard_faint_dot_disconnected));
        } else {
            country_code.setSolidDotColor(getProtectedColor(R.color.lightboard_transition));
            country_code.setFaintDotColor(getProtectedColor(R.color.lightboard_faint_dot_disconnected));
        }
        updateLocation(state, isNetworkConnected);
    }

    /**
     * Chooses the code and footer by state. Disconnected with a network shows the server-reported
     * country and location. Disconnected without one shows a blank code and a not-connected
     * notice. Connected shows the targeted server's code, name and flag. Every other state shows
     * *** and, when available, the targeted server's name and flag.
     */
    private void updateLocation(AppConstants.VpnConnectionState state, boolean isConnected) {
        UserSettingsWrapper us = VpnApplication.getInstance().getUserSettingsWrapper();
        String countryCode;
        String footer;

        // Example: with fastest-server selected and state CONNECTING this is true. The footer
        // computed below is then not applied, so the board keeps its earlier footer text while the
        // code shows ***.
        boolean fastestServerConnecting = us.getFastestServerSelected()
                && (state == AppConstants.VpnConnectionState.CONNECTING);
        if (state == AppConstants.VpnConnectionState.DISCONNECTED) {
            if (isConnected) {
                countryCode = us.getServerReportedCountryCode();
                footer = us.getServerReportedLocation();
                flag.setVisibility(View.GONE);
            } else {
                footer = getString(R.string.bottom_info_not_connected);
                // Three spaces, the same length as the *** placeholder, blank the code.
                countryCode = "   ";
                flag.setVisibility(View.GONE);
            }
        } else if (state == AppConstants.VpnConnectionState.CONNECTED) { // Connected
            ServerObject currentTarget = us.getCurrentlyTargettedServer();
            countryCode = currentTarget.getCountryCode();
            footer = currentTarget.getName();
            flag.setVisibility(View.VISIBLE);
            imageLoader.displayImage(currentTarget.getFlagUrl(), flag);
        } else { // Any transitional state
            ServerObject currentTarget = us.getCurrentlyTargettedServer();
            // With no target, or with a fastest-server connection, the flag's visibility is left
            // as it was.
            if (currentTarget == null || fastestServerConnecting) {
                footer = "";
            } else {
                flag.setVisibility(View.VISIBLE);
                imageLoader.displayImage(currentTarget.getFlagUrl(), flag);
                footer = currentTarget.getName();
            }
            // Starting from the empty string makes + concatenate; '*' + '*' on its own would add
            // the char codes as integers.
            countryCode = "" + '*' + '*' + '*';
        }
        if (!fastestServerConnecting) {
            footer_text.setText(footer);
        }
        country_code.setText(countryCode);

    }



    private BroadcastReceiver updateIPsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStateAndUpdate();
        }
    };

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStateAndUpdate();
        }
    };
}
