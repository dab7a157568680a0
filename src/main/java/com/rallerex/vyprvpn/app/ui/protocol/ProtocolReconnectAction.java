/*
 * Kotlin () -> Unit action for the reconnect modal that starts a coroutine in the fragment view's
 * lifecycle scope, where ProtocolModalEventHandler handles the stored event. The coroutine is
 * cancelled if the view is destroyed before it finishes, and invoke returns as soon as it has
 * launched it.
 */
package com.rallerex.vyprvpn.app.ui.protocol;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.rallerex.vyprvpn.app.common.modals.ModalHelper;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


public final class ProtocolReconnectAction implements Function0<Unit> {
   public final ProtocolFragment fragment;
   public final ModalHelper.ModalEvent event;

   public ProtocolReconnectAction(ProtocolFragment fragment, ModalHelper.ModalEvent event) {
      this.fragment = fragment;
      this.event = event;
   }

   @Override
   public final Unit invoke() {
      ProtocolFragment fragment = this.fragment;
      // getViewLifecycleOwner throws IllegalStateException if the fragment has no view when the
      // modal action runs.
      LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
      final ModalHelper.ModalEvent event = this.event;
      BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (scope, continuation) -> new ProtocolModalEventHandler(fragment, event).handle(continuation));
      return Unit.INSTANCE;
   }
}
