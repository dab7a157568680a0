/*
 * Fills a footer of three info cards (connection time, IP address and NAT firewall) and restyles
 * them for a connected or a not-connected VPN. configureInfoContent is the single refresh path: it
 * sets the firewall text, picks a state object from the session's connection state and calls its
 * generalConfig. ConnectedState swaps the static clock TextView for a running Chronometer in the
 * same slot of clockHolder, and the base StateMachine rendering used by NotConnectedState swaps it
 * back. Refreshes come from onViewCreated, onResume, broadcasts for IP, server-list and network
 * changes, and connection-status color updates. onPause stops and detaches the chronometer.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.common.util.Settings;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VyprFragment;

/**
 * Fragment that displays information cards about current usage
 */
public class BottomInfoFragment extends VyprFragment {

    /**
     * Arguments key for the dual-pane flag that decides the separator margins in onCreateView.
     */
    private static final String DUAL_PANE_FLAG = "DualPaneFlag";

    private ImageView mClockImage;
    private ImageView mLockShield;
    private TextView mIpLocation;
    private TextView mNatFirewall;
    private ImageView mLockImage;
    private TextView mClockLabel;
    private TextView mIpAddressLabel;
    private TextView mNatFireWallLabel;
    private ImageView seperator_one;
    private ImageView seperator_two;
    private ImageView seperator_three;

    /**
     * mClock and chronometer take turns in the same position inside clockHolder; a non-null
     * chronometer means it currently occupies that slot instead of mClock.
     */
    private TextView mClock;
    private Chronometer chronometer;
    private ViewGroup clockHolder;

    private boolean mDualPane;
    private UserSettingsWrapper usWrapper;

