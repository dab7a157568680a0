package com.rallerex.vyprvpn.app.common.util

/**
 * The hidden developer menu's tap counter: repeated taps on the bottom tab already shown count
 * toward opening the menu.
 */
class DevModeState {
    var clickCount = 0
}
