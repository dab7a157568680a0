/*
 * Kotlin (String) -> Unit callback that ignores its argument and asks the fragment to re-evaluate
 * the apply button, so every text change it is attached to refreshes that button.
 */
package com.rallerex.vyprvpn.app.ui.port;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PortTextChangeListener implements Function1<String, Unit> {
   public final PortFragment fragment;

   public PortTextChangeListener(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Unit invoke(String text) {
      try {
         this.fragment.refreshApplyButton();
         return Unit.INSTANCE;
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   // Rethrows any throwable without having to declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
