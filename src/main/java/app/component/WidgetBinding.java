package app.component;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Has no members. It only joins HiltViewModelFactory.ViewModelFactoriesEntryPoint with GeneratedComponent.
 */
public abstract class WidgetBinding implements HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
