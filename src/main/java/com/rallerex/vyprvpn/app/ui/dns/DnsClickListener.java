/*
 * Click handler for the DNS screen that starts the fragment's validateValuesAndSave suspend call
 * in a new coroutine.
 */
package com.rallerex.vyprvpn.app.ui.dns;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DnsClickListener implements android.view.View.OnClickListener {
    public final DnsFragment fragment;

    public DnsClickListener(DnsFragment dnsFragment) {
        this.fragment = dnsFragment;
    }

    @Override
    public final void onClick(View view) {
        DnsFragment dnsFragment = fragment;
        // This throws IllegalStateException if the fragment has no view, and the launched
        // coroutine is cancelled when that view's lifecycle is destroyed.
        LifecycleOwner viewLifecycleOwner = dnsFragment.getViewLifecycleOwner();
        // Runs the click handling in the view's lifecycle scope.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> dnsFragment.validateValuesAndSave((Continuation) continuation));
    }
}
