package com.rallerex.vyprvpn.app.ui.protocol;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.u_2;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;

import qc.k;

import qd.f_2;

/**
 * Action run from the reconnect modal. The event is kept so it can be passed to the launched
 * block.
 */
public final class ProtocolReconnectAction implements fd.a_2 {
   public final ProtocolFragment fragment;
   public final ModalHelper.ModalEvent event;

   public ProtocolReconnectAction(ProtocolFragment fragment, ModalHelper.ModalEvent event) {
      this.fragment = fragment;
      this.event = event;
   }

   @Override
   public final Object invoke() {
      ProtocolFragment fragment = this.fragment;
      LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
      // Launched in a scope taken from the view lifecycle owner, unlike the view model actions
      // that use appCoroutineScope.
      f_2.b(u_2.a(viewLifecycleOwner), null, null, new ProtocolFragment$subscribe$1$2$1(fragment, this.event, null), 3);
      return k.a;
   }
}
