/*
 * Fragment helpers for navigation and small UI chores. navigate and navigateWithCurrentOptions
 * both pass into navigateWithOptions, which finds the fragment's NavController and logs, rather
 * than rethrows, an IllegalArgumentException from the move. navigateWithCurrentOptions first
 * builds options that pop the current destination. hideKeyboard and openAppSettings act through
 * the fragment's activity and do nothing when the fragment has none.
 */
package app.ext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.FeatureFragment;
import app.util2.AppDialogs;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class FragmentExtensionsKt {

    public static final void hideKeyboard(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Activity activity = fragment.getActivity();
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                AppDialogs.hideKeyboard(activity, currentFocus);
            }
            // After the keyboard is hidden, focus moves to the activity's focusView when the
            // layout has one.
            View viewById = activity.findViewById(R.id.focusView);
            if (viewById != null) {
                viewById.requestFocus();
            }
        }
    }


    /**
     * findNavController runs before the try, so its failure still propagates; only
     * IllegalArgumentException from the navigate call is passed to Timber.e.
     */
    public static final void navigateWithOptions(Fragment fragment, NavDirections navDirections, NavOptions navOptions) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(navDirections, "navDirections");
        NavController findNavController = NavHostFragment.Companion.findNavController(fragment);
        try {
            findNavController.navigate(navDirections.getActionId(), navDirections.getArguments(), navOptions);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        }
    }

    public static final void openAppSettings(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        try {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (fragmentActivity != null) {
                Intent intent = new Intent();
                // The action plus a package: URI built from the activity's package name opens the
                // system app-details settings screen for this app.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", fragmentActivity.getPackageName(), null));
                fragmentActivity.startActivity(intent);
            }
        } catch (RuntimeException e) {
            // Failures such as ActivityNotFoundException, when no activity handles the intent, are
            // logged and not rethrown.
            Timber.e(e);
        }
    }

    /**
     * Goes back, or opens the customize or main screen when the controller cannot go back.
     */
    public static final void navigateToMain(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        try {
            NavController navController = NavHostFragment.Companion.findNavController(fragment);
            // popBackStack returns false when nothing could be popped, and only then is a fallback
            // destination opened.
            if (!navController.popBackStack()) {
                if (fragment instanceof FeatureFragment) {
                    navController.navigate(R.id.customizeFragment, null, null);
                } else {
                    navController.navigate(R.id.mainFragment, null, null);
                }
            }
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        } catch (IllegalStateException e2) {
            // findNavController throws IllegalStateException for a fragment outside a nav host;
            // that is logged here, as are navigate failures.
            Timber.e(e2);
        }
    }

    public static void navigate(Fragment fragment, NavDirections navDirections, NavOptions navOptions, int i) {
        // Bit 2 of i marks navOptions as defaulted, so the options passed in are replaced by null.
        // For example, i = 2 drops them and i = 0 keeps them.
        if ((i & 2) != 0) {
            navOptions = null;
        }
        navigateWithOptions(fragment, navDirections, navOptions);
    }


    public static void navigateWithCurrentOptions(Fragment fragment, NavDirections navDirections) {
        Intrinsics.checkNotNullParameter(navDirections, "navDirections");
        NavDestination peek = NavHostFragment.Companion.findNavController(fragment).getCurrentDestination();
        Integer valueOf = peek != null ? Integer.valueOf(peek.getId()) : null;
        // With a current destination, the options pop up to and including it and launch single
        // top, so the new screen replaces the current one instead of stacking on it; the false
        // third argument leaves saveState off. With no current destination, null options are
        // passed.
        navigateWithOptions(fragment, navDirections, valueOf != null ? new NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(valueOf.intValue(), true, false).build() : null);
    }
}
