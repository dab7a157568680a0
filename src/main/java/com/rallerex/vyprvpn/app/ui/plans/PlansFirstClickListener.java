package com.rallerex.vyprvpn.app.ui.plans;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlinsupport.Intrinsics;

import coroutines.BuildersKt;

/**
 * Click handler that starts PlansFragment work in the view lifecycle scope. The work is cancelled
 * if the view goes first.
 */
public final class PlansFirstClickListener implements View.OnClickListener {
    public final PlansFragment fragment;

    public PlansFirstClickListener(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Throws if no view exists. Clicks only arrive while the view is alive.
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), null, null, new PlansFragment$onViewCreated$1$1(fragment, null), 3);
    }
}
