/*
 * Hooks GetStartedTvFragment into Hilt on top of BaseFragment. Attaching wraps the host context,
 * the fragment component is built once under a lock, and the component's inject method runs on the
 * first attach only. The context, the layout inflater and the default ViewModel factory all go
 * through the component-aware wrapper or Hilt's factory. Because onAttach precedes onCreateView,
 * injected members are in place before the view is built.
 */
package com.rallerex.vyprvpn.app.ui.getstarted;

import getstarteddi.GetStartedTvEntryPoint;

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

public abstract class Hilt_GetStartedTvFragment<VB> extends BaseFragment<VB> implements GeneratedComponentManager<Object> {
   public ContextWrapper componentManager;
   public volatile FragmentComponentManager generatedComponentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected;
   /**
    * Keeps inject to once per instance, even when both onAttach overloads are called.
    */
   public boolean injectedOnce = false;

   public Hilt_GetStartedTvFragment() {
   }

   public Hilt_GetStartedTvFragment(int contentLayoutId) {
      super(contentLayoutId);
   }

   @Override
   public final Object generatedComponent() {
      // Double-checked locking: the volatile field is read without the lock first, then checked
      // again under it before creating the manager.
      if (this.generatedComponentManager == null) {
         synchronized(this.componentManagerLock) {
            if (this.generatedComponentManager == null) {
               this.generatedComponentManager = new FragmentComponentManager(this);
            }
         }
      }

      return this.generatedComponentManager.generatedComponent();
   }

   public final void createComponentManager() {
      if (this.componentManager == null) {
         // Only the first attach creates the wrapper; a later attach to another activity is caught
         // by the check in onAttach(Activity).
         this.componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.injected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public final Context getContext() {
      // Returns null while detached, unless the fix flag is disabled, in which case the existing
      // wrapper is returned.
      if (super.getContext() == null && !this.injected) {
         return null;
      } else {
         this.createComponentManager();
         return this.componentManager;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      this.createComponentManager();
      if (!this.injectedOnce) {
         // The flag is set before inject runs, so if inject throws it is not retried on a later
         // attach.
         this.injectedOnce = true;
         ((GetStartedTvEntryPoint)this.generatedComponent()).inject((GetStartedTvFragment)this);
      }

   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater subtypeInflater = super.onGetLayoutInflater(savedInstanceState);
      // Inflating through this clone gives views a context that can reach the fragment's
      // component.
      return subtypeInflater.cloneInContext(FragmentComponentManager.createContextWrapper(subtypeInflater, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentManager = this.componentManager;
      // Rejects reuse of a fragment instance whose wrapper was created for a different activity.
      Preconditions.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.createComponentManager();
      if (!this.injectedOnce) {
         // Same one-time injection as the Context overload, so whichever overload runs first does
         // the work.
         this.injectedOnce = true;
         ((GetStartedTvEntryPoint)this.generatedComponent()).inject((GetStartedTvFragment)this);
      }

   }
}
