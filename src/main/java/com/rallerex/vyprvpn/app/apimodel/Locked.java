package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

/**
 * Held as the locked field of PartialAccount.
 */
public final class Locked {

   @a
   @c("cust_action")
   public String customAction;


   public final String getCustomAction() {
      return this.customAction;
   }

   public final void setCustomAction(String customAction) {
      this.customAction = customAction;
   }
}
