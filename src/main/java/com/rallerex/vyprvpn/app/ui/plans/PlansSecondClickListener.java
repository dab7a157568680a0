package com.rallerex.vyprvpn.app.ui.plans;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinsupport.Intrinsics;

import coroutines.BuildersKt;

/**
 * Second button's click handler. Its work runs in the view lifecycle scope and ends with the view.
 */
public final class PlansSecondClickListener implements View.OnClickListener {
    public final PlansFragment fragment;

    public PlansSecondClickListener(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Throws without a view. A click implies the view still exists.
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), null, null, new PlansFragment$onViewCreated$2$1(fragment, null), 3);
    }
}
