/*
 * Hilt base for the content-blocking activity. It creates one ActivityComponentManager lazily and
 * exposes that manager's component. It sends default ViewModel creation through Hilt's activity
 * factory and keeps a SavedStateHandleHolder from onCreate until onDestroy. The constructor
 * registers a ContentBlockingContextCallback, which the activity runs when its context becomes
 * available, before onCreate.
 */
package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;

import callbacks.ContentBlockingContextCallback;

public abstract class Hilt_ContentBlockingActivity extends FragmentActivity implements GeneratedComponentManager<Object> {
    public SavedStateHandleHolder stateHolder;
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_ContentBlockingActivity() {
        super();
        final Hilt_ContentBlockingActivity activity = this;
        this.addOnContextAvailableListener(new ContentBlockingContextCallback(activity));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
        // This wraps the framework's default factory so that Hilt-annotated ViewModels are built
        // by Hilt and all others fall back to it.
        return DefaultViewModelFactories.getActivityFactory(this, defaultFactory);
    }

    public final ActivityComponentManager getComponentManager() {
        // This is double-checked locking. The volatile field allows an unlocked fast path, and the
        // second check inside the lock stops two racing threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SavedStateHandleHolder composite = getComponentManager().getSavedStateHandleHolder();
        stateHolder = composite;
        // An invalid holder has no creation extras yet, so it is given the activity's defaults
        // before any saved-state handle is built from it.
        if (composite.isInvalid()) {
            CreationExtras extras = getDefaultViewModelCreationExtras();
            composite.setExtras(extras);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder stateHolder = this.stateHolder;
        // stateHolder is null if onCreate never reached the assignment, so clear is skipped in
        // that case.
        if (stateHolder != null) {
            stateHolder.clear();
        }
    }
}
