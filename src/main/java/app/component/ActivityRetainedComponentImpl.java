/*
 * Owns one retained lifecycle object and starts the activity components below it. Each activity
 * component built from here receives this same instance as its parent, and through it the
 * view-model components share the retained scope.
 */
package app.component;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * The activity-retained component: it keeps one retained lifecycle and hands out activity
 * components and, through them, the view-model components.
 */
public final class ActivityRetainedComponentImpl extends DefaultComponentBinding {
  public final VpnApplicationComponent singletonComponent;

  public final SavedStateHandleHolder savedStateHandleHolder;

  public final Provider<ActivityRetainedLifecycle> activityRetainedLifecycle;

  public ActivityRetainedComponentImpl(VpnApplicationComponent singletonComponent,
      SavedStateHandleHolder savedStateHandleHolder) {
    this.singletonComponent = singletonComponent;
    this.savedStateHandleHolder = savedStateHandleHolder;
    // DoubleCheck.provider caches the first lifecycle the factory creates, so every
    // getActivityRetainedLifecycle() call on this component returns the same object.
    this.activityRetainedLifecycle = DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());
  }

  @Override
  public ActivityComponentBuilder activityComponentBuilder() {
    // A new builder per call; the activity itself is supplied later through that builder's
    // activity(...) method.
    return new app.component.ActivityComponentBuilder(singletonComponent, this);
  }

  @Override
  public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return activityRetainedLifecycle.get();
  }
}
