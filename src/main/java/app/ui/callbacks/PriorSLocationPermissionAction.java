package app.ui.callbacks;

import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentPriorS;

/**
 * `PriorSLocationPermissionAction` is a callback performed on a location permission fragment.
 */
public interface PriorSLocationPermissionAction {
  /**
   * @param owner The permission fragment on which to perform the action.
   */
  void handlePriorSPermission(LocationPermissionFragmentPriorS owner);
}
