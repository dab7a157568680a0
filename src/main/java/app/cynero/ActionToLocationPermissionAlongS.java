/*
 * Navigation action whose only argument is fixed: getArguments always stores
 * LocationPermissionType.BACKGROUND under the key "type", and getActionId gives the action that
 * navigation follows. The class has no fields, so any two instances compare equal and share one
 * hash code, just like a generated directions object whose argument never varies.
 */
package app.cynero;

import android.os.Bundle;
import android.os.Parcelable;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

import java.io.Serializable;

import androidx.navigation.NavDirections;

public final class ActionToLocationPermissionAlongS implements NavDirections {

	@Override
	public final Bundle getArguments() {
		final Bundle bundle = new Bundle();
		final LocationPermissionType type = LocationPermissionType.BACKGROUND;
		// Parcelable is checked first, so a type that implements both interfaces is stored as a
		// Parcelable. An enum always passes the Serializable check, so the exception is raised
		// only for a type that implements neither.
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
		return R.id.action_cyneRoFragment_to_locationPermissionFragmentAlongS;
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActionToLocationPermissionAlongS)) {
			return false;
		}
		final LocationPermissionType type = LocationPermissionType.FOREGROUND;
		return true;
	}

	@Override
	public final int hashCode() {
		return LocationPermissionType.BACKGROUND.hashCode();
	}

	@Override
	public final String toString() {
		return "ActionCyneRoFragmentToLocationPermissionFragmentAlongS(type=" + LocationPermissionType.BACKGROUND + ')';
	}
}
