/*
 * Connects the email confirmation fragment to Hilt dependency injection. When the fragment
 * attaches, it builds a wrapped context, creates the fragment component on first use and injects
 * the fragment once. After that, getContext, the layout inflater and the default ViewModel factory
 * all go through the wrapped context or the Hilt factory. The context wrapper is set up before
 * injection runs, and injection never runs a second time even if both onAttach overloads fire.
 */
package com.rallerex.vyprvpn.app.ui.emailconfirmation;

import emailconfirmationinjection.EmailConfirmationFragmentInjector;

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

public abstract class Hilt_EmailConfirmationFragment<VB> extends BaseFragment<VB>
		implements GeneratedComponentManager<Object> {
	/**
	 * Built once by initContextWrapper from the base context. onAttach(Activity) also reads it to
	 * detect a re-attach to a different activity.
	 */
	public ContextWrapper fragmentContextWrapper;

	/**
	 * Read from FragmentGetContextFix when the wrapper is built. While false, getContext returns
	 * null once the base context is gone instead of the cached wrapper.
	 */
	public boolean disableGetContextFix;

	/**
	 * Volatile, so a thread that checks it outside the lock sees a fully constructed manager.
	 */
	public volatile FragmentComponentManager componentManager;

	public final Object componentLock = new Object();

	/**
	 * Shared by both onAttach overloads so that injection happens only once per instance.
	 */
	public boolean injected = false;

	public Hilt_EmailConfirmationFragment() {
	}

	public Hilt_EmailConfirmationFragment(int contentLayoutId) {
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
	 * Does nothing after the first call, so the wrapper keeps the first context it saw.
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
		// After detach, super.getContext() is null. With the fix enabled this returns null; with
		// it disabled, the cached wrapper is returned.
		if(super.getContext() == null && !disableGetContextFix) {
			return null;
		}
		initContextWrapper();
		return fragmentContextWrapper;
	}

	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		initContextWrapper();
		// The casts require the generated component to implement the injector and this object to
		// be an EmailConfirmationFragment; otherwise they throw ClassCastException.
		if(!injected) {
			injected = true;
			((EmailConfirmationFragmentInjector) generatedComponent()).injectEmailConfirmationFragment((EmailConfirmationFragment) this);
		}
	}

	@Override
	public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater superLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
		// Views inflated by this fragment get a context wrapped for this fragment's component.
		return superLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superLayoutInflater, this));
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrappedActivity = fragmentContextWrapper;
		// Runs before initContextWrapper. A wrapper left from an earlier attach must belong to
		// this same activity, or checkState fails.
		Preconditions.checkState(
				wrappedActivity == null || FragmentComponentManager.findActivity(wrappedActivity) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments "
						+ "should not be retained.");
		initContextWrapper();
		if(!injected) {
			injected = true;
			((EmailConfirmationFragmentInjector) generatedComponent()).injectEmailConfirmationFragment((EmailConfirmationFragment) this);
		}
	}
}
