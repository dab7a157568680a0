/*
 * Stand-in for Google Play services on the device (there is none here, so the served
 * GoogleApiAvailability answers SERVICE_MISSING): the services are installed and up to date, as
 * on a device with the Play Store (the billing stand-in, ShadowBillingClient, goes with it).
 */
package stubs.billing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
