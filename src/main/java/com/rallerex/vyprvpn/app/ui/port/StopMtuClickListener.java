/*
 * Click handler for the optimizing dialog's stop action: it asks PortViewModel to stop MTU
 * optimization and then closes the MTU dialogs.
 */
package com.rallerex.vyprvpn.app.ui.port;

import android.view.View;

import app.util2.AppDialogs;

public final class StopMtuClickListener implements android.view.View.OnClickListener {
   public final PortFragment fragment;

   public StopMtuClickListener(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      PortViewModel viewModel = this.fragment.getViewModel();
      viewModel.stopMtuOptimization();
      AppDialogs.INSTANCE.getClass();
      AppDialogs.dismissMtuDialogs();
   }
}
