/*
 * Handles the manual-port radio button being checked and mirrors PortAutoModeListener. It unchecks
 * the automatic button, marks the manual row as selected and the automatic row as unselected,
 * enables the port text field and re-evaluates the apply button. Events with z false are ignored.
 */
package com.rallerex.vyprvpn.app.ui.port;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;

import com.rallerex.vyprvpn.app.databinding.PortViews;

public final class PortSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
   public final PortFragment fragment;
   public final PortViews portViews;

   public PortSwitchListener(PortFragment fragment, PortViews portViews) {
      this.portViews = portViews;
      this.fragment = fragment;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean z) {
      try {
         if (z) {
            PortViews portViews = this.portViews;
            portViews.protocolConfigureAutomaticRadioButton.setChecked(false);
            this.fragment.setPortBackground(portViews.protocolConfigureManual, true);
            portViews.protocolConfigureAutomatic.setBackgroundResource(R.drawable.port_unselected);
            // Unlike the automatic case, the keyboard is not hidden here and the field's clickable
            // state is left as it was.
            portViews.primaryTextField.setEnabled(true);
            this.fragment.refreshApplyButton();
         }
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
