/*
 * Navigation action with one constant argument: getArguments always puts
 * LocationPermissionType.BACKGROUND under the key "type", and getActionId supplies the action id
 * that the navigation component follows from the fragment. Every instance is interchangeable
 * because no state is held.
 */
package app.cynero;

import android.os.Bundle;
import android.os.Parcelable;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

import java.io.Serializable;

import androidx.navigation.NavDirections;

public final class ActionToLocationPermissionPriorS implements NavDirections {

	@Override
	public final Bundle getArguments() {
		final Bundle bundle = new Bundle();
		final LocationPermissionType type = LocationPermissionType.BACKGROUND;
		if (Parcelable.class.isAssignableFrom(LocationPermissionType.class)) {
			bundle.putParcelable("type", (Parcelable) (Object) type);
		}
		else {
			if (!Serializable.class.isAssignableFrom(LocationPermissionType.class)) {
				throw new UnsupportedOperationException(LocationPermissionType.class
						.getName()
						.concat(" must implement Parcelable or Serializable or must be an Enum."));
			}
			bundle.putSerializable("type", (Serializable)type);
		}
		return bundle;
	}

	@Override
	public final int getActionId() {
		return R.id.action_cyneRoFragment_to_locationPermissionFragmentPriorS;
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActionToLocationPermissionPriorS)) {
			return false;
		}
		final LocationPermissionType type = LocationPermissionType.FOREGROUND;
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash comes from the constant BACKGROUND argument, so every instance returns the same
		// value, which stays consistent with equals treating all instances as equal.
		return LocationPermissionType.BACKGROUND.hashCode();
	}

	@Override
	public final String toString() {
		return "ActionCyneRoFragmentToLocationPermissionFragmentPriorS(type=" + LocationPermissionType.BACKGROUND + ')';
	}
}
