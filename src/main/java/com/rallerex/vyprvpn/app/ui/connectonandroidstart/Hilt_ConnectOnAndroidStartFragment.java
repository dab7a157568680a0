/*
 * Hilt base for the connect on Android start fragment. It wraps the fragment's context and layout
 * inflater around its Hilt component, creates the FragmentComponentManager on first demand under a
 * lock, and lets Hilt supply the default view model factory. Both attach callbacks attach the base
 * class first and then build the wrapper from the base context. Only the first one to run fetches
 * the component as a ConnectOnAndroidStartEntryPoint. The Activity variant also throws if the
 * fragment comes back on a different activity.
 */
package com.rallerex.vyprvpn.app.ui.connectonandroidstart;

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

import connectonandroidstartdi.ConnectOnAndroidStartEntryPoint;

public abstract class Hilt_ConnectOnAndroidStartFragment extends FeatureFragment implements GeneratedComponentManager<Object> {

    /**
     * Created once from the base context and kept for the life of the instance; the activity check
     * compares against it.
     */
    public ContextWrapper componentContext;
    /**
     * When true, getContext still returns the wrapper after the base context becomes null.
     */
    public boolean contextReady = false;

    /**
     * Volatile so a manager assigned under the lock is seen complete by threads that skip the
     * lock.
     */
    @Nullable public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Guards the component fetch so it runs once per instance even across reattachment.
     */
    public boolean injected = false;

    public final void initHiltComponent() {
        // Only the first call builds the wrapper; later calls, including those from getContext,
        // return at once.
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
        // The outer null test avoids locking on every call, and the inner one makes two racing
        // threads end up with one manager.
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
        // Returns null before any attach, and after detach unless the flag was set when the
        // wrapper was built; otherwise it returns the wrapper.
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
        // Hilt's DefaultViewModelFactories receives the base class's factory and returns the one
        // this fragment uses for view models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * 附加到上下文时调用，只在第一次时检查组件。
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        initHiltComponent();
        // Set before fetching, so a throw from the casts below still leaves the flag set.
        if (!injected) {
            injected = true;
            // 此片段没有需要注入的成员，这里只检查组件和子类的类型
            ConnectOnAndroidStartEntryPoint entryPoint = ((ConnectOnAndroidStartEntryPoint) generatedComponent());
            ConnectOnAndroidStartFragment fragment = (ConnectOnAndroidStartFragment) this;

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
        // True on the first attach or when the same activity hosts the fragment again; a different
        // activity makes checkState throw IllegalStateException with the message below.
        boolean attachedToSameActivity = componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity;
        String message = "onAttach called multiple times with different Context!" + " Hilt Fragments should not be retained.";
        Preconditions.checkState(attachedToSameActivity, message);
        // Comes after the check so the check sees the wrapper from the previous attach rather than
        // a fresh one.
        initHiltComponent();
        if (!injected) {
            injected = true;
            // 此片段没有需要注入的成员，这里只检查组件和子类的类型
            ConnectOnAndroidStartEntryPoint injectable = ((ConnectOnAndroidStartEntryPoint) generatedComponent());
            ConnectOnAndroidStartFragment fragment = (ConnectOnAndroidStartFragment) this;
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
        // every call creates a new wrapper.
        return layoutInflater.cloneInContext(componentContextWrapper);
    }
}
