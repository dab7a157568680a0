package com.rallerex.vyprvpn.app.ui.protocol;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.patterns.ProtocolRadioButton;

import gd.h_2;

import io.sentry.android.replay.capture.e_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.CoroutineContext;

import qd.c0_2;
import qd.f_2;
import qd.o0_2;
import qd.z_2;

/**
 * Makes the ProtocolRadioButtons single choice. While the fragment is resumed, it also sends the
 * chosen protocol to the view model.
 */
public final class ProtocolCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
   public final List<ProtocolRadioButton> radioButtons;
   public final ProtocolFragment fragment;
   public final ProtocolRadioButton selectedButton;

   public ProtocolCheckedListener(List<ProtocolRadioButton> radioButtons, ProtocolFragment fragment, ProtocolRadioButton selectedButton) {
      this.radioButtons = radioButtons;
      this.fragment = fragment;
      this.selectedButton = selectedButton;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean z) {
      // Only a button being checked acts. Unchecking the others below fires this listener with
      // false, which does nothing.
      if (z) {
         Collection collection = new ArrayList();
         Iterator iterator = this.radioButtons.iterator();

         while (iterator.hasNext()) {
            Object element = iterator.next();
            // Every button except selectedButton is unchecked, so at most one stays checked.
            if (!h_2.a((ProtocolRadioButton)element, this.selectedButton)) {
               collection.add(element);
            }
         }

         Iterator iterator2 = collection.iterator();

         while (iterator2.hasNext()) {
            ((ProtocolRadioButton)iterator2.next()).setChecked(false);
         }

         ProtocolFragment fragment = this.fragment;
         // Only a resumed fragment sends a change. Checks made at other times update the buttons
         // and nothing else.
         if (fragment.isResumed()) {
            e_2 binding = fragment.binding;
            h_2.b(binding);
            int protocol;
            // Button a maps to protocol 1 and button c to 5. Anything else, including no button
            // checked, falls back to 2.
            if (((ProtocolRadioButton) binding.a).binding.radioButton.isChecked()) {
               protocol = 1;
            } else {
               e_2 binding2 = fragment.binding;
               h_2.b(binding2);
               if (((ProtocolRadioButton) binding2.c).binding.radioButton.isChecked()) {
                  protocol = 5;
               } else {
                  protocol = 2;
               }
            }

            ProtocolViewModel viewModel = fragment.getViewModel();
            c0_2 appCoroutineScope = viewModel.appCoroutineScope;
            xd.b_2 scheduler = o0_2.a;
            xd.a_2 dispatcher = xd.a_2.d;
            z_2 baseErrorHandler = viewModel.baseErrorHandler;
            // Launched on appCoroutineScope, with baseErrorHandler added to the dispatcher
            // context.
            f_2.b(appCoroutineScope, CoroutineContext.Element.DefaultImpls.plus(dispatcher, baseErrorHandler), null, new ProtocolViewModel$changeProtocol$1(viewModel, protocol, null), 2);
         }
      }
   }
}
