/*
 * Keeps a group of protocol radio buttons mutually exclusive and reports the choice to
 * ProtocolViewModel. When a button is checked, every button in radioButtons that is not equal to
 * selectedButton is unchecked. If the fragment is resumed, the checked state of the Chameleon and
 * WireGuard buttons is turned into a protocol number and passed to changeProtocol.
 */
package com.rallerex.vyprvpn.app.ui.protocol;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.patterns.ProtocolRadioButton;

import com.rallerex.vyprvpn.app.databinding.FragmentProtocolBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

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
      if (z) {
         // The other buttons are gathered into a new list first and unchecked afterwards; if
         // selectedButton is not in radioButtons, every button is unchecked.
         Collection collection = new ArrayList();
         Iterator iterator = this.radioButtons.iterator();

         while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!Intrinsics.areEqual((ProtocolRadioButton)element, this.selectedButton)) {
               collection.add(element);
            }
         }

         Iterator iterator2 = collection.iterator();

         while (iterator2.hasNext()) {
            ((ProtocolRadioButton)iterator2.next()).setChecked(false);
         }

         ProtocolFragment fragment = this.fragment;
         // While the fragment is not resumed, only the buttons change and the view model is not
         // told, so checks made before resume do not change the protocol.
         if (fragment.isResumed()) {
            FragmentProtocolBinding binding = fragment.getBinding2();
            Intrinsics.checkNotNull(binding);
            int protocol;
            // The Chameleon button maps to protocol 1 and WireGuard to 5. Anything else,
            // including no button checked, falls back to 2.
            if (binding.chameleon.binding.radioButton.isChecked()) {
               // Example: Chameleon checked gives 1 even if WireGuard is also checked, because
               // Chameleon is tested first.
               protocol = 1;
            } else {
               FragmentProtocolBinding binding2 = fragment.getBinding2();
               Intrinsics.checkNotNull(binding2);
               if (binding2.wireguard.binding.radioButton.isChecked()) {
                  protocol = 5;
               } else {
                  protocol = 2;
               }
            }

            ProtocolViewModel viewModel = fragment.getViewModel();
            viewModel.changeProtocol(protocol);
         }
      }
   }
}
