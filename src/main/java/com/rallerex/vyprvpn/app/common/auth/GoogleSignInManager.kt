/*
 * Runs Google sign-in through the AndroidX Credential Manager and clears stored credential state
 * on sign-out. signIn builds a one-time nonce, requests a Google ID token on the IO dispatcher,
 * and turns the credential results and credential exceptions into an AuthResult instead of
 * throwing. Failures are written to the connection log. Parsing errors, unexpected credential
 * types and generic credential errors are also sent to the error reporter with the Auth tag, but
 * cancellation and missing credentials are not.
 */
package com.rallerex.vyprvpn.app.common.auth

import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.fragment.app.FragmentActivity
import com.rallerex.vyprvpn.app.Hilt_VpnApplication
import com.rallerex.vyprvpn.app.common.log.ConnectionLogger
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.rallerex.vyprvpn.app.common.logging.Logger
import reporting.ErrorReporter
import reporting.ErrorTag
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleSignInManager(
    private val application: Hilt_VpnApplication,
    private val errorReporter: ErrorReporter,
    private val connectionLogger: ConnectionLogger
) {
    suspend fun signIn(activity: FragmentActivity): AuthResult = withContext(Dispatchers.IO) {
        try {
            // The nonce is 32 random bytes encoded as URL-safe Base64 without padding or line
            // breaks, which gives 43 characters.
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            val nonce = Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
            // Every Google account on the device is offered, not only accounts that were
            // authorized before. Auto-select is off, so the user has to pick an account.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(false)
                .setServerClientId("YOUR_SERVER_CLIENT_ID")
                .setNonce(nonce)
                .build()

            val request = GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()

            // This suspends while the system account picker is shown, which is why it needs the
            // activity rather than the application context.
            val getResponse = CredentialManager.create(activity).getCredential(activity, request)

            // Handle the successfully returned credential.
            val credential = getResponse.credential
            when {
                // Only a CustomCredential of the Google ID token type is parsed. Any other
                // credential falls through to the else branch.
                credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL -> {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                        Logger.d(googleIdTokenCredential.profilePictureUri.toString())
                        // The nonce goes back with the token, so the caller can compare it with
                        // the nonce inside the token.
                        AuthResult.Success(
                            idToken = googleIdTokenCredential.idToken,
                            name = googleIdTokenCredential.displayName,
                            email = googleIdTokenCredential.id,
                            nonce = nonce
                        )
                    } catch (e: GoogleIdTokenParsingException) {
                        Logger.e(e)
                        connectionLogger.logLogonFailure("Received an invalid Google ID token response")
                        connectionLogger.logException(e)
                        errorReporter.reportNonFatal(e, listOf(ErrorTag.Auth))
                        AuthResult.GenericError
                    }
                }
                else -> {
                    // Catch any unrecognized credential type here.
                    Logger.i("Unexpected type of Google credential")
                    connectionLogger.logLogonFailure("Unexpected type of Google credential")
                    errorReporter.reportMessage("Unexpected type of Google credential", listOf(ErrorTag.Auth))
                    AuthResult.GenericError
                }
            }
        } catch (e: GetCredentialCancellationException) {
            connectionLogger.logLogonFailure("Google Sign In cancelled by user")
            AuthResult.CancelledByUser
        } catch (e: NoCredentialException) {
            Logger.e(e)
            connectionLogger.logLogonFailure("Google Sign In hasn't found any viable credentials")
            connectionLogger.logException(e)
            AuthResult.GenericError
        } catch (e: GetCredentialException) {
            Logger.e(e)
            connectionLogger.logLogonFailure("Google Sign In generic error")
            connectionLogger.logException(e)
            errorReporter.reportNonFatal(e, listOf(ErrorTag.Auth))
            AuthResult.GenericError
        }
    }

    /**
     * Uses the application context, so no activity is needed. Any exception is logged as a warning
     * and swallowed, so a failed clear never stops the caller's sign-out flow.
     */
    suspend fun signOut() {
        try {
            val clearCredentialStateRequest = ClearCredentialStateRequest()
            CredentialManager.create(application).clearCredentialState(clearCredentialStateRequest)
        } catch (e: Exception) {
            Logger.w("Unable to clear Google credentials", e)
        }
    }

    /**
     * Success carries the ID token, the name and email that may be null, and the nonce sent with
     * the request. The other two cases carry no data.
     */
    sealed interface AuthResult {
        data class Success(val idToken: String, val name: String?, val email: String?, val nonce: String) : AuthResult
        data object CancelledByUser : AuthResult
        data object GenericError : AuthResult
    }
}
