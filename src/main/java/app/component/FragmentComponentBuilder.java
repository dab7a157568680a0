/*
 * Collects the fragment for a new fragment component and builds it over the singleton,
 * activity-retained and activity components it was given; fragment(...) must be called before
 * build().
 */
package app.component;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.components.FragmentComponent;
import dagger.internal.Preconditions;

/**
 * Builds the component of one fragment under its activity's component.
 */
public final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
  public final VpnApplicationComponent singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public final ActivityComponentImpl activityComponent;

  public Fragment fragment;

  public FragmentComponentBuilder(VpnApplicationComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
    this.activityComponent = activityComponent;
  }

  @Override
  public FragmentComponentBuilder fragment(Fragment fragment) {
    // A null fragment is rejected at once with a NullPointerException.
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public FragmentComponent build() {
    // Throws IllegalStateException when fragment(...) was skipped, so no component is built
    // without its fragment.
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    return new FragmentComponentImpl(singletonComponent, activityRetainedComponent, activityComponent, fragment);
  }
}
