/*
 * Hilt base for the connection type fragment. It gives the fragment a context and a layout
 * inflater wrapped around its Hilt component, creates the FragmentComponentManager lazily under a
 * lock, and routes view model creation through Hilt's factory. Attaching drives the setup: each
 * onAttach lets the base class attach first, then builds the context wrapper from the base
 * context, and only on the first attach fetches the component as a ConnectionTypeEntryPoint. The
 * Activity variant also refuses a host activity other than the one the wrapper was built for.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import com.rallerex.vyprvpn.app.ui.FeatureFragment;

import connectiontypedi.ConnectionTypeEntryPoint;

public abstract class Hilt_ConnectionTypeFragment extends FeatureFragment implements GeneratedComponentManager<Object> {

    /**
     * Built once from the base context and never reset in this class; getContext and the activity
     * check both read it.
     */
    public ContextWrapper componentContext;
    /**
     * Set together with the wrapper; when true, getContext keeps returning the wrapper after the
     * base context is gone.
     */
    public boolean contextReady = false;

    /**
     * Volatile so that a manager created inside the lock is fully visible to threads that read it
     * without locking.
     */
    @Nullable public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before the component is fetched, so a later attach of the same instance skips the fetch.
     */
    public boolean injected = false;

    public final void initHiltComponent() {
        // Needs an attached base context: getContext only gets here when the base context is
        // non-null or the flag is true, and the flag is only true once the wrapper exists.
        if (componentContext == null) {
            ContextWrapper componentContext1 = FragmentComponentManager.createContextWrapper((super.getContext()), this);
            this.componentContext = componentContext1;
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled((super.getContext()));
        }
    }

    /**
     * 获取组合根
     */
    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the outer test skips the lock once a manager exists, and the
        // inner test keeps two threads that both saw null from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    /**
     * 获取上下文
     */
    @Override
    public final Context getContext() {
        // Before the first attach both are unset, so this returns null; while attached it returns
        // the wrapper; after detach it returns the wrapper only if the flag was true when the
        // wrapper was built.
        if ((super.getContext() == null) && !contextReady) {
            return null;
        }
        initHiltComponent();
        return componentContext;
    }

    /**
     * 获取默认的 ViewModel 工厂
     */
    @Override
    @NonNull
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The base class's factory is handed to Hilt's DefaultViewModelFactories, whose result is
        // what ViewModelProvider uses for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * 附加到上下文时调用，只在第一次时检查组件。
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        initHiltComponent();
        // If both attach callbacks run for one attach, this flag keeps the component fetch to one
        // time per instance.
        if (!injected) {
            injected = true;
            // 此片段没有需要注入的成员，这里只检查组件和子类的类型
            ConnectionTypeEntryPoint entryPoint = ((ConnectionTypeEntryPoint) generatedComponent());
            ConnectionTypeFragment fragment = (ConnectionTypeFragment) this;
        }
    }

    /**
     * 附加到 Activity 时调用；同一片段不能附加到不同的 Activity。
     */
    @Deprecated
    @CallSuper
    @Override
    public final void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // True on a first attach, when no wrapper exists, or when the wrapper's activity is this
        // one. A fragment reattached to a new activity instance gives false, and checkState throws
        // IllegalStateException.
        boolean attachedToSameActivity = componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity;
        String message = "onAttach called multiple times with different Context!" + " Hilt Fragments should not be retained.";
        Preconditions.checkState(attachedToSameActivity, message);
        // Runs after the check so the comparison uses the wrapper from the earlier attach, not one
        // built from the new activity.
        initHiltComponent();
        if (!injected) {
            injected = true;
            // 此片段没有需要注入的成员，这里只检查组件和子类的类型
            ConnectionTypeEntryPoint entryPoint = ((ConnectionTypeEntryPoint) generatedComponent());
            ConnectionTypeFragment fragment = (ConnectionTypeFragment) this;
        }
    }

    /**
     * 将 LayoutInflater 克隆到组件上下文中
     */
    @Override
    @NonNull
    public final LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        ContextWrapper componentContextWrapper = FragmentComponentManager.createContextWrapper(layoutInflater, this);
        // Views inflated through the returned inflater get the component wrapper as their context;
        // each call makes a new wrapper.
        return layoutInflater.cloneInContext(componentContextWrapper);
    }
}
