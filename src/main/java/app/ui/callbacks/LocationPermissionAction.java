package app.ui.callbacks;

import com.rallerex.vyprvpn.app.ui.permissions.LocationPermissionFragmentAlongS;

/**
 * `LocationPermissionAction` is a callback performed on a location permission fragment.
 */
public interface LocationPermissionAction {
  /**
   * @param owner The permission fragment on which to perform the action.
   */
  void handleLocationPermission(LocationPermissionFragmentAlongS owner);
}
