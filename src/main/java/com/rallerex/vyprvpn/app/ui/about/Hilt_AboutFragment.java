package com.rallerex.vyprvpn.app.ui.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.w0_2;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import ic.a_2;

import jc.e_2;
import jc.h_2;

import mc.b_2;

import about.ui.AboutFragmentInjector;

public abstract class Hilt_AboutFragment<VB> extends BaseFragment<VB> implements b_2 {
    public boolean contextWrapperNeeded = false;
    public h_2 componentManager;
    public final Object componentManagerLock = new Object();
    public volatile e_2 generatedComponentHolder;
    public boolean injected = false;

    public Hilt_AboutFragment() {}

    @Override
    public final Object a() {
        // Double-checked locking on a volatile field creates only one component holder, even if
        // a() is called from several threads.
        if (this.generatedComponentHolder == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentHolder == null) {
                    this.generatedComponentHolder = new e_2(this);
                }
            }
        }
        return this.generatedComponentHolder.a();
    }

    @Override
    public final Context getContext() {
        // Returns null only before any wrapper has been marked as needed; after that, the wrapper
        // is returned even if the base context is gone.
        if (super.getContext() == null && !this.contextWrapperNeeded) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final w0_2.c_2 getDefaultViewModelProviderFactory() {
        return a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Builds the wrapper once; later calls keep the first one.
     */
    public final void initComponentManager() {
        if (this.componentManager == null) {
            Context contextSuper = super.getContext();
            this.componentManager = new h_2(contextSuper, this);
            this.contextWrapperNeeded = gc.a_2.a(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        // Both onAttach overloads can run, so this flag makes injection happen once.
        if (!this.injected) {
            this.injected = true;
            ((AboutFragmentInjector) a()).inject((AboutFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned around a new wrapper, so inflated views get a context tied to
        // this fragment.
        return layoutInflater.cloneInContext(new h_2(layoutInflater, this));
    }

    public Hilt_AboutFragment(int i) {
        super(i);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        h_2 componentContextWrapper = this.componentManager;
        // This passes when no wrapper exists yet or the existing one belongs to this activity;
        // otherwise reattaching with a different Context is reported.
        a3.h_2.g(componentContextWrapper == null || e_2.c(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((AboutFragmentInjector) a()).inject((AboutFragment) this);
        }
    }
}
