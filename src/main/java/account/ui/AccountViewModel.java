/*
 * A view model bound to the Application that holds three dependencies passed in at construction as
 * public final fields, for callers to use directly. It adds no behavior of its own.
 */
package account.ui;

import android.app.Application;

import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository;

import androidx.lifecycle.AndroidViewModel;

public final class AccountViewModel extends AndroidViewModel {
    public final AccountManager accountManager;
    public final VyprPreferences preferences;
    public final SettingsRepository settingsRepository;

    public AccountViewModel(Application application, VyprPreferences vyprPreferences, SettingsRepository settingsRepository, AccountManager accountManager) {
        super(application);
        this.preferences = vyprPreferences;
        this.settingsRepository = settingsRepository;
        this.accountManager = accountManager;
    }
}
