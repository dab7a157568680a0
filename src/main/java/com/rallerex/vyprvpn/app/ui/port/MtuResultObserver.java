/*
 * Reacts to each MTU test result delivered to it and drives the optimizing dialog and the result
 * messages. Status ordinal 2 opens the optimizing dialog, whose stop action runs
 * StopMtuClickListener. Ordinal 0 with a non-empty string closes the dialogs, shows the success
 * message and clears the stored MTU in PortViewModel. Ordinal 0 with empty or null data, and any
 * other ordinal, closes the dialogs and shows the failure message. Any throwable is rethrown
 * unchanged through rethrow.
 */
package com.rallerex.vyprvpn.app.ui.port;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.ui.BaseFragment;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;

import timber.log.Timber;

import app.util2.AppDialogs;

public final class MtuResultObserver implements Observer {
   public final PortFragment fragment;

   public MtuResultObserver(PortFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object obj) {
      try {
         int ordinal;
         Resource result = (Resource) obj;
         Object data = result.data;
         ordinal = result.status.ordinal();
         PortFragment fragment = this.fragment;
         // Ordinal 0 is the branch logged as SUCCESS, ordinal 2 is the in-progress case, and every
         // other ordinal is handled as an error.
         if (ordinal != 0) {
            if (ordinal != 2) {
               Timber.d("In onMtuFailure from mtuLiveData.ERROR");
               AppDialogs appDialogs = AppDialogs.INSTANCE;
               appDialogs.getClass();
               AppDialogs.dismissMtuDialogs();
               NotificationDuration duration = NotificationDuration.LENGTH_SHORT;
               BaseFragment.showMessage(fragment, R.string.mtu_dialog_fail, 2);
            } else {
               FragmentActivity activity = fragment.getActivity();
               // No dialog is shown once the fragment is detached, because getActivity then
               // returns null.
               if (activity != null) {
                  AppDialogs appDialogs = AppDialogs.INSTANCE;
                  StopMtuClickListener stopMtuClickListener = new StopMtuClickListener(
                     fragment
                  );
                  Integer content = R.string.optimizing_mtu_content;
                  appDialogs.getClass();
                  AppDialogs.showMtuDialog(
                     activity, R.string.optimizing_mtu, true, stopMtuClickListener, true, content
                  );
               }
            }
         } else {
            // TextUtils.isEmpty is true for null as well as for an empty string, so a success with
            // no data is reported as a failure; data that is not a CharSequence makes the cast
            // throw.
            if (TextUtils.isEmpty((CharSequence) data)) {
               Timber.d("In onMtuFailure from mtuLiveData.SUCCESS");
               AppDialogs appDialogs = AppDialogs.INSTANCE;
               appDialogs.getClass();
               AppDialogs.dismissMtuDialogs();
               NotificationDuration duration = NotificationDuration.LENGTH_SHORT;
               BaseFragment.showMessage(fragment, R.string.mtu_dialog_fail, 2);
            } else {
               Object[] logArgs = new Object[1];
               String mtu = (String) data;
               logArgs[0] = String.valueOf(mtu);
               Timber.d("In onMtuSuccess: %s", logArgs);
               AppDialogs appDialogs = AppDialogs.INSTANCE;
               appDialogs.getClass();
               AppDialogs.dismissMtuDialogs();
               if (mtu == null) {
                  PortViewModel portViewModel = fragment.getViewModel();
                                    mtu = portViewModel.getMtu();
               }
               if (mtu != null && mtu.length() != 0) {
                  NotificationDuration duration = NotificationDuration.LENGTH_SHORT;
                  BaseFragment.showMessage(fragment, R.string.mtu_dialog_success, 2);
               } else {
                  Timber.d("In onMtuFailure from onMtuFailure");
                  appDialogs.getClass();
                  AppDialogs.dismissMtuDialogs();
                  NotificationDuration duration = NotificationDuration.LENGTH_SHORT;
                  BaseFragment.showMessage(fragment, R.string.mtu_dialog_fail, 2);
               }
               // Reached on both outcomes of this branch, so the stored MTU is cleared after every
               // success result that carries data.
               PortViewModel portViewModel = fragment.getViewModel();
               portViewModel.clearMtu();
            }
         }
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   // Rethrows any throwable without having to declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is unchecked and erased at runtime, so the original throwable leaves unwrapped,
      // checked or not; the return type only lets callers write throw rethrow(...).
      throw (T) thrown;
   }
}
