/*
 * Hilt base for the contact fragment, generic over the view binding type VB. It wraps the
 * fragment's context and layout inflater around its Hilt component, builds the
 * FragmentComponentManager lazily under a lock, and routes the default view model factory through
 * Hilt. On the first attach it fetches the component as a ContactFragmentEntryPoint and asks it to
 * inject the fragment's members. Injection happens during attach, before onCreate, so injected
 * fields are set before the fragment's later lifecycle callbacks. The Activity variant also
 * rejects a host activity different from the one the wrapper was built for.
 */
package com.rallerex.vyprvpn.app.ui.contact;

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

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import contactdi.ContactFragmentEntryPoint;

public abstract class Hilt_ContactFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {

    /**
     * Made once from the base context in initHiltComponent and never cleared here; getContext
     * returns it.
     */
    public ContextWrapper componentContext;
    /**
     * Stored with the wrapper; true keeps getContext returning the wrapper after detach.
     */
    public boolean contextReady = false;

    /**
     * Volatile so threads that read the manager without the lock see it fully built.
     */
    @Nullable public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before injecting, so injection runs at most once per instance, even when the fragment
     * attaches again.
     */
    public boolean injected = false;

    public final void initHiltComponent() {
        // Reads the base context, which is non-null when this is called from onAttach after
        // super.onAttach.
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
        // Double-checked locking: lock only while the manager is missing, and test again inside so
        // racing threads create one manager.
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
        // Null before the first attach; afterwards the wrapper, except after detach when the flag
        // was false at wrapper creation.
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
        // DefaultViewModelFactories builds this fragment's factory around the one the base class
        // returns.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * 附加到上下文时调用，只在第一次时注入。
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        initHiltComponent();
        // If both attach callbacks run for one attach, this flag makes injection happen only on
        // the first.
        if (!injected) {
            injected = true;
            ContactFragmentEntryPoint entryPoint = ((ContactFragmentEntryPoint) generatedComponent());
            // Throws ClassCastException if the component is not a ContactFragmentEntryPoint or
            // this instance is not a ContactFragment.
            entryPoint.injectContactFragment((ContactFragment) this);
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
        // False only when a wrapper exists and belongs to another activity, in which case
        // checkState throws IllegalStateException.
        boolean attachedToSameActivity = componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity;
        String message = "onAttach called multiple times with different Context!" + " Hilt Fragments should not be retained.";
        Preconditions.checkState(attachedToSameActivity, message);
        // After the check, so the check compares against the wrapper from the earlier attach.
        initHiltComponent();
        if (!injected) {
            injected = true;
            ((ContactFragmentEntryPoint) generatedComponent()).injectContactFragment((ContactFragment) this);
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

    //region 初始化
    /**
     * 构造此片段
     */
    public Hilt_ContactFragment() {
        // Both constructors only delegate, so all Hilt setup waits until attach.
        super();
    }

    /**
     * 以给定的 id 构造此片段，交由父类处理
     *
     * @param layoutResourceId 传给父类的 id
     */
    public Hilt_ContactFragment(int layoutResourceId) {
        // The id is passed unchanged to BaseFragment's matching constructor.
        super(layoutResourceId);
    }
    //endregion
}
