package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import entrypoints.EntryPointLookup;

import injection.ComponentProvider;

import listeners.MainTvContextListener;

import managers.ActivityComponentHolder;
import managers.CreationExtrasHolder;

import viewmodels.InjectingViewModelFactory;
import viewmodels.ViewModelFactories;

/**
 * TV activity base that lazily builds its component holder and lends it this activity's view-model
 * creation extras for the activity's lifetime.
 */
public abstract class Hilt_MainTvActivity extends FragmentActivity implements ComponentProvider {
    public volatile ActivityComponentHolder componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public CreationExtrasHolder viewModelComponentHolder;

    public Hilt_MainTvActivity() {
        // The listener must be registered in the constructor so it is in place before the context
        // becomes available during creation.
        addOnContextAvailableListener(new MainTvContextListener(this));
    }

    @Override
    public final Object component() {
        return getComponentManager().component();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = super.getDefaultViewModelProviderFactory();
        ViewModelFactories.FactoryParts factoryParts = ((ViewModelFactories.ActivityEntry) EntryPointLookup.get(this, ViewModelFactories.ActivityEntry.class)).factories();
        // Throws NullPointerException via getClass if the superclass factory is null, before the
        // injecting factory wraps it.
        defaultViewModelProviderFactory.getClass();
        return new InjectingViewModelFactory(factoryParts.keys, defaultViewModelProviderFactory, factoryParts.holder);
    }

    // Lazily creates the component holder with double-checked locking.
    public final ActivityComponentHolder getComponentManager() {
        // Because componentManager is volatile, a non-null read outside the lock sees a completely
        // built holder.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentHolder(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder only receives extras when the application provides components, and it keeps
        // any value it already has.
        if (getApplication() instanceof ComponentProvider) {
            CreationExtrasHolder holder = getComponentManager().getExtrasHolder();
            this.viewModelComponentHolder = holder;
            if (holder.extras == null) {
                holder.extras = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CreationExtrasHolder holder = this.viewModelComponentHolder;
        if (holder != null) {
            // Reset on destroy so the holder no longer references extras from this activity.
            holder.extras = null;
        }
    }
}
