/*
 * Each action of the e-mail confirmation screen launches a coroutine that reads the temporary
 * e-mail from preferences and, where needed, the stored password, then calls AccountManager. The
 * work runs in the injected appCoroutineScope rather than viewModelScope, so clearing this view
 * model does not cancel it.
 */
package com.rallerex.vyprvpn.app.ui.emailconfirmation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallerex.vyprvpn.app.common.AccountManager
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.CredentialsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltViewModel
class EmailConfirmationViewModel @Inject constructor(
    application: Application,
    val accountManager: AccountManager,
    val vyprPreferences: VyprPreferences,
    val credentialsRepository: CredentialsRepository,
    val appCoroutineScope: CoroutineScope
) : AndroidViewModel(application) {

    /**
     * Every access runs a blocking read of the TempEmail preference, and a missing value becomes
     * an empty string.
     */
    val tempEmail: String
        get() = runBlocking { vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.TempEmail) ?: "" }

    /**
     * The e-mail and password are read once, so the pair that is saved and the pair used for login
     * are the same.
     */
    fun login() {
        appCoroutineScope.launch {
            val tempEmail = tempEmail
            val password = credentialsRepository.getPassword(true)
            accountManager.saveEmailPassword(tempEmail, password)
            accountManager.loginAsync(tempEmail, password, true)
        }
    }

    /**
     * Sends newEmail along with the current temp e-mail and password. The stored TempEmail is not
     * changed here.
     */
    fun sendConfirmationCode(newEmail: String) {
        appCoroutineScope.launch {
            val tempEmail = tempEmail
            val password = credentialsRepository.getPassword(true)
            accountManager.confirmEmail(tempEmail, password, newEmail)
        }
    }

    /**
     * The temp e-mail is read inside the coroutine when it runs, not when resendCode is called.
     */
    fun resendCode() {
        appCoroutineScope.launch {
            accountManager.sendConfirmationEmail(tempEmail)
        }
    }
}
