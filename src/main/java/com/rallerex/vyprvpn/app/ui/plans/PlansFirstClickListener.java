/*
 * Handles a click on the plans screen by starting an OnViewCreatedCoroutine for the fragment in
 * the view's lifecycle scope, so the work is cancelled when the fragment's view is destroyed.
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



public final class PlansFirstClickListener implements View.OnClickListener {
    public final PlansFragment fragment;

    public PlansFirstClickListener(PlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
        // Uses the view lifecycle owner, not the fragment itself, so the coroutine ends with the
        // view; getViewLifecycleOwner throws if no view exists.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new OnViewCreatedCoroutine(fragment).invoke(scope, continuation));
    }
}
