package com.rallerex.vyprvpn.app.ui.autoreconnect

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.repository.preference.VyprPreferences

/**
 * Holds the preferences the auto-reconnect screen reads and writes (see the extensions
 * isAutoReconnectTurnedOn and setAutoReconnect).
 */
class AutoReconnectViewModel(
    application: Application,
    val preferences: VyprPreferences
) : AndroidViewModel(application)
