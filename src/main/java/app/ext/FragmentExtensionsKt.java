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

import ge.a_2;

import kotlin.jvm.internal.Intrinsics;

import s2.a0_2;
import s2.b0_2;
import s2.g0_2;
import s2.s_2;

public final class FragmentExtensionsKt {

    /**
     * Hides the keyboard for the focused view, then gives focus to focusView when the layout has
     * one. Does nothing when the fragment has no activity.
     */
    public static final void hideKeyboard(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Activity activity = fragment.getActivity();
        if (activity != null) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                AppDialogs.hideKeyboard(activity, currentFocus);
            }
            View viewById = activity.findViewById(R.id.focusView);
            if (viewById != null) {
                viewById.requestFocus();
            }
        }
    }


    /**
     * findNavController runs before the try, so its failure still propagates; only
     * IllegalArgumentException from the navigate call is passed to a_2.a.e.
     */
    public static final void navigateWithOptions(Fragment fragment, b0_2 navDirections, g0_2 navOptions) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(navDirections, "navDirections");
        s_2 findNavController = NavHostFragment.Companion.findNavController(fragment);
        try {
            findNavController.b(navDirections.b(), navDirections.a(), navOptions);
        } catch (IllegalArgumentException e) {
            a_2.a.e(e);
        }
    }

    public static final void openAppSettings(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        // Any RuntimeException, such as no activity handling the settings intent, is reported
        // rather than thrown. A detached fragment opens nothing.
        try {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (fragmentActivity != null) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", fragmentActivity.getPackageName(), null));
                fragmentActivity.startActivity(intent);
            }
        } catch (RuntimeException e) {
            a_2.a.e(e);
        }
    }

    /**
     * Goes back, or opens the customize or main screen when the controller cannot go back.
     */
    public static final void navigateToMain(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        try {
            // findNavController sits inside this try, so its IllegalStateException is caught here
            // as well.
            s_2 navController = NavHostFragment.Companion.findNavController(fragment);
            if (!navController.e()) {
                if (fragment instanceof FeatureFragment) {
                    navController.b(R.id.customizeFragment, null, null);
                } else {
                    navController.b(R.id.mainFragment, null, null);
                }
            }
        } catch (IllegalArgumentException e) {
            a_2.a.e(e);
        } catch (IllegalStateException e2) {
            a_2.a.e(e2);
        }
    }

    public static void navigate(Fragment fragment, b0_2 navDirections, g0_2 navOptions, int i) {
        // A set 2 bit in the mask marks the options argument as omitted, so null replaces it.
        if ((i & 2) != 0) {
            navOptions = null;
        }
        navigateWithOptions(fragment, navDirections, navOptions);
    }


    public static void navigateWithCurrentOptions(Fragment fragment, b0_2 navDirections) {
        Intrinsics.checkNotNullParameter(navDirections, "navDirections");
        a0_2 peek = NavHostFragment.Companion.findNavController(fragment).b.f();
        Integer valueOf = peek != null ? Integer.valueOf(peek.c.e) : null;
        // With a top back stack entry, its destination id becomes the third argument of the
        // options. An empty back stack passes null options.
        navigateWithOptions(fragment, navDirections, valueOf != null ? new g0_2(true, false, valueOf.intValue(), true, false, -1, -1, -1, -1) : null);
    }
}
