/*
 * Observer bound to one fragment and an int kind that picks what each value does: either a
 * connection-state log plus a call on a ConnectionDetailsFragment, or a navigation step from a
 * LaunchFragment. For navigation, each LaunchState maps to one NavDirections, with arguments taken
 * from the fragment's own Bundle.
 */
package app.navigation;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.BaseFragment;
import com.rallerex.vyprvpn.app.ui.connectiondetails.ConnectionDetailsFragment;
import com.rallerex.vyprvpn.app.ui.launch.LaunchFragment;
import com.rallerex.vyprvpn.app.ui.launch.LaunchViewModel;

import app.ext.FragmentExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import app.component.ActionGlobalKillSwitchFragment;
import app.component.ActionGlobalMainFragment;
import app.component.ActionGlobalPlansFragment;

import nav.args.ActionLaunchFragmentToLoginFragment;

import com.rallerex.vyprvpn.app.common.states.ConnectionState;

import timber.log.Timber;

public final class LaunchNavigationObserver implements Observer {

    /**
     * The fragment must match kind, because onChanged casts it to ConnectionDetailsFragment for 0
     * and to LaunchFragment otherwise; a mismatch throws ClassCastException.
     */
    public final int kind;
    public final BaseFragment fragment;


    public LaunchNavigationObserver(BaseFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    // Kind 0 observes the connection state of a ConnectionDetailsFragment; any other kind drives the launch navigation.
    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                Object[] args = new Object[1];
                // The cast lets null through, so this check is what rejects a null state before
                // logging.
                Intrinsics.checkNotNullParameter((ConnectionState) value, "it");
                args[0] = (ConnectionState) value;
                // The state reaches only the log; handleConnectionState is called without it.
                Timber.d("Received connection state: %s", args);
                ((ConnectionDetailsFragment) fragment).handleConnectionState();
                break;
            default:
                LaunchViewModel.LaunchState nextScreen = (LaunchViewModel.LaunchState) value;
                Intrinsics.checkNotNullParameter(nextScreen, "nextScreen");
                LaunchFragment fragment = (LaunchFragment) this.fragment;
                Bundle arguments = fragment.getArguments();
                // A fragment with no arguments gets an empty Bundle, so both defaults below apply.
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.setClassLoader(LaunchFragment.class.getClassLoader());
                // Missing keys fall back to -1 and 4: with an empty Bundle and the Plans state,
                // the action becomes ActionGlobalPlansFragment(4).
                int nextDestination = arguments.containsKey("nextDestination") ? arguments.getInt("nextDestination") : -1;
                int destinationAfterLogin = arguments.containsKey("destination_after_login") ? arguments.getInt("destination_after_login") : 4;
                NavDirections action;

                // States are matched by equality with their singleton instances; any other
                // LaunchState throws NoWhenBranchMatchedException, so navigation is skipped.
                if (nextScreen.equals(LaunchViewModel.LaunchState.FeatureDetails.INSTANCE)) {
                    action = new ActionOnlyNavDirections(R.id.action_global_featureDetailsFragment);
                } else if (nextScreen.equals(LaunchViewModel.LaunchState.ForceUpdate.INSTANCE)) {
                    action = new ActionOnlyNavDirections(R.id.action_launchFragment_to_forceUpdateFragment);
                } else if (nextScreen.equals(LaunchViewModel.LaunchState.Plans.INSTANCE)) {
                    action = new ActionGlobalPlansFragment(destinationAfterLogin);
                } else if (nextScreen.equals(LaunchViewModel.LaunchState.SignIn.INSTANCE)) {
                    action = new ActionLaunchFragmentToLoginFragment(destinationAfterLogin);
                } else if (nextScreen.equals(LaunchViewModel.LaunchState.Main.INSTANCE)) {
                    // For Main, nextDestination 1 goes to the kill switch action with 0 and 2 goes
                    // to the public wifi graph. Any other value, including the default -1, goes to
                    // ActionGlobalMainFragment(false).
                    if (nextDestination != 1) {
                        if (nextDestination != 2) {
                            action = new ActionGlobalMainFragment(false);
                        } else {
                            action = new ActionOnlyNavDirections(R.id.action_launchFragment_to_public_wifi_graph);
                        }
                    } else {
                        action = new ActionGlobalKillSwitchFragment(0);
                    }
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                // The local LaunchFragment shadows the field, so navigation starts from the cast
                // reference.
                FragmentExtensionsKt.navigateWithCurrentOptions(fragment, action);
                break;

        }
    }
}
