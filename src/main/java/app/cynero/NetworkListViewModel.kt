package app.cynero

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.events.WifiNetwork
import app.wireguard.WifiNetworkDao
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.app.common.Resource
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.CoroutineScope

/**
 * Holds what the public Wi-Fi protection screen uses: the trusted networks (wifiNetworkDao), the
 * toggle's preference and the account. See setToggle, addTrustedWifiNetwork and removeNetwork.
 */
class NetworkListViewModel(
    application: Application,
    val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    val wifiNetworkDao: WifiNetworkDao,
    val appCoroutineScope: CoroutineScope
) : AndroidViewModel(application) {

    /** The trusted networks as the screen shows them: loading until the stored list arrives. */
    val wifiNetworks = MutableLiveData<Resource<List<WifiNetwork>>>()
}
