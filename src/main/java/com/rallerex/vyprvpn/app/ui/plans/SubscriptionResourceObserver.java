package com.rallerex.vyprvpn.app.ui.plans;

import strings.StringBuilders;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.common.Resource;
import com.rallerex.vyprvpn.app.common.modals.ModalHelper;

import logging.Logger;

import kotlinsupport.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import coroutines.BuildersKt;

import planhelpers.SubscribeErrorModalAction;

import app.util2.AppDialogs;

/**
 * Handles mobile subscription results. Status ordinal 0 starts follow-up work, 1 is an error, and
 * 2 is ignored.
 */
public final class SubscriptionResourceObserver implements Observer {
    public final PlansFragment fragment;

    public SubscriptionResourceObserver(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        Resource resource = (Resource) value;
        Intrinsics.checkNotNullParameter(resource, "resource");
        String message = resource.message;
        Logger.LOG.debug("GoogleLogin subscribeLiveData resource is " + resource + " ");

        int ordinal = resource.status.ordinal();
        if (ordinal == 0) {
            // Runs in the view lifecycle scope, so the work is cancelled if the view is destroyed
            // first.
            LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), null, null, new PlansFragment$mobileSubscriptionObserver$1$1(fragment, null), 3);
            return;
        }

        if (ordinal == 1) {
            // Two known error messages get their own screens. "userCancelled" ends quietly with no
            // modal.
            if (Intrinsics.areEqual(message, "googlePlaySignInRequired")) {
                fragment.showSubscribeGoogleAccountError();
                return;
            }
            if (Intrinsics.areEqual(message, "googlePlayUnreachable")) {
                fragment.showGooglePlayServicesError();
                return;
            }
            if (Intrinsics.areEqual(message, "userCancelled")) {

                return;
            }

            Logger.LOG.debug(StringBuilders.concat("Subscription error, ", message));
            FragmentActivity activity = fragment.getActivity();

            if (activity != null) {
                // Progress is dismissed before the modal so the two never overlap. Both steps are
                // skipped when detached.
                AppDialogs.dismissProgress();
                ModalHelper.showModal(activity, ModalHelper.MODAL.SUBSCRIBE_TRANSACTION_ERROR, new SubscribeErrorModalAction(fragment, 0), null, null, 52);
            }

        } else if (ordinal == 2) {
            // Nothing to show for this status.
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

}
