/*
 * An AndroidViewModel that builds nothing itself. It only keeps the application and four injected
 * dependencies, exposed as public final fields for the code that reads them.
 */
package app.killswitch;

import android.app.Application;

import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import androidx.lifecycle.AndroidViewModel;

public final class KillSwitchViewModelFactory extends AndroidViewModel {

    public final BusinessLogicUi businessLogicUi;
    public final VyprPreferences vyprPreferences;
    public final GlobalStateManager globalStateManager;
    public final AccountManager accountManager;

    public
    KillSwitchViewModelFactory(Application application, BusinessLogicUi businessLogicUi, VyprPreferences vyprPreferences, GlobalStateManager globalStateManager, AccountManager accountManager) {
        super(application);

        // The references are stored as given, with no null checks, so a null dependency shows up
        // only where a field is later used.
        this.businessLogicUi = businessLogicUi;
        this.vyprPreferences = vyprPreferences;
        this.globalStateManager = globalStateManager;
        this.accountManager = accountManager;
    }

}
