/*
 * Click handler that starts MTU optimization for the protocol held in the fragment's navigation
 * args. It then observes the global MTU test result with the fragment's callback for as long as
 * the fragment's view lives.
 */
package com.rallerex.vyprvpn.app.ui.port;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import navargs.PortArgs;

public final class StartMtuClickListener implements android.view.View.OnClickListener {
   public final PortFragment fragment;

   public StartMtuClickListener(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      PortFragment fragment = this.fragment;
      PortViewModel viewModel = fragment.getViewModel();
      PortArgs args = fragment.args;
      if (args != null) {
         int port = args.getProtocol();
         viewModel.startMtuOptimization(port);
         viewModel.getGlobalStateManager().getMtuTestResult().observe(fragment.getViewLifecycleOwner(), fragment.getCallback());
      } else {
         // A click before args is set throws here; the throw null that follows is never reached.
         Intrinsics.throwUninitializedPropertyAccessException("args");
         throw null;
      }
   }
}
