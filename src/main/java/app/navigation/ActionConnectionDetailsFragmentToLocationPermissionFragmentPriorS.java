/*
 * Navigation action whose id is
 * action_connectionDetailsFragment_to_locationPermissionFragmentPriorS and whose only argument,
 * type, is always FOREGROUND. getArguments writes it under the key "type", and equals, hashCode
 * and toString all rest on that one field.
 */
package app.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

import java.io.Serializable;

import androidx.navigation.NavDirections;

public final class ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS implements NavDirections {
  /**
   * No constructor sets this field, so all instances hold FOREGROUND, compare equal and share one
   * hash code.
   */
  private final LocationPermissionType type = LocationPermissionType.FOREGROUND;

  @Override
  public int getActionId() {
    return R.id.action_connectionDetailsFragment_to_locationPermissionFragmentPriorS;
  }

  @Override
  public Bundle getArguments() {
    Bundle __outBundle = new Bundle();
    // Parcelable is tested before Serializable, so a type that is both is stored as Parcelable;
    // the exception is reached only when it is neither.
    if (Parcelable.class.isAssignableFrom(LocationPermissionType.class)) {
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
    ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS that = (ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS) object;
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
    return "ActionConnectionDetailsFragmentToLocationPermissionFragmentPriorS(" + "type=" + type + ")";
  }
}
