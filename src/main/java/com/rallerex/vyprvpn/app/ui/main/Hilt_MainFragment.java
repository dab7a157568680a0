package com.rallerex.vyprvpn.app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import jc.e_2;
import jc.h_2;

import app.mainscreen.MainFragmentCallback;

import mc.b_2;

/**
 * Base for MainFragment. It builds its component holder lazily and injects the fragment once when
 * it is attached.
 */
public abstract class Hilt_MainFragment extends Fragment implements b_2 {
    public boolean contextReady = false;

    public h_2 componentManager;

    public final Object componentLock = new Object();

    public volatile e_2 componentHolder;
    public boolean injected = false;

    public Hilt_MainFragment() {
    }

    @Override
    public final Object a() {
        // Double-checked locking on a volatile field, so concurrent callers create only one e_2.
        if (this.componentHolder == null) {
            synchronized (this.componentLock) {
                if (this.componentHolder == null) {
                    this.componentHolder = new e_2(this);
                }
            }
        }
        return this.componentHolder.a();
    }

    @Override
    public final Context getContext() {
        // Before attach, this returns null as a plain Fragment would. Otherwise it returns the
        // wrapping context built from the attached one.
        if (super.getContext() == null && !this.contextReady) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ic.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initComponentManager() {
        // Built only once. Later calls keep the wrapper made from the first attached context.
        if (this.componentManager == null) {
            this.componentManager = new h_2(super.getContext(), this);
            this.contextReady = gc.a_2.a(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        // The injected flag makes injection run once, even when both onAttach overloads run for
        // the same attach.
        if (!this.injected) {
            this.injected = true;
            ((MainFragmentCallback) a()).onAttach((MainFragment) this);
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The inflater is cloned with a wrapping context, so views inflated for this fragment get
        // the h_2 context instead of the plain one.
        return inflater.cloneInContext(new h_2(inflater, this));
    }

    public Hilt_MainFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when the fragment is attached again to a different activity, because the kept
        // component manager would still refer to the first one.
        a3.h_2.g(this.componentManager == null || e_2.c(this.componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initComponentManager();
        if (!this.injected) {
            this.injected = true;
            ((MainFragmentCallback) this.a()).onAttach((MainFragment) this);
        }
    }
}
