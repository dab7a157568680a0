package com.rallerex.vyprvpn.app.common

import com.rallerex.vyprvpn.mixpanel.MixpanelEvent
import com.rallerex.vyprvpn.repository.apimodel.CreateAccountErrorResponse
import com.google.gson.Gson
import data.CreateAccountData
import java.io.IOException
import kotlinx.coroutines.launch
import timber.log.Timber

fun AccountManager.createPrincipal(username: String, password: String) {
    // Runs on coroutineScope; callers see the outcome only through createAccountLiveData.
    appCoroutineScope.launch {
        // First, check that internet connection is available
        if (!networkConnectivity.isNetworkAvailable()) {
            createAccountLiveData().postValue(Resource(Status.ERROR, null, "internet_error", null))
            return@launch
        }

        // Only IOException is turned into an error state; any other exception from the request is
        // not caught here.
        try {
            val response = networkRepository.createPrincipal(username, password, null, null)

            val principalResponseBody = response.body()
            val errorBody = response.errorBody()

            // A successful status with a null body is treated as a failure and takes the error
            // branch.
            if (response.isSuccessful && principalResponseBody != null) {

                // On success, store the JWT
                tokenRepository.setToken(principalResponseBody.jwt)

                // Next, log in with the new credentials
                loginAsync(username, password, false)

                // Update LiveData with success.
                createAccountLiveData().postValue(Resource(Status.SUCCESS, CreateAccountData(0), null, null))

                // Tell MixPanel that the account has been created
                mixpanelHelper.mixpanelManager.queueEvent(
                    MixpanelEvent(
                        MixpanelEvent.Builder("Create Account").apply {
                            // Every created account is tracked with this same plan value.
                            addProperty("plan", "3-day trial")
                        }
                    )
                )
            } else {

                // On error, parse the error response and post the error path and error message to LiveData
                if (errorBody == null) {
                    createAccountLiveData().postValue(
                        Resource(
                            Status.ERROR,
                            null,
                            "error_unknown",
                            null
                        )
                    )
                } else {
                    // If the body is not valid JSON, errorResponse stays null and ERROR is posted
                    // with a null message and path.
                    var errorResponse: CreateAccountErrorResponse? = null
                    try {
                        val gson = Gson()
                        errorResponse =
                            gson.fromJson(errorBody.string(), CreateAccountErrorResponse::class.java)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                    createAccountLiveData().postValue(
                        Resource(
                            Status.ERROR,
                            null,
                            errorResponse?.error,
                            errorResponse?.errorPath
                        )
                    )
                }
            }
        } catch (ioe: IOException) {

            // On a network failure, post a generic error to LiveData
            createAccountLiveData().postValue(Resource(Status.ERROR, null, "unknown_error", null))
        }
    }
}
