/*
 * Carries the optional locked object of a partial account response; getLocked returns null when
 * the JSON has no locked key.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PartialAccount {

   @Expose
   @SerializedName("locked")
   public Locked locked;


   public final Locked getLocked() {
      return this.locked;
   }

   public final void setLocked(Locked locked) {
      this.locked = locked;
   }
}
