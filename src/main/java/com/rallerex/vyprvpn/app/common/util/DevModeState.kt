package com.rallerex.vyprvpn.app.common.util

import androidx.lifecycle.MutableLiveData
import com.rallerex.vyprvpn.app.ui.MainActivity

/**
 * The hidden developer menu's tap counter: repeated taps on the bottom tab already shown count
 * toward opening the menu.
 */
class DevModeState {
    var clickCount = 0

    companion object {
        /** One counter for the process; only one MainActivity shows its bottom bar at a time. */
        val current = MutableLiveData(DevModeState())
    }
}

/** MainActivity's dev-mode tap counter, read by its bottom bar's tab clicks. */
val MainActivity.devModeState: MutableLiveData<DevModeState>
    get() = DevModeState.current
