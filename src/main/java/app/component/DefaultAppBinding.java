/*
 * Declares no members; it only joins the activity injector, the main-activity callback and the
 * Hilt activity and fragment entry points into one abstract type.
 */
package app.component;

import main.ActivityInjector;
import app.callbacks.MainActivityCallback;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class DefaultAppBinding implements ActivityInjector, MainActivityCallback, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
