/*
 * Hosts the main screen: a connect button, a carousel of status pages and a footer, with
 * backgrounds that follow the VPN state. On first creation it places a horizontal carousel and a
 * BottomInfoFragment in their containers, using the lightboard-only carousel in dual-pane mode,
 * and may start an app-start connection once. Network broadcasts call getStateAndUpdate, and
 * session broadcasts refresh the button's server and renew prompt. The colour hook updates the
 * button and the backgrounds, and in dual pane it also colours the activity's root layout.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VyprFragment;
import com.rallerex.vyprvpn.app.frontend.ui.custom.connectbutton.ConnectButton;

public class MainFragment extends VyprFragment {

    private static String DUAL_PANE_FLAG = "DualPaneFlag";
    private View view;
    private ConnectButton connectButton;
    private boolean mDualPane;
    private LinearLayout mainActivityLayout;
    private boolean autoConnectChecked;

    public static MainFragment newInstance(boolean dualPane) {
        MainFragment fragmentInstance = new MainFragment();
        Bundle args = new Bundle();
        args.putBoolean(DUAL_PANE_FLAG, dualPane);
        fragmentInstance.setArguments(args);
        return fragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDualPane = getArguments().getBoolean(DUAL_PANE_FLAG);
        setupReceivers.addReceiver(BroadcastEventConstants.NETWORK_STATE_UPDATE, networkReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // Looked up in the activity's view hierarchy, not this fragment's. It is used only for
        // dual-pane recolouring.
        mainActivityLayout = (LinearLayout) getActivity().findViewById(R.id.main_activity_layout);
        UserSettingsWrapper usWrapper = getUserSettingsWrapper();

        // Child fragments are placed only on first creation. After a restore the fragment manager
        // brings back the ones it saved, and replacing them here would swap in fresh instances.
        if (savedInstanceState == null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (mDualPane) {
                transaction.replace(R.id.carousel_fragment_container,
                        CarouselFragment.createCarouselOnlyFirstPage(CarouselFragment.CarouselOrientation.HORIZONTAL_SCROLL));
            } else {
                transaction.replace(R.id.carousel_fragment_container, CarouselFragment
                        .createCarousel(CarouselFragment.CarouselOrientation.HORIZONTAL_SCROLL));
            }
            transaction.replace(R.id.footer_container, BottomInfoFragment.newInstance(mDualPane));
            transaction.commit();
        }

        // Auto-connect happens only once, on first creation, for a launcher-style ACTION_MAIN
        // intent with the connect-on-start setting enabled.
        if (savedInstanceState == null && !autoConnectChecked
                && Intent.ACTION_MAIN.equals(getActivity().getIntent().getAction())
                && usWrapper.isConnectOnAppStart()) {
            getBusinessLogic().getBusinessLogicUi().connect(AppConstants.ConnectType.APP_START);
        }
        // Set on every view creation in a field of the fragment instance. A later rebuild of the
        // view on the same instance with a null savedInstanceState therefore cannot auto-connect a
        // second time.
        autoConnectChecked = true;

        connectButton = (ConnectButton) view.findViewById(R.id.connection_connect_button);
        boolean accountExpired = usWrapper.isAccountExpired();
        // At creation only expiry decides the renew prompt; the session-update receiver also
        // checks remaining data.
        connectButton.setShouldShowRenewDialog(accountExpired);


        return view;
    }

    @Override
    public void onResume() {
        // Added on every resume, before the base class's onResume runs.
        setupReceivers.addReceiver(BroadcastEventConstants.USER_SESSION_UPDATE, userSessionUpdateReceiver);
        super.onResume();
    }

    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state,
            boolean isNetworkConnected) {
        // The button follows the state before the backgrounds change.
        connectButton.updateToState(state, isNetworkConnected);
        connectButton.updateServer(getActivity());

        // Only CONNECTED gets the connected background; every other state, transitional ones
        // included, gets the regular screen colour.
        if (state == AppConstants.VpnConnectionState.CONNECTED) {
            view.findViewById(R.id.main_fragment_layout).setBackgroundColor(
                    getProtectedColor(R.color.connected_background));
            if (mDualPane) {
                mainActivityLayout.setBackgroundColor(
                        getProtectedColor(R.color.connected_background));
            }
        } else {
            view.findViewById(R.id.main_fragment_layout).setBackgroundColor(
                    getProtectedColor(R.color.screen_bg_color));
            if (mDualPane) {
                mainActivityLayout.setBackgroundColor(
                        getProtectedColor(R.color.screen_bg_color));
            }

        }
    }

    private BroadcastReceiver userSessionUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            UserSettingsWrapper usWrapper = getUserSettingsWrapper();
            connectButton.updateServer(getActivity());
            // Example: an account that has not expired but has exactly 0 remaining UBA data gets
            // the renew prompt after a session update, even though onCreateView would not have set
            // it.
            connectButton.setShouldShowRenewDialog(
                    usWrapper.isAccountExpired() || (usWrapper.getRemainingUBAData() == 0));
        }
    };

    /**
     * Null until onCreateView has run.
     */
    public ConnectButton getConnectButton() {
        return connectButton;
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStateAndUpdate();
        }
    };
}
