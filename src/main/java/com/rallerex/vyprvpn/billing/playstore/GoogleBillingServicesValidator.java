/*
 * Checks whether Google Play services is usable through the context given at construction. It maps
 * the status code to one of the three BillingServicesAvailability variants. Any failure the user
 * cannot resolve becomes a CriticalError whose id embeds the code, so code 9 gives "Billing
 * critical error (code 9)". The other two methods pass a caller-supplied error code straight to
 * GoogleApiAvailability to get a resolution intent or show a dialog.
 */
package com.rallerex.vyprvpn.billing.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.billing.core.BillingManager;
import com.rallerex.vyprvpn.billing.core.BillingServicesAvailability;
import com.rallerex.vyprvpn.billing.core.BillingServicesValidator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleBillingServicesValidator implements BillingServicesValidator {
    /**
     * Only checkBillingServicesAvailability reads this; the other two methods use the context or
     * activity passed to them.
     */
    private final Context context;

    public GoogleBillingServicesValidator(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
    }

    public Intent getErrorResolutionIntent(Context context, int errorCode) {
        Intrinsics.checkNotNullParameter(context, "context");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Intrinsics.checkNotNullExpressionValue(googleApiAvailability, "getInstance(...)");
        // The tracking tag is passed as null, and the library can return a null intent for a code
        // that has no resolution.
        return googleApiAvailability.getErrorResolutionIntent(context, errorCode, (String) null);
    }

    public BillingServicesAvailability checkBillingServicesAvailability() {
        // Get google play service helper instance
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Intrinsics.checkNotNullExpressionValue(googleApiAvailability, "getInstance(...)");

        // Check for google play services
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Success returns the shared singleton without allocating anything.
        if (resultCode==ConnectionResult.SUCCESS) return BillingServicesAvailability.Available.INSTANCE;

        // Is error resolvable by user?
        if (googleApiAvailability.isUserResolvableError(resultCode)) {

            // Only a required Google Play services update gets an error id
            String errorId = (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) ? BillingManager.ERROR_GOOGLE_PLAY_UPDATE_REQUIRED : null;
            // For any other resolvable code the id is null, so the raw resultCode carried here is
            // what distinguishes one case from another, and it is what can be handed back to
            // getErrorResolutionIntent or showErrorDialogFragment.
            return new BillingServicesAvailability.UserResolvableError(errorId, resultCode);
        }

        // Critical error
        return new BillingServicesAvailability.CriticalError("Billing critical error (code " + resultCode + ")");
    }

    public void showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        Intrinsics.checkNotNullExpressionValue(googleApiAvailability, "getInstance(...)");
        // The dialog's resolution reports back to the activity under requestCode.
        googleApiAvailability.showErrorDialogFragment(activity, errorCode, requestCode);
    }
}
