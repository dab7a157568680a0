/*
 * Extension functions give any PreferencesViewModel suspend read and write access to the
 * connect-on-Android-start flag in its preferences store.
 */
package com.rallerex.vyprvpn.app.ui.connectonandroidstart

import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import app.viewmodel.PreferencesViewModel

suspend fun PreferencesViewModel.isConnectOnAndroidStartTurnedOn(): Boolean =
    preferences.isConnectOnAndroidStart()

suspend fun PreferencesViewModel.setConnectOnAndroidStart(enabled: Boolean) =
    preferences.setDataStoreValue(VyprPreferences.PreferenceKey.ConnectOnAndroidStartTurnedOn, enabled)
