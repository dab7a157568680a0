package com.rallerex.vyprvpn.app.ui.port;

import fd.l_2;

import qc.k;

public final class PortTextChangeListener implements l_2 {
   public final PortFragment fragment;

   public PortTextChangeListener(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object text) {
      try {
         qd.f_2.d(new PortFragment$refreshApplyButton$1(this.fragment, null));
         // The edited text is not read. Any change only refreshes the apply button, and k.a is
         // returned as the result.
         return k.a;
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
