/*
 * Gives a FragmentActivity a lazily created activity component and ties it to view-model creation
 * and saved state. The constructor registers a listener to run once a context is available.
 * onCreate fetches the component's saved-state holder and supplies creation extras when needed.
 * onDestroy clears that holder. getComponentManager is the single route to the component, used by
 * both generatedComponent and onCreate.
 */
package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;

import listeners.MainTvContextListener;

public abstract class Hilt_MainTvActivity extends FragmentActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so the unlocked null check in getComponentManager sees a manager fully published by
     * another thread.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder viewModelComponentHolder;

    public Hilt_MainTvActivity() {
        addOnContextAvailableListener(new MainTvContextListener(this));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = super.getDefaultViewModelProviderFactory();
        // Wraps the default factory so view models for this activity are created through the
        // component-aware factory.
        return DefaultViewModelFactories.getActivityFactory(this, defaultViewModelProviderFactory);
    }

    // Lazily creates the component holder with double-checked locking.
    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is fetched only when the application itself is a component manager. Otherwise
        // viewModelComponentHolder stays null.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = getComponentManager().getSavedStateHandleHolder();
            this.viewModelComponentHolder = holder;
            // Extras are set only on an invalid holder, so a holder that is still valid keeps the
            // extras it already has.
            if (holder.isInvalid()) {
                holder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate skipped the holder, so clearing is skipped too.
        SavedStateHandleHolder holder = this.viewModelComponentHolder;
        if (holder != null) {
            holder.clear();
        }
    }
}
