/*
 * Navigation action with id action_cyneRoFragment_to_locationPermissionFragmentAlongS. Its only
 * argument is a type field hard-wired to FOREGROUND and packed into the arguments Bundle under
 * "type".
 */
package app.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

import java.io.Serializable;

import androidx.navigation.NavDirections;

public final class ActionCyneRoFragmentToLocationPermissionFragmentAlongS implements NavDirections {
  private final LocationPermissionType type = LocationPermissionType.FOREGROUND;

  @Override
  public int getActionId() {
    return R.id.action_cyneRoFragment_to_locationPermissionFragmentAlongS;
  }

  @Override
  public Bundle getArguments() {
    Bundle __outBundle = new Bundle();
    if (Parcelable.class.isAssignableFrom(LocationPermissionType.class)) {
      // The storage form is picked at run time from LocationPermissionType's interfaces,
      // Parcelable first and then Serializable. A Java enum always implements Serializable, so an
      // enum that is not Parcelable takes the second branch.
      __outBundle.putParcelable("type", (Parcelable) (Object) this.type);
    } else if (Serializable.class.isAssignableFrom(LocationPermissionType.class)) {
      __outBundle.putSerializable("type", (Serializable) this.type);
    } else {
      throw new UnsupportedOperationException(LocationPermissionType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    }
    return __outBundle;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionCyneRoFragmentToLocationPermissionFragmentAlongS that = (ActionCyneRoFragmentToLocationPermissionFragmentAlongS) object;
    // Reference comparison is enough for the single FOREGROUND constant, and since no instance can
    // hold another value, any two instances are equal.
    if (type != that.type) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return type.hashCode();
  }

  @Override
  public String toString() {
    return "ActionCyneRoFragmentToLocationPermissionFragmentAlongS(" + "type=" + type + ")";
  }
}
