package app.ext;

import android.app.Activity;

import ge.a_2;

import kotlin.jvm.internal.Intrinsics;

import s2.a0_2;
import s2.b0_2;
import s2.g0_2;
import s2.j0_2;
import s2.s_2;

/**
 * Short hand helper for navigating in activities.
 */
public final class ActivityNavigationKt {
    public static void navigate(Activity activity, b0_2 navDirections, g0_2 navOptions2, int i) {
        // A set 2 bit in the mask marks the options argument as omitted, so null replaces whatever
        // was passed.
        if ((i & 2) != 0) {
            navOptions2 = null;
        }

        Intrinsics.checkNotNullParameter(activity, "<this>");
        s_2 navController = j0_2.a(activity);
        try {
            a0_2 peek = navController.b.f();
            boolean z = true;
            // Skip navigating when the current destination already is the action's target
            if (peek == null || navDirections.b() != peek.c.e) {
                z = false;
            }
            if (z) {
                return;
            }
            navController.b(navDirections.b(), navDirections.a(), navOptions2);
        } catch (IllegalArgumentException e) {
            // A failed navigation goes to a_2.a.e and is not rethrown, so callers get no signal
            // that nothing moved.
            a_2.a.e(e);
        }
    }
}
