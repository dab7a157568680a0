/*
 * An AndroidViewModel with no logic of its own that exposes the injected VyprPreferences through a
 * public final field. A null preferences argument is rejected at construction.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesViewModel extends AndroidViewModel {
    public final VyprPreferences preferences;

    public PreferencesViewModel(Application application, VyprPreferences vyprPreferences) {
        super(application);
        Intrinsics.checkNotNullParameter(vyprPreferences, "vyprPreferences");
        this.preferences = vyprPreferences;
    }
}