    /**
     * state is reassigned on every refresh by setStateMachine and always points at one of the two
     * instances created once in onCreate.
     */
    private StateMachine state;
    private StateMachine connected_state;
    private StateMachine disconnected_state;

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If there was a network connectivity issue then we want to make sure that the UI matches the connection state
            getStateAndUpdate();
        }
    };

    private BroadcastReceiver updateIPsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
              // Requery for ips and update.
            configureInfoContent();
        }
    };

    private BroadcastReceiver serverListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                configureInfoContent();
        }
    };

    public static BottomInfoFragment newInstance(boolean dualPane) {
        BottomInfoFragment myFragment = new BottomInfoFragment();
        Bundle b = new Bundle();
        b.putBoolean(DUAL_PANE_FLAG, dualPane);
        myFragment.setArguments(b);
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connected_state = new ConnectedState();
        disconnected_state = new NotConnectedState();
        usWrapper = VpnApplication.getInstance().getUserSettingsWrapper();

        setupReceivers.addReceiver(BroadcastEventConstants.CMD_UPDATE_IPS, updateIPsReceiver);
        setupReceivers.addReceiver(BroadcastEventConstants.SERVER_LIST_UPDATED, serverListReceiver);

        // Without arguments mDualPane keeps its default of false, giving the zero-margin separator
        // layout.
        if (getArguments() != null)
            mDualPane = getArguments().getBoolean(DUAL_PANE_FLAG, false);

        setupReceivers.addReceiver(BroadcastEventConstants.NETWORK_STATE_UPDATE, networkBroadcastReceiver);
    }

    /**
     * generalConfig here is the not-connected rendering; ConnectedState overrides it, while
     * NotConnectedState inherits it unchanged.
     */
    private abstract class StateMachine {
        // Used to “choose” between different actions depending on the internal state of the Statemachine
        public void generalConfig() {
            if (isAdded()) {
                // Reinserting mClock at the chronometer's index keeps the card's child order.
                // Nulling the field lets ConnectedState build a fresh chronometer next time.
                if (chronometer != null) {
                    int chronPosition = clockHolder.indexOfChild(chronometer);
                    clockHolder.removeView(chronometer);
                    clockHolder.addView(mClock, chronPosition);
                    chronometer.stop();
                    chronometer = null;
                }
                mClock.setVisibility(View.VISIBLE);
                mLockImage.setImageResource(R.drawable.unlocked);
                mLockShield.setImageResource(R.drawable.nat_firewall_shield);
                mClockImage.setImageResource(R.drawable.clock);
                mIpLocation.setTextColor(getProtectedColor(R.color.footer_cards_text_color));
                mClock.setTextColor(getProtectedColor(R.color.footer_cards_text_color));

                // Device network availability, not the VPN state, decides the clock text. When
                // offline the firewall text is forced to inactive; when online it keeps the value
                // configureInfoContent set.
                boolean connected = NetworkConnectivity.isNetworkAvailable(getActivity());

                if (connected) {
                    mClock.setText(getProtectedString(R.string.not_connected_nat_firewall));
                } else {
                    mClock.setText(R.string.bottom_info_not_connected);
                    mNatFirewall.setText(R.string.inactive);
                }
                mNatFirewall.setTextColor(getProtectedColor(R.color.footer_cards_text_color));

                mClockLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_disconnected));
                mIpAddressLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_disconnected));
                mNatFireWallLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_disconnected));

                mIpAddressLabel.setText(getProtectedString(R.string.public_ip_address));

                seperator_one.setBackgroundColor(getProtectedColor(R.color.stacked_footer_seperator));
                seperator_two.setBackgroundColor(getProtectedColor(R.color.stacked_footer_seperator));
                seperator_three.setBackgroundColor(getProtectedColor(R.color.stacked_footer_seperator));


                // Offline shows not connected; online shows the last resolved external IP, or a
                // resolving placeholder until one is known.
                if (!connected) {
                    mIpLocation.setText(R.string.bottom_info_not_connected);
                } else if (usWrapper.isExternalIpResolved())
                    mIpLocation.setText(usWrapper.getLastKnownExternalIp());
                else
                    mIpLocation.setText(getString(R.string.ip_resolving));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stacked_fragment_bottom_info, layoutInWhichIsIncluded, false);
        mIpLocation = (TextView) view.findViewById(R.id.ip_location);
        mClock = (TextView) view.findViewById(R.id.clock);
        mClockImage = (ImageView) view.findViewById(R.id.clock_image);
        mLockShield = (ImageView) view.findViewById(R.id.firewall_shield);
        mNatFirewall = (TextView) view.findViewById(R.id.nat_firewall);
        mLockImage = (ImageView) view.findViewById(R.id.lock_image);
        clockHolder = (ViewGroup) view.findViewById(R.id.clock_holder);
        mClockLabel = (TextView) view.findViewById(R.id.clock_label);
        mNatFireWallLabel = (TextView) view.findViewById(R.id.nat_firewall_label);
        mIpAddressLabel = (TextView) view.findViewById(R.id.ip_location_label);
        seperator_one = (ImageView) view.findViewById(R.id.bottom_fragment_seperator_one);
        seperator_two = (ImageView) view.findViewById(R.id.bottom_fragment_seperator_two);
        seperator_three = (ImageView) view.findViewById(R.id.bottom_fragment_seperator_three);

        mIpAddressLabel.setTypeface(Settings.typeFace_robotoBold);
        mNatFireWallLabel.setTypeface(Settings.typeFace_robotoBold);
        mClockLabel.setTypeface(Settings.typeFace_robotoBold);

        mIpLocation.setTypeface(Settings.typeFace_robotoRegular);
        mClock.setTypeface(Settings.typeFace_robotoRegular);
        mNatFirewall.setTypeface(Settings.typeFace_robotoRegular);

        // Both branches change the separator_one params object and give that same object to all
        // three separators, so they always get identical margins: viewpager_margin on left and
        // right in dual pane, zero otherwise.
        if (mDualPane) {
           RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seperator_one.getLayoutParams();
            lp.setMargins((int) getResources().getDimension(R.dimen.viewpager_margin),0, (int) getResources().getDimension(R.dimen.viewpager_margin),0);
            seperator_one.setLayoutParams(lp);
            seperator_two.setLayoutParams(lp);
            seperator_three.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seperator_one.getLayoutParams();
            lp.setMargins(0,0,0,0);
            seperator_one.setLayoutParams(lp);
            seperator_two.setLayoutParams(lp);
            seperator_three.setLayoutParams(lp);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields from onCreateView must exist before this runs, since generalConfig
        // writes to them directly.
        configureInfoContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the business logic to refresh connection info, then redraws immediately from
        // whatever is already stored.
        getBusinessLogic().getBusinessLogicUi().updateConnectionInfo();
        configureInfoContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chronometer != null) {
            // The chronometer may already be detached, so mClock is put back only when there is a
            // parent to hold it.
            if (chronometer.getParent() != null) {
                ViewGroup parent = (ViewGroup) chronometer.getParent();
                int chronPosition = parent.indexOfChild(chronometer);
                parent.removeView(chronometer);
                parent.addView(mClock, chronPosition);
            }
            chronometer.stop();
            chronometer = null;
        }
    }

    private void configureInfoContent() {
        UserSettingsWrapper userSettingsWrapper = VpnApplication.getInstance().getUserSettingsWrapper();

        // Set NAT firewall section
        if (userSettingsWrapper.isSessionValid() && isAdded()) {
            String s = usWrapper.getNatFireWall()
                    ? getProtectedString(R.string.enabled)
                    : getProtectedString(R.string.disabled);
            mNatFirewall.setText(s);
        }
        setStateMachine();
        state.generalConfig();
    }

    private void setStateMachine() {
        // Only CONNECTED selects the connected rendering; every other connection state falls to
        // the not-connected one.
        switch (getBusinessLogic().getUserSession().getConnectionState()) {
            case CONNECTED:
                state = connected_state;
                break;
            default:
                state = disconnected_state;
        }
    }

    private class ConnectedState extends StateMachine {
        public void generalConfig() {

            if (isAdded()) {
                // The chronometer is built once and reused across repeated refreshes while
                // connected; it takes mClock's index so the card layout does not shift.
                if (chronometer == null) {
                    chronometer = new Chronometer(getActivity());
                    chronometer.setTextColor(getResources().getColor(R.color.card_text_connected));
                    chronometer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_info_value_text_size));
                    int targetPosition = clockHolder.indexOfChild(mClock);
                    clockHolder.removeView(mClock);
                    clockHolder.addView(chronometer, targetPosition);
                }
                Long connectionTs = getBusinessLogic().getUserSession().getLastConnectionTime();
                // Chronometer counts up from its base on the SystemClock.elapsedRealtime timeline.
                // For example, a base 90 000 ms before now displays 01:30.
                chronometer.setBase(connectionTs);
                chronometer.start();

                mLockImage.setImageResource(R.drawable.locked);
                mLockShield.setImageResource(R.drawable.nat_firewall_shield_connected);
                mClockImage.setImageResource(R.drawable.clock_connected);
                mIpLocation.setTextColor(getProtectedColor(R.color.card_text_connected));
                mNatFirewall.setTextColor(getProtectedColor(R.color.card_text_connected));
                mClockLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_connected));
                mIpAddressLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_connected));
                mIpAddressLabel.setText(getProtectedString(R.string.vypr_ip_address));
                mNatFireWallLabel.setTextColor(getProtectedColor(R.color.bottom_fragment_label_connected));

                seperator_one.setBackgroundColor(getProtectedColor(android.R.color.black));
                seperator_two.setBackgroundColor(getProtectedColor(android.R.color.black));
                seperator_three.setBackgroundColor(getProtectedColor(android.R.color.black));

                // Unlike the base rendering, this path does not check device network availability
                // before showing the IP.
                if (usWrapper.isExternalIpResolved()) {
                    mIpLocation.setText(usWrapper.getLastKnownExternalIp());
                } else {
                    mIpLocation.setText(getString(R.string.ip_resolving));
                }
            }
        }
    } //ConnectedState

    /**
     * It adds no behavior, so the disconnected rendering comes entirely from
     * StateMachine.generalConfig.
     */
    private class NotConnectedState extends StateMachine {
    } //NotConnectedState

    /**
     * Both parameters are ignored; the footer is rebuilt from the current session state through
     * configureInfoContent.
     */
    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state, boolean isNetworkConnected) {
        configureInfoContent();
    } //updateColorsForConnectionStatus(...)
}
