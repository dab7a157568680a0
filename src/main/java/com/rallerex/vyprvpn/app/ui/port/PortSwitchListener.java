package com.rallerex.vyprvpn.app.ui.port;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;

import databinding.PortViews;

/**
 * Counterpart of PortAutoModeListener. When checked, it clears portCheckBox, highlights
 * selectorLayout, marks portLayout unselected and enables the bordered layout.
 */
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
         // A false value is ignored, so the setChecked(false) below cannot cause a second round of
         // changes.
         if (z) {
            PortViews portViews = this.portViews;
            portViews.portCheckBox.setChecked(false);
            PortFragment.setPortBackground(portViews.selectorLayout, true);
            portViews.portLayout.setBackgroundResource(R.drawable.port_unselected);
            portViews.borderedLayout.setEnabled(true);
            qd.f_2.d(new PortFragment$refreshApplyButton$1(this.fragment, null));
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
