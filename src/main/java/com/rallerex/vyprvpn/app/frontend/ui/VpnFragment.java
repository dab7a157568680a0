/*
 * Base fragment for the app's screens. It provides a helper that swaps the fragment in a container
 * only when its type changes, plus shortcuts that send UI events and UI-thread work through
 * VpnActivity.
 */
package com.rallerex.vyprvpn.app.frontend.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallerex.vyprvpn.app.common.AppConstants;

public abstract class VpnFragment extends Fragment {
    private static final String TAG = VpnFragment.class.getSimpleName();

    public static FragmentTransaction buildFragmentTransaction(Context context, FragmentManager fragmentManager,
                                                               FragmentTransaction fragmentTransaction,
                                                               int fragmentContainerId,
                                                               Class<? extends Fragment> targetFragment) {
        // Returns null when the container already holds an instance of the target class, so
        // callers must check before committing.
        Fragment currentFragment = fragmentManager.findFragmentById(fragmentContainerId);
        // if current fragment has the same type nothing should be done
        if ((currentFragment == null) || !targetFragment.isInstance(currentFragment)) {
            // Fragments are tagged with their class simple name, so an existing one is reused
            // before a new one is instantiated.
            Fragment nextFragment = fragmentManager.findFragmentByTag(targetFragment.getSimpleName());
            if (nextFragment == null) {
                nextFragment = Fragment.instantiate(context, targetFragment.getName());
            }
            // A caller can pass its own transaction to batch this replace with other operations;
            // none is committed here.
            if (fragmentTransaction == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
            }
            fragmentTransaction.replace(fragmentContainerId, nextFragment, targetFragment.getSimpleName());
            return fragmentTransaction;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /** The connection buttons' events go through the screens' dispatcher. */
    protected static void dispatchUiEvent(AppConstants.UiEventType event, Object payload) {
        VpnActivity.dispatchUiEvent(event, payload);
    }

    protected void runOnUiThread(Runnable runnable) {
        // Uses VpnActivity's stored screen, not getActivity().
        VpnActivity.getCurrentScreen().runOnUiThread(runnable);
    }
}
