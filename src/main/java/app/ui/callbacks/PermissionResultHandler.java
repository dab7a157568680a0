/*
 * Dispatches one activity result according to kind. Kind 0 reads the input as a map from
 * permission to granted flag and steers a location permission fragment. Any other kind ignores the
 * result's content and asks a plans fragment to recheck billing services.
 */
package app.ui.callbacks;

import android.Manifest;

import androidx.activity.result.ActivityResult;

import androidx.activity.result.ActivityResultCallback;
import com.rallerex.vyprvpn.app.common.logging.Logger;
import app.ext.FragmentExtensionsKt;
import com.rallerex.vyprvpn.app.ui.BaseFragment;
import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentAlongS;
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultHandler implements ActivityResultCallback {
  /**
   * Value 0 selects the location branch and every other value selects the plans branch. The
   * fragment passed in must match the kind, or the cast below throws.
   */
  public final int kind;
  public final BaseFragment fragment;

  public PermissionResultHandler(BaseFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onActivityResult(Object input) {
    switch (kind) {
      case 0 -> {
        LocationPermissionFragmentAlongS permissionFragment = (LocationPermissionFragmentAlongS) fragment;
        Map<String, Boolean> permissions = (Map<String, Boolean>) input;

        Intrinsics.checkNotNullParameter(permissions, "permissions");

        Logger.INSTANCE.debug("Granted location permissions [" + permissions + "]");
        // Only coarse location is consulted, and a missing key counts as denied.
        boolean granted = permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        if (granted) {
          // Ordinal 0 goes straight to main, while ordinal 1 first asks for background permission
          // through its rationale.
          switch (permissionFragment.getPermissionType().ordinal()) {
            case 0 -> FragmentExtensionsKt.navigateToMain(permissionFragment);
            case 1 -> permissionFragment.showBackgroundRationale();
            // Any permission type beyond the first two ordinals fails here.
            default -> throw new NoWhenBranchMatchedException();
          }
        } else {
          // After a denial, navigation happens only while the system would still show a rationale.
          // Otherwise the fragment stays where it is.
          if (permissionFragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            FragmentExtensionsKt.navigateToMain(permissionFragment);
          }
        }
      }
      default -> {
        PlansFragment plansFragment = (PlansFragment) fragment;
        ActivityResult it = (ActivityResult) input;

        Intrinsics.checkNotNullParameter(it, "it");
        plansFragment.checkBillingServices();
      }
    }
  }
}
