/*
 * Watches subscription state Resource values on the plans screen. Status ordinal 0 launches
 * SubscriptionStateCoroutine in the view lifecycle scope. Ordinal 2 shows a progress dialog whose
 * text comes from a SubscriptionProgressState payload. Ordinal 1 closes the progress dialog and
 * shows an error chosen from a SubscriptionError payload, and any other status throws.
 */
package com.rallerex.vyprvpn.app.ui.plans;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;



import kotlin.NoWhenBranchMatchedException;



import app.util2.AppDialogs;

public final class SubscriptionStateObserver implements Observer {
    public final PlansFragment fragment;

    public SubscriptionStateObserver(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Unchecked cast: the source must emit Resource values, and null fails the check that
        // follows.
        Resource resource = (Resource) value;
        Intrinsics.checkNotNullParameter(resource, "resource");
        Object payload = resource.payload;
        Logger.LOG.debug("GoogleLogin subscribeLiveData resource is " + resource + " ");

        int ordinal = resource.status.ordinal();
        int messageRes;
        if (ordinal == 0) {
            LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new SubscriptionStateCoroutine(fragment).invoke(scope, continuation));
            return;
        }

        // Typed as Enum so the progress branch and the error branch can share it; it stays null
        // when the payload is of another type.
        Enum state = null;
        if (ordinal == 2) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {

                if (payload instanceof PlansViewModel.SubscriptionProgressState) {
                    state = (PlansViewModel.SubscriptionProgressState) payload;
                }

                // No dialog unless the payload is a progress state. Progress ordinal 0 shows the
                // subscribing text, 1 the synchronizing text, and any other value throws.
                if (state != null) {
                    int progressOrdinal = state.ordinal();
                    if (progressOrdinal == 0) {
                        messageRes = R.string.subscribing;
                    } else {
                        if (progressOrdinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        messageRes = R.string.synchronizing;
                    }
                    AppDialogs.showProgressDialog(activity, messageRes);
                }
            }

        } else if (ordinal == 1) {
            AppDialogs.dismissProgress();
            Logger.LOG.debug("Subscription error, " + resource.message);

            if (payload instanceof PlansViewModel.SubscriptionError) {
                state = (PlansViewModel.SubscriptionError) payload;
            }

            // Shifts the error ordinal up by one and uses -1 when there is no error payload.
            // Example: error ordinal 0 gives 1 and ordinal 1 gives 2; only 2 reaches the
            // unknown-error modal, and every other value shows the linking error.
            int errorIndex = state == null ? -1 : state.ordinal() + 1;
            if (errorIndex == 1) {
                fragment.showSubscriptionLinkingError();
                return;
            }

            if (errorIndex != 2) {
                fragment.showSubscriptionLinkingError();
                return;
            }
            FragmentActivity activity = fragment.getActivity();

            // No modal is shown when the fragment has no activity.
            if (activity != null) {
                AppDialogs.dismissProgress();
                ModalHelper.INSTANCE.showTextModal(activity, ModalHelper.MODAL.SUBSCRIBE_UNKNOWN_ERROR, null, null, null);
            }

        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

}
