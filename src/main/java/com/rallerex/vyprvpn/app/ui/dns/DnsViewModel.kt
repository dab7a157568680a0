/*
 * Reads and writes DNS settings kept in VyprPreferences: a DNS type plus a primary and secondary
 * third-party DNS value. The getters wrap suspending reads in runBlocking, while the setters stay
 * suspend functions.
 */
package com.rallerex.vyprvpn.app.ui.dns

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import kotlinx.coroutines.runBlocking

class DnsViewModel(
    application: Application,
    private val preferences: VyprPreferences,
    val globalStateManager: GlobalStateManager) : AndroidViewModel(application) {

    /**
     * This blocks the calling thread until the suspending read returns, so plain non-coroutine
     * code gets the value directly.
     */
    fun getDnsType() = runBlocking {
        preferences.getDnsType()
    }

    suspend fun setDnsType(dnsType: Int) {
        preferences.setDataStoreValue(
            VyprPreferences.PreferenceKey.DnsType,
            dnsType
        )
    }

    /**
     * This uses the same blocking read as getDnsType, keyed by the primary third-party entry.
     */
    fun getThirdPartyDnsPrimary() = runBlocking {
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartyPrimary)
    }

    fun getThirdPartyDnsSecondary() = runBlocking {
        preferences.getDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartySecondary)
    }

    /**
     * The primary is written before the secondary in two separate calls, so if the second write
     * fails the new primary is already stored.
     */
    suspend fun saveThirdPartyDns(primaryDns: String, secondaryDns: String) {
        preferences.setDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartyPrimary, primaryDns)
        preferences.setDataStoreValue(VyprPreferences.PreferenceKey.DnsThirdPartySecondary, secondaryDns)
    }
}
