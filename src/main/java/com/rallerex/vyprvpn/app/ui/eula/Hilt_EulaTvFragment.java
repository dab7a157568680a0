/*
 * Ties EulaTvFragment into Hilt dependency injection. On attach it wraps the host context in a
 * component-aware ContextWrapper, builds the fragment component lazily and fetches it only on the
 * first attach. getContext and onGetLayoutInflater hand out that wrapper so lookups and inflated
 * views see the component, and the default ViewModel factory goes through Hilt's factory. Both
 * onAttach overloads run the same setup, and the Activity overload also rejects attaching to a
 * different activity.
 */
package com.rallerex.vyprvpn.app.ui.eula;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import android.content.ContextWrapper;

import euladi.EulaTvEntryPoint;

public abstract class Hilt_EulaTvFragment extends Fragment implements GeneratedComponentManager<Object> {
   public ContextWrapper componentManager;
   /**
    * volatile together with componentManagerLock lets generatedComponent use double-checked
    * locking, so concurrent callers share a single FragmentComponentManager.
    */
   public volatile FragmentComponentManager generatedComponentManager;
   public final Object componentManagerLock;
   /**
    * Holds whether the getContext fix flag is disabled; when true, getContext skips its null early
    * return after detach.
    */
   public boolean injected;
   /**
    * Guards the component fetch so that repeated onAttach calls run it only once per instance.
    */
   public boolean injectedOnce;

   public Hilt_EulaTvFragment() {
      this.componentManagerLock = new Object();
      this.injectedOnce = false;
   }

   public Hilt_EulaTvFragment(int contentLayoutId) {
      super(contentLayoutId);
      this.componentManagerLock = new Object();
      this.injectedOnce = false;
   }

   @Override
   public final Object generatedComponent() {
      // The outer check avoids taking the lock once the manager exists, and the inner check stops
      // a second thread from creating another after waiting on the lock.
      if (this.generatedComponentManager == null) {
         synchronized (this.componentManagerLock) {
            if (this.generatedComponentManager == null) {
               this.generatedComponentManager = new FragmentComponentManager(this);
            }
         }
      }
      return this.generatedComponentManager.generatedComponent();
   }

   public final void createComponentManager() {
      // Only the first call creates the wrapper and reads the flag; later calls keep the wrapper
      // built from the first context.
      if (this.componentManager == null) {
         this.componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.injected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   @Override
   public final Context getContext() {
      // While detached this returns null unless the flag says the fix is disabled, in which case
      // the existing wrapper is still returned.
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
         this.injectedOnce = true;
         // Fetching the component on first attach forces both the manager and the component to be
         // built before the view exists.
         EulaTvEntryPoint entryPoint = (EulaTvEntryPoint) this.generatedComponent();
         EulaTvFragment fragment = (EulaTvFragment) this;
         // checks the component for null
         entryPoint.getClass();
      }
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater singleton = super.onGetLayoutInflater(savedInstanceState);
      // Cloning the inflater with a wrapper context makes views inflated for this fragment resolve
      // against the fragment's component.
      return singleton.cloneInContext(FragmentComponentManager.createContextWrapper(singleton, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentManager = this.componentManager;
      // Fails when a wrapper already exists for another activity, which happens only if the same
      // fragment instance is attached to a second host.
      Preconditions.checkState(
         componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
         "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
      );
      this.createComponentManager();
      if (!this.injectedOnce) {
         this.injectedOnce = true;
         EulaTvEntryPoint entryPoint = (EulaTvEntryPoint) this.generatedComponent();
         EulaTvFragment fragment = (EulaTvFragment) this;
         // checks the component for null
         entryPoint.getClass();
      }
   }
}
