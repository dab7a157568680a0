/*
 * Abstracts a billing-services check. One call reports availability, and the other two act on the
 * error code it reports.
 */
package com.rallerex.vyprvpn.billing.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface BillingServicesValidator {

    BillingServicesAvailability checkBillingServicesAvailability();

    Intent getErrorResolutionIntent(Context context, int errorCode);

    void showErrorDialogFragment(Activity activity, int errorCode, int requestCode);
}
