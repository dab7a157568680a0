/*
 * Wraps the cust_action string the server may send for a locked account; PartialAccount holds it
 * under its locked key.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Locked {

   @Expose
   @SerializedName("cust_action")
   public String customAction;


   public final String getCustomAction() {
      return this.customAction;
   }

   public final void setCustomAction(String customAction) {
      this.customAction = customAction;
   }
}
