/*
 * Shows a modal for each modal event from ProtocolViewModel and then clears the event. Type
 * ordinal 0 shows the reconnect modal, with ProtocolReconnectAction and BindCurrentProtocolRef3 as
 * its handlers. Ordinal 15 shows the protocol-not-supported conflict modal with
 * BindCurrentProtocolRef1 in the last handler slot. Other types show nothing but are still
 * cleared.
 */
package com.rallerex.vyprvpn.app.ui.protocol;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;


public final class ProtocolModalObserver implements Observer {
   public final ProtocolFragment fragment;

   public ProtocolModalObserver(ProtocolFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object arg0) {
      ModalHelper.ModalEvent event = (ModalHelper.ModalEvent) arg0;
      // The setValue at the end delivers null back to this observer while it is active; returning
      // here before that reset stops the delivery from looping.
      if (event == null) return;

      switch (event.getType().ordinal()) {
         case 0:
            ProtocolFragment fragment = this.fragment;
            Context requireContext = fragment.requireContext();
            ModalHelper.INSTANCE.showTextModal(requireContext,
                    ModalHelper.MODAL.RECONNECT,
                    new ProtocolReconnectAction(
                            fragment,
                            event
                    ),
                    new BindCurrentProtocolRef3(fragment),
                    null
            );
            break;
         case 15:
            Context context = this.fragment.requireContext();
            ModalHelper.INSTANCE.showTextModal(
                    context,
                    ModalHelper.MODAL.PROTOCOL_CONFLICT_PROTOCOL_NOT_SUPPORTED,
                    null,
                    null,
                    new BindCurrentProtocolRef1(this.fragment)
            );
            break;
         default:
            break;
      }

      this.fragment.getViewModel().getModalEvents().setValue(null);
   }
}
