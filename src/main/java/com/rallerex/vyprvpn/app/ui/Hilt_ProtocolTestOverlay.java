/*
 * Hilt base for the protocol-test progress overlay dialog. It wraps the host context in a Hilt
 * context wrapper, returns that wrapper from getContext, and clones the layout inflater with a
 * wrapper too. On the first attach it casts the generated component to ProtocolTestOverlayCallback
 * and passes this overlay to bindOverlay. The component manager is created lazily under a lock.
 * The injected flag keeps binding to once per instance, even when both onAttach overloads run for
 * the same attach.
 */
package com.rallerex.vyprvpn.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog;

import app.callbacks.ProtocolTestOverlayCallback;

public abstract class Hilt_ProtocolTestOverlay extends ProgressOverlayDialog implements GeneratedComponentManager<Object> {
    public ContextWrapper contextWrapper;
    public boolean hasParentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ProtocolTestOverlay() {
        super();
        hasParentContext = false;
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before attach, super.getContext() is null and hasParentContext is false, so null is
        // returned. After detach, null is returned only when the get-context fix is enabled.
        if (super.getContext() == null && !hasParentContext) {
            return null;
        } else {
            ensureContextWrapper();
            return contextWrapper;
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getFragmentFactory(this, defaultFactory);
    }

    public final void ensureContextWrapper() {
        // The wrapper is created once and reused, so later attaches keep the first host's wrapper;
        // onAttach(Activity) checks that the activity matches.
        if (contextWrapper == null) {
            Context parentContext = super.getContext();
            contextWrapper = FragmentComponentManager.createContextWrapper(parentContext, this);
            // True only when the fix flag is disabled; getContext then keeps returning the wrapper
            // after the fragment loses its host context.
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        if (!injected) {
            injected = true;
            ProtocolTestOverlayCallback callback = ((ProtocolTestOverlayCallback) generatedComponent());
            // The instance must be a ProtocolTestOverlay, or this cast throws ClassCastException.
            final ProtocolTestOverlay uiComponent = (ProtocolTestOverlay) this;
            callback.bindOverlay(uiComponent);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater splitLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater with a Hilt wrapper gives views inflated by this dialog a context
        // that can reach the fragment's component.
        return splitLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(splitLayoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // The check fails if an existing wrapper belongs to a different activity than the one now
        // attaching, which happens when the fragment is retained across hosts.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        if (!injected) {
            injected = true;
            ProtocolTestOverlayCallback callback = ((ProtocolTestOverlayCallback) generatedComponent());
            final ProtocolTestOverlay uiComponent = (ProtocolTestOverlay) this;
            callback.bindOverlay(uiComponent);
        }
    }
}
