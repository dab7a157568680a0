/*
 * Activity-result callback that sends the held location permission fragment to the main screen
 * when a boolean result arrives, whether that result is true or false.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResultCallback;
import app.ext.FragmentExtensionsKt;
import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentAlongS;

import kotlin.jvm.internal.Intrinsics;

public final class LocationPermissionGrantedHandler implements ActivityResultCallback {
  public final LocationPermissionFragmentAlongS fragment;

  public LocationPermissionGrantedHandler(LocationPermissionFragmentAlongS fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onActivityResult(Object input) {
    // A non-Boolean result makes this cast throw ClassCastException.
    Boolean it = (Boolean) input;
    Intrinsics.checkNotNullParameter(it, "it");
    // Only a null result prevents navigation, because the check above throws first.
    FragmentExtensionsKt.navigateToMain(fragment);
  }
}
