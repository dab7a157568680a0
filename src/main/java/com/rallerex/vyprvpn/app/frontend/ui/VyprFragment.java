/*
 * Base fragment that repaints itself whenever the VPN connection state changes. It keeps a
 * receiver for CONNECTION_STATE_UPDATE that is added in onAttach, registered in onResume and
 * deregistered in onPause. Each repaint, whether from a broadcast or from resuming, reads the
 * session's connection state and the device's network availability and passes both to the
 * subclass's updateColorsForConnectionStatus. It also offers resource lookups that survive a null
 * activity and a helper that builds a replace transaction for a fragment container.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.BroadcastEventConstants;
import com.rallerex.vyprvpn.app.common.ReceiverHelper;
import com.rallerex.vyprvpn.app.common.util.NetworkConnectivity;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

/**
 * Defines common functionality for the app's fragments.
 *
 */
public abstract class VyprFragment extends Fragment {
    private static final String TAG = "VpnFragment";

    /**
     * Kept so getProtectedString and getProtectedColor still work when getActivity returns null.
     */
    private Context attachedContext;

    protected ReceiverHelper setupReceivers;

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getStateAndUpdate();
        }
    };

    protected void runOnUiThread(Runnable runnable) {
        VyprActivity currentScreen = VyprActivity.getCurrentScreen();
        currentScreen.runOnUiThread(runnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
        setupReceivers = new ReceiverHelper(activity);
        // Only added here; it starts receiving once onResume registers the helper's receivers.
        setupReceivers.addReceiver(BroadcastEventConstants.CONNECTION_STATE_UPDATE, stateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while paused are missed because receivers are deregistered, so the state
        // is read again right after registering.
        setupReceivers.registerReceivers();
        // refresh colors for the current connection state
        getStateAndUpdate();
    }

    @Override
    public void onPause() {
        setupReceivers.deregisterReceivers();
        super.onPause();
    }

    /**
     * Reads a string through the context kept from onAttach, so it can be
     * used where getActivity() may be null. Returns "" if never attached.
     */
    public String getProtectedString(int id) {
        return attachedContext != null ? attachedContext.getResources().getString(id) : "";
    }

    public int getProtectedColor(int id) {
        // Returns 0 when never attached, which as an ARGB color int is fully transparent.
        return attachedContext != null ? attachedContext.getResources().getColor(id) : 0;
    }

    /**
     * Get access to the business logic APIs.
     *
     * @return Return the BL APIs.
     */
    protected static BusinessLogic getBusinessLogic() {
        return VpnApplication.getInstance().getBusinessLogic();
    }

    /**
     * Get access to the user settings APIs.
     *
     * @return Return the user settings APIs.
     */
    protected static UserSettingsWrapper getUserSettingsWrapper() {
        return VpnApplication.getInstance().getUserSettingsWrapper();
    }

    /**
     * Get access to the database APIs.
     *
     * @return Return the database APIs.
     */
    protected static DatabaseWrapper getDatabaseWrapper() {
        return VpnApplication.getInstance().getDatabaseWrapper();
    }

    protected void getStateAndUpdate() {
        AppConstants.VpnConnectionState state = getBusinessLogic().getUserSession().getConnectionState();
        // Device network availability is checked separately from the VPN state, so a subclass can
        // tell "disconnected" from "no network".
        boolean connected = NetworkConnectivity.isNetworkAvailable(getActivity());
        updateColorsForConnectionStatus(state, connected);
    }


    /**
     * Subclasses apply colors here; it is called on every resume and on every connection-state
     * broadcast while resumed.
     */
    protected abstract void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state, boolean networkAvailable);

    /**
     * Builds, but never commits, a transaction that shows the given fragment class in the
     * container resourceId, reusing the caller's transaction when one is passed so several
     * replaces can be batched.
     */
    public static FragmentTransaction buildFragmentTransaction(Context context,
                                                               FragmentManager fragmentManager, FragmentTransaction fragmentTransaction, int resourceId,
                                                               Class<? extends Fragment> aFragment) {
        Fragment findFragmentById = fragmentManager.findFragmentById(resourceId);
        if ((findFragmentById != null) && aFragment.isInstance(findFragmentById)) {
            // Null means the container already shows an instance of that class, so the caller has
            // nothing to commit.
            return null;
        } else {
            /* Replacing fragment */
            Fragment newInstanceFragment = fragmentManager.findFragmentByTag(aFragment.getSimpleName());
            // A fragment of this class is looked up by its simple-name tag first, so an earlier
            // instance is reused instead of creating a second one.
            if (newInstanceFragment == null) {
                newInstanceFragment = Fragment.instantiate(context, aFragment.getName());
            }

            if (fragmentTransaction == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }

            // The same simple name is used as the tag, which lets the lookup above find this
            // instance next time; the caller must still commit.
            fragmentTransaction.replace(resourceId, newInstanceFragment, aFragment.getSimpleName());

            return fragmentTransaction;
        }
    }
}
