package com.rallerex.vyprvpn.app.ui.port;

import android.view.View;

import androidx.lifecycle.u_2;

import port.PortArgs;

public final class StartMtuClickListener implements android.view.View.OnClickListener {
   public final PortFragment fragment;

   public StartMtuClickListener(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      PortFragment fragment = this.fragment;
      PortViewModel viewModel = fragment.getPortViewModel();
      PortArgs args = fragment.args;
      // args must be set before any click. Without it the click always ends in a
      // NullPointerException from throw null.
      if (args != null) {
         int port = args.port;
         qd.f_2.b(
            u_2.b(viewModel), null, null, new PortViewModel$startMtuOptimization$1(viewModel, port, null), 3
         );
         // The result callback is registered only after a run has been launched. It is bound to
         // the view's lifecycle owner.
         viewModel.globalStateManager.mtuLiveData.f(fragment.getViewLifecycleOwner(), fragment.callback);
      } else {
         gd.h_2.j("args");
         throw null;
      }
   }
}
