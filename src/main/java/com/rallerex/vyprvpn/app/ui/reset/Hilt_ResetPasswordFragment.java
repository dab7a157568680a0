/*
 * Wires the reset password fragment into Hilt injection. The first attach builds a context
 * wrapper, lazily creates the fragment component and injects the fragment through the injector
 * interface exactly once. getContext, inflated views and the default ViewModel factory then route
 * through that wrapper or Hilt's factory. Re-attaching to a different activity is rejected.
 */
package com.rallerex.vyprvpn.app.ui.reset;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import com.rallerex.vyprvpn.app.ui.BaseFragment;

import resetpasswordinjection.ResetPasswordFragmentInjector;

public abstract class Hilt_ResetPasswordFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
	/**
	 * Created once from the base context and kept for the fragment's lifetime. onAttach(Activity)
	 * uses it to confirm the activity has not changed.
	 */
	public ContextWrapper fragmentContextWrapper;

	/**
	 * Captured alongside the wrapper. When false, getContext reports null after detach rather than
	 * returning the stale wrapper.
	 */
	public boolean disableGetContextFix;

	/**
	 * Volatile so the unlocked null check in generatedComponent sees a complete object.
	 */
	public volatile FragmentComponentManager componentManager;

	public final Object componentLock = new Object();

	/**
	 * Guards both attach paths so the injector is called once per instance.
	 */
	public boolean injected = false;

	public Hilt_ResetPasswordFragment() {
	}

	public Hilt_ResetPasswordFragment(int contentLayoutId) {
		super(contentLayoutId);
	}

	@Override
	public final Object generatedComponent() {
		// Double-checked locking so the component manager is created only once
		if(componentManager == null) {
			synchronized(componentLock) {
				if(componentManager == null) {
					componentManager = new FragmentComponentManager(this);
				}
			}
		}

		return componentManager.generatedComponent();
	}

	/**
	 * Only the first call builds the wrapper; later calls leave it unchanged.
	 */
	public final void initContextWrapper() {
		if(fragmentContextWrapper == null) {
			Context context = super.getContext();
			fragmentContextWrapper = FragmentComponentManager.createContextWrapper(context, this);
			disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	@Override
	public final Context getContext() {
		// Example: once detached, super.getContext() is null, so with the fix enabled the caller
		// gets null.
		if(super.getContext() == null && !disableGetContextFix) {
			return null;
		}
		initContextWrapper();
		return fragmentContextWrapper;
	}

	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Wraps the superclass factory with Hilt's factory for this fragment.
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		initContextWrapper();
		// Requires the concrete class to be ResetPasswordFragment and the component to implement
		// ResetPasswordFragmentInjector, or the casts throw ClassCastException.
		if(!injected) {
			injected = true;
			((ResetPasswordFragmentInjector) generatedComponent()).injectResetPasswordFragment((ResetPasswordFragment) this);
		}
	}

	@Override
	public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater superLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
		// The cloned inflater gives inflated views a component-aware context.
		return superLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superLayoutInflater, this));
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrappedActivity = fragmentContextWrapper;
		// A wrapper from an earlier attach must resolve to the same activity, otherwise checkState
		// fails before the wrapper is touched.
		Preconditions.checkState(
				wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments "
						+ "should not be retained.");
		initContextWrapper();
		if(!injected) {
			injected = true;
			((ResetPasswordFragmentInjector) generatedComponent()).injectResetPasswordFragment((ResetPasswordFragment) this);
		}
	}
}
