package com.rallerex.vyprvpn.app.ui.featuredetails

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * The feature details screen's view model; the screen stores through it the app version it was
 * shown for.
 */
class FeatureDetailsViewModel(
    application: Application,
    val vyprPreferences: VyprPreferences
) : AndroidViewModel(application)
