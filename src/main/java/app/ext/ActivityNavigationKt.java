package app.ext;

import android.app.Activity;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.rallerex.vyprvpn.app.R;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

/**
 * Short hand helper for navigating in activities.
 */
public final class ActivityNavigationKt {
    public static void navigate(Activity activity, NavDirections navDirections, NavOptions navOptions2, int i) {
        // A set 2 bit in the mask marks the options argument as omitted, so null replaces whatever
        // was passed.
        if ((i & 2) != 0) {
            navOptions2 = null;
        }

        Intrinsics.checkNotNullParameter(activity, "<this>");
        NavController navController = Navigation.findNavController(activity, R.id.navHostFragment);
        try {
            NavDestination peek = navController.getCurrentDestination();
            boolean z = true;
            // Skip navigating when the current destination already is the action's target
            if (peek == null || navDirections.getActionId() != peek.getId()) {
                z = false;
            }
            if (z) {
                return;
            }
            navController.navigate(navDirections.getActionId(), navDirections.getArguments(), navOptions2);
        } catch (IllegalArgumentException e) {
            // A failed navigation goes to Timber.e and is not rethrown, so callers get no signal
            // that nothing moved.
            Timber.e(e);
        }
    }
}
