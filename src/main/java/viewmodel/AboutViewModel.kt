package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository

/**
 * The about screen's view model (built by the graph with the settings repository, whose registry
 * gives the privacy policy address).
 */
class AboutViewModel(
    application: Application,
    val settingsRepository: SettingsRepository
) : AndroidViewModel(application)
