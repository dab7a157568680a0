package com.rallerex.vyprvpn.app.ui.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import app.ui.server.ServerFragmentInjector;

import jc.e_2;
import jc.h_2;

import mc.b_2;

public abstract class Hilt_ServerFragment<VB> extends BaseFragment<VB> implements b_2 {
    public h_2 contextWrapper;
    public volatile e_2 componentManager;
    public boolean returnContextWhenDetached = false;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ServerFragment() {
    }

    @Override
    public final Object a() {
        // Double-checked locking. The volatile field allows the lock-free fast path, and the check
        // under the lock stops two threads from each creating a componentManager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = new e_2(this);
                }
            }
        }
        return this.componentManager.a();
    }

    @Override // androidx.fragment.app.Fragment
    public final Context getContext() {
        // Detached fragments return null here unless returnContextWhenDetached was set when the
        // wrapper was built.
        if (super.getContext() == null && !this.returnContextWhenDetached) {
            return null;
        }
        initContextWrapper();
        return this.contextWrapper;
    }

    @Override // androidx.fragment.app.Fragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ic.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        // The injected flag stops a second injection when both onAttach overloads run.
        if (!this.injected) {
            this.injected = true;
            ((ServerFragmentInjector) a()).injectServerFragment((ServerFragment) this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(new h_2(onGetLayoutInflater, this));
    }

    public final void initContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = new h_2(super.getContext(), this);
            this.returnContextWhenDetached = gc.a_2.a(super.getContext());
        }
    }

    public Hilt_ServerFragment(int layoutId) {
        super(layoutId);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        h_2 componentContextWrapper = this.contextWrapper;
        // Fails if the wrapper already exists for a different activity, since it is built only
        // once.
        a3.h_2.g(componentContextWrapper == null || e_2.c(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        if (!this.injected) {
            this.injected = true;
            ((ServerFragmentInjector) a()).injectServerFragment((ServerFragment) this);
        }
    }
}
