/*
 * AndroidViewModel that holds four collaborators injected through its constructor and exposes them
 * as public final fields for the screen to call. It keeps no state of its own and defines no
 * methods.
 */
package app.gallenia;

import android.app.Application;

import com.rallerex.vyprvpn.app.common.AccountManager;
import com.rallerex.vyprvpn.app.common.GlobalStateManager;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicUi;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import androidx.lifecycle.AndroidViewModel;

public final class BlockMaliciousSitesViewModel
  extends AndroidViewModel
{
  public final AccountManager accountManager;
  public final BusinessLogicUi businessLogicUi;
  public final GlobalStateManager globalStateManager;
  public final VyprPreferences vyprPreferences;
  
  public BlockMaliciousSitesViewModel(Application application, BusinessLogicUi businessLogicUi, VyprPreferences vyprPreferences, GlobalStateManager globalStateManager, AccountManager accountManager)
  {
    // Passing the Application up lets getApplication return it for this ViewModel.
    super(application);
    this.businessLogicUi = businessLogicUi;
    this.vyprPreferences = vyprPreferences;
    this.globalStateManager = globalStateManager;
    this.accountManager = accountManager;
  }
}
