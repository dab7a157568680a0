package com.rallerex.vyprvpn.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog;

import app.callbacks.ProtocolTestOverlayCallback;

public abstract class Hilt_ProtocolTestOverlay extends ProgressOverlayDialog implements mc.b_2 {
    public jc.h_2 contextWrapper;
    public boolean hasParentContext;
    public volatile jc.e_2 componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ProtocolTestOverlay() {
        super();
        hasParentContext = false;
    }

    @Override
    public final Object a() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new jc.e_2(this);
                }
            }
        }
        return componentManager.a();
    }

    @Override
    public final Context getContext() {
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
        return ic.a_2.a(this, defaultFactory);
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            Context parentContext = super.getContext();
            contextWrapper = new jc.h_2(parentContext, this);
            hasParentContext = gc.a_2.a(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        if (!injected) {
            injected = true;
            ProtocolTestOverlayCallback callback = ((ProtocolTestOverlayCallback) a());
            final ProtocolTestOverlay uiComponent = (ProtocolTestOverlay) this;
            callback.bindOverlay(uiComponent);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater splitLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return splitLayoutInflater.cloneInContext(new jc.h_2(splitLayoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        jc.h_2 contextWrapper = this.contextWrapper;
        a3.h_2.g(contextWrapper == null || jc.e_2.c(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        if (!injected) {
            injected = true;
            ProtocolTestOverlayCallback callback = ((ProtocolTestOverlayCallback) a());
            final ProtocolTestOverlay uiComponent = (ProtocolTestOverlay) this;
            callback.bindOverlay(uiComponent);
        }
    }
}
