/*
 * Hosts the main connection screen: onCreateView inflates the layout, wires the connect button's
 * listeners to logging, the business logic connect and disconnect calls or the server select
 * activity, and fills a pager with child fragments. The inflated layout decides whether the
 * lightboard is a pager page or sits in its own container. The pages are rebuilt on each resume
 * and user session update, and connection state changes reach updateColorsForConnectionStatus
 * through UpdatedFragment.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.frontend.ui.VpnFragment;
import com.rallerex.vyprvpn.app.frontend.ui.activities.ServerSelectActivity;
import com.rallerex.vyprvpn.app.frontend.ui.custom.connectbutton.ConnectButton;
import com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager.PagerContainer;
import com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager.VPFragmentAdapter;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.app.service.log.LogHelper;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.util.ArrayList;
import java.util.List;

public class ConnectionFragment extends UpdatedFragment {

    /**
     * Passed to the pager container; the adapter never holds more than three pages, so this limit
     * is above the page count.
     */
    private final static int OFFSCREEN_PAGE_LIMIT = 6;
    ConnectButton connectButton;
    private ViewGroup layout;
    private SamplePagerAdapter mAdapter;
    private PagerContainer mPagerContainer;
    /**
     * Starts true and is set to false in onCreateView only when the layout has a lightboard
     * container; it decides whether the lightboard is a pager page.
     */
    private boolean mVerticalLayout = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, layoutInWhichIsIncluded, false);

        layout = (ViewGroup) view.findViewById(R.id.main_layout);

        mAdapter = new SamplePagerAdapter(getChildFragmentManager());
        // Runs while mVerticalLayout still holds its initial true, so the first page list includes
        // the lightboard; onResume rebuilds the list once the flag is final.
        reconfigureCreateAccountVisibility();

        mPagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        mPagerContainer.setAdapter(mAdapter);
        mPagerContainer.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        FragmentManager fm = getChildFragmentManager();
        // Starts null and is threaded through each buildFragmentTransaction call, then committed
        // once at the end if one was produced.
        FragmentTransaction fmTransaction = null;

        connectButton = (ConnectButton) view.findViewById(R.id.connection_connect_button);
        connectButton.setConnectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged label depends on whether the fastest server setting is on.
                LogHelper.getInstance(getActivity()).logAction("connect",
                    UserSettingsWrapper.getInstance(getActivity()).getFastestServerSelected() ?
                        "fastest server" :
                        "connect button");
                BusinessLogic.getInstance().businessLogicUi
                    .connect(AppConstants.ConnectType.UI_IN_APP);
            }
        });
        connectButton.setDisconnectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.getInstance(getActivity()).logAction("disconnect",
                    "disconnect button");
                BusinessLogic.getInstance().businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
            }
        });
        connectButton.setLocationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch the server select activity
                Intent intent = new Intent(getActivity(), ServerSelectActivity.class);
                startActivity(intent);
            }
        });
        // Cancelling a connection attempt logs and disconnects exactly like the disconnect
        // listener.
        connectButton.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.getInstance(getActivity()).logAction("disconnect",
                    "disconnect button");
                BusinessLogic.getInstance().businessLogicUi.disconnect(AppConstants.ConnectType.UI_IN_APP);
            }
        });

        fmTransaction = VpnFragment.buildFragmentTransaction(getActivity(), fm, fmTransaction,
            R.id.page_skeleton_footer, BottomInfoFragment.class);

        // A layout that contains this container gets the lightboard as a fixed child fragment
        // instead of a pager page.
        if (view.findViewById(R.id.lightboard_container) != null) {
            mVerticalLayout = false;
            fmTransaction = VpnFragment.buildFragmentTransaction(getActivity(), fm, fmTransaction,
                R.id.lightboard_container, LightboardFragment.class);
        }
        if (fmTransaction != null) {
            fmTransaction.commit();
        }
        return view;
    }

    /**
     * Called from UpdatedFragment's receiver; rebuilds the pages and refreshes the server shown on
     * the button.
     */
    @Override
    public void UserSessionUpdate() {
        reconfigureCreateAccountVisibility();
        connectButton.updateServer(getActivity());
    }

    /**
     * Throws away the old page list and adds fresh fragment instances: lightboard (only when
     * vertical), speed graph, then connection log, so a vertical layout has three pages and the
     * other layout two.
     */
    private void reconfigureCreateAccountVisibility() {
        mAdapter.clear();
        if (mVerticalLayout) {
            mAdapter.addFragment(new LightboardFragment());
        }
        mAdapter.addFragment(new SpeedGraphFragment());
        mAdapter.addFragment(new ConnectionLogFragment());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already registered the receivers and applied the current connection
        // state; this then rebuilds the pages with the final layout flag.
        reconfigureCreateAccountVisibility();
    }

    /**
     * Called through getStateAndUpdate with the state from UserSession; only CONNECTED gets the
     * connected background, every other state uses the screen background color, which is 0 when no
     * context is attached.
     */
    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState connectedState) {
        connectButton.updateToState();
        connectButton.updateServer(getActivity());
        if (connectedState == AppConstants.VpnConnectionState.CONNECTED) {
            SystemLogEvent.v("color debug", "setting connected color");
            layout.setBackgroundColor(0xff232525);
        } else {
            SystemLogEvent.v("color debug", "setting disconnected color");
            layout.setBackgroundColor(getProtectedColor(R.color.screen_bg_color));
        }
    }

    /**
     * Serves pages from a plain list that reconfigureCreateAccountVisibility fills; getItem needs
     * a position below getCount.
     */
    public class SamplePagerAdapter extends VPFragmentAdapter {

        List<Fragment> fragments = new ArrayList<>();

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fr) {
            fragments.add(fr);
        }

        public void clear() {
            fragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
