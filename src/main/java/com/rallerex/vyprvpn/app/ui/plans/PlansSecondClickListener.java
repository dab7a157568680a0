/*
 * Handles a click on the plans screen by launching a coroutine in the fragment view's lifecycle
 * scope, where it runs OnViewCreatedSecondCoroutine.
 */
package com.rallerex.vyprvpn.app.ui.plans;

import com.rallerex.vyprvpn.app.common.logging.Logger;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;



public final class PlansSecondClickListener implements View.OnClickListener {
    public final PlansFragment fragment;

    public PlansSecondClickListener(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        // Tied to the view's lifecycle, so the launched work is cancelled when the view is
        // destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    // Called with the scope alone and no continuation; the lambda then returns
                    // Unit itself.
                    new OnViewCreatedSecondCoroutine(fragment).invoke(scope);
                    return Unit.INSTANCE;
                });
    }
}
