package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

/**
 * Wraps a Locked object, and getLocked returns null until one is set.
 */
public final class PartialAccount {

   @a
   @c("locked")
   public Locked locked;


   public final Locked getLocked() {
      return this.locked;
   }

   public final void setLocked(Locked locked) {
      this.locked = locked;
   }
}
