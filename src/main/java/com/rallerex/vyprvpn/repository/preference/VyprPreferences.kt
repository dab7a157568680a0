package com.rallerex.vyprvpn.repository.preference

import androidx.datastore.preferences.core.MutablePreferences
import com.rallerex.vyprvpn.repository.apimodel.VersionsFile
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class VyprPreferences() {

    // region Public Read Methods

    suspend fun getVersionsFile(): VersionsFile? = withContext(Dispatchers.IO) {
        // A missing or empty stored string yields null without attempting a parse.
        val versionsFileJson = getDataStoreValue(PreferenceKey.VersionsFileKey) as String?
        if (!versionsFileJson.isNullOrEmpty()) {
            // Malformed JSON is logged and treated as no versions file. Only JsonSyntaxException
            // is caught, so other failures still reach the caller.
            try {
                Gson().fromJson(versionsFileJson, VersionsFile::class.java)
            } catch (e: JsonSyntaxException) {
               Logger.log.e(e)
                null
            }
        } else
            null
    }



    // endregion

    // region Write Methods





    private fun removeKey(preferences: MutablePreferences, key: PreferenceKey<*>) {
        preferences.remove(key = key.key)
    }

    // end region
}
