/*
 * Watches subscription Resource values on the plans screen; each update is logged, then handled by
 * its status ordinal. Ordinal 0 launches MobileSubscriptionCoroutine in the view lifecycle scope.
 * Ordinal 1 maps the message to a specific error screen, a silent exit or a retry modal, and
 * ordinal 2 does nothing.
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

import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;



import kotlin.NoWhenBranchMatchedException;



import app.util2.AppDialogs;

public final class SubscriptionResourceObserver implements Observer {
    public final PlansFragment fragment;

    public SubscriptionResourceObserver(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Unchecked cast, so the observed LiveData must emit Resource values or this throws
        // ClassCastException; a null value fails the next check.
        Resource resource = (Resource) value;
        Intrinsics.checkNotNullParameter(resource, "resource");
        String message = resource.message;
        Logger.LOG.debug("GoogleLogin subscribeLiveData resource is " + resource + " ");

        int ordinal = resource.status.ordinal();
        // Launched in the view's lifecycle scope, so it stops if the view is destroyed.
        if (ordinal == 0) {
            LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new MobileSubscriptionCoroutine(fragment).invoke(scope, continuation));
            return;
        }

        if (ordinal == 1) {
            // Messages are matched exactly and null-safely; a null or unknown message falls
            // through to the generic error modal.
            if (Intrinsics.areEqual(message, "googlePlaySignInRequired")) {
                fragment.showSubscribeGoogleAccountError();
                return;
            }
            if (Intrinsics.areEqual(message, "googlePlayUnreachable")) {
                fragment.showGooglePlayServicesError();
                return;
            }
            // A user cancel ends quietly, with no dialog.
            if (Intrinsics.areEqual(message, "userCancelled")) {

                return;
            }

            Logger.LOG.debug("Subscription error, " + message);
            FragmentActivity activity = fragment.getActivity();

            // Skipped when no activity is attached; otherwise the progress dialog is closed before
            // the error modal appears.
            if (activity != null) {
                AppDialogs.dismissProgress();
                // The first lambda calls startSubscription again as the retry action; the last two
                // arguments are null.
                ModalHelper.INSTANCE.showTextModal(activity, ModalHelper.MODAL.SUBSCRIBE_TRANSACTION_ERROR, () -> {
                    // Try again: starts the purchase of the selected plan once more.
                    fragment.startSubscription();
                    return Unit.INSTANCE;
                }, null, null);
            }

        } else if (ordinal == 2) {
            // Nothing to show for this status.
        } else {
            // Any status outside the three handled ordinals throws.
            throw new NoWhenBranchMatchedException();
        }
    }

}
