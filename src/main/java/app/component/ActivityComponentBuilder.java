/*
 * Collects the one activity a new activity component needs and builds that component over the
 * singleton and activity-retained components this builder was made with; activity(...) must be
 * called before build().
 */
package app.component;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.internal.Preconditions;

/**
 * Builds the component of one activity under its activity-retained component.
 */
public final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
  public final VpnApplicationComponent singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public Activity activity;

  public ActivityComponentBuilder(VpnApplicationComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  @Override
  public ActivityComponentBuilder activity(Activity activity) {
    // A null activity fails here at once with a NullPointerException rather than later, when the
    // component is built.
    this.activity = Preconditions.checkNotNull(activity);
    return this;
  }

  @Override
  public ActivityComponent build() {
    // Throws IllegalStateException if activity(...) was never called, so no component exists
    // without its activity.
    Preconditions.checkBuilderRequirement(activity, Activity.class);
    return new ActivityComponentImpl(singletonComponent, activityRetainedComponent, activity);
  }
}
