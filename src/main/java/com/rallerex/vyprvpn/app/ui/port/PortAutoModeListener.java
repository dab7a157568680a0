/*
 * Handles the automatic-port radio button being checked. It hides the soft keyboard, unchecks the
 * manual button, marks the automatic row as selected and the manual row as unselected, disables
 * the port text field and re-evaluates the apply button. Events with z false are ignored.
 */
package com.rallerex.vyprvpn.app.ui.port;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import com.rallerex.vyprvpn.app.databinding.PortViews;

import app.util2.AppDialogs;

public final class PortAutoModeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
   public final PortFragment fragment;
   public final PortViews portViews;

   public PortAutoModeListener(PortFragment fragment, PortViews portViews) {
      this.fragment = fragment;
      this.portViews = portViews;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean z) {
      try {
         if (z) {
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            PortFragment fragment = this.fragment;
            Activity activity = fragment.getActivity();
            appDialogs.getClass();
            // The keyboard is hidden only when the fragment is still attached and some view in the
            // activity holds focus.
            if (activity != null) {
               View currentFocus = activity.getCurrentFocus();
               if (currentFocus != null) {
                  AppDialogs.hideKeyboard(activity, currentFocus);
               }
            }
            PortViews portViews = this.portViews;
            CompoundButton button2 = portViews.protocolConfigureManualRadioButton;
            BorderedTextInput borderedLinearLayout = portViews.primaryTextField;
            button2.setChecked(false);
            fragment.setPortBackground(portViews.protocolConfigureAutomatic, true);
            portViews.protocolConfigureManual.setBackgroundResource(R.drawable.port_unselected);
            // The field is disabled for typing but stays clickable, so taps on it still reach any
            // click listener set on it.
            borderedLinearLayout.setEnabled(false);
            borderedLinearLayout.setClickable(true);
            fragment.refreshApplyButton();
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
