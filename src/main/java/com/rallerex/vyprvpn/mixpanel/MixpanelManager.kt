/*
 * Collects analytics events in an in-memory log and sends each one to the network repository as a
 * Base64-encoded JSON object, with shared properties added. sendEvent checks the user's opt-in
 * preference and then calls queueEvent, which either holds the event for throttling or calls
 * flushEvents. flushEvents runs on the IO dispatcher under a mutex, sends every unsent entry at
 * the same time through trackEvent, and then removes the entries marked sent. distinctId reads the
 * stored random identifier, or creates and stores one, and blocks the calling thread while it does
 * so.
 */
package com.rallerex.vyprvpn.mixpanel

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.SettingsRepository
import model.EventLogEntry
import model.Property
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.UUID
import timber.log.Timber

@Suppress("TooManyFunctions")
class MixpanelManager(
    private val vyprPreferences: VyprPreferences,
    private val settingsRepository: SettingsRepository,
    private val networkRepository: NetworkRepository,
    private val baseCoroutineErrorHandler: CoroutineExceptionHandler,
    private val appCoroutineScope: CoroutineScope
) {
    /**
     * The list is synchronized because callers add to it while the flush coroutine reads and
     * prunes it. An entry stays here until trackEvent returns true, so a failed send is tried
     * again on a later flush.
     */
    private val mEventLog = Collections.synchronizedList(mutableListOf<EventLogEntry>())

    private val mutex by lazy { Mutex() }
    /**
     * SuperPropertiesProvider builds this list once, on first use, and every event reuses it;
     * getSuperProperties copies it into a new list for each event.
     */
    private val superProperties by lazy { SuperPropertiesProvider(this)() }
    @JvmField
    internal val appVersion =
        String.format(Locale.US, "%s(%d)", "6.1.0", 115062)
    @JvmField
    internal val osVersion = if (Build.VERSION.RELEASE == null) "UNKNOWN" else Build.VERSION.RELEASE

    /**
     * Example: with 12 entries, the first at t=0 and a new one at t=15000 ms, the gap is 15000 ≤
     * 20000, so the event waits; a new one at t=25000 starts a flush.
     */
    @Synchronized
    fun queueEvent(event: MixpanelEvent) {
        mEventLog.add(EventLogEntry(event))
        // Once the log holds ten or more entries the event is only stored and leaves with a later
        // flush while the oldest entry is at most 20 seconds older; otherwise the log is flushed.
        if (mEventLog.size >= 10 && event.timestamp - mEventLog.first().event.timestamp <= 20_000) {
            Timber.d("Queuing the mixpanel event %s. " +
                    "Will send it later for throttling.", event.name)
        } else {
            flushEvents()
        }
    }

    @Suppress("ComplexCondition")
    fun flushEvents() {
        appCoroutineScope.launch(Dispatchers.IO + baseCoroutineErrorHandler) {
            // The mutex runs flushes one after another, so a second flush only sees sent flags
            // that the first flush has already set.
            mutex.withLock {
                val deferredEvents = mutableListOf<Deferred<Unit>>()
                // only the entries present when the flush starts are sent
                for (index in 0 until mEventLog.size) {
                    val logEntry = mEventLog[index]
                    if (!logEntry.sent) {
                        deferredEvents += async {
                            // A false result leaves the entry unsent, so it stays in the log for
                            // the next flush.
                            logEntry.sent = trackEvent(event = logEntry.event)
                        }
                    }
                }
                // The code waits for every send before pruning, so removeAll sees the final sent
                // flags.
                deferredEvents.awaitAll()
                // cleanup: prune sent events
                mEventLog.removeAll { it.sent }
            }
        }
    }
    private suspend fun getSuperProperties(): MutableList<Property> {
        val subscriberStatus = settingsRepository.settings?.vpn?.accountLevelDisplay
        val ip: String? =
            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.LastResolvedUserPhysicalIp)
        val properties = mutableListOf<Property>()
        properties.addAll(superProperties)
        properties.add(
            Property(
                "App Language",
                when (Locale.getDefault().language) {
                    "ar" -> "Arabic"
                    "de" -> "German"
                    "nl" -> "Dutch"
                    "fr" -> "French"
                    "ko" -> "Korean"
                    "ja" -> "Japanese"
                    "zh" -> "Chinese"
                    "tr" -> "Turkish"
                    "es" -> "Spanish"
                    "pt" -> "Portuguese"
                    "it" -> "Italian"
                    else -> "English"
                }
            )
        )

        // A null or empty status or ip is left out.
        if (!subscriberStatus.isNullOrEmpty()) {
            properties.add(Property("Subscriber Status", subscriberStatus))
        }

        if (!ip.isNullOrEmpty()) {
            properties.add(Property("ip", ip))
        }
        return properties
    }

    suspend fun sendEvent(event: MixpanelEvent) {
        try {
            // When the preference is off, the event is dropped and not queued. Exceptions from
            // reading the preference or from queueing are logged and not rethrown.
            if (vyprPreferences.isImproveVyprVpnEnabled()) {
                queueEvent(event)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private suspend fun trackEvent(event: MixpanelEvent): Boolean {
        Timber.d("Sending mixpanel event: %s", event.toString())
        val properties = getSuperProperties()
        val eventHash = try {
            val eventBuilder = JSONObject()
            eventBuilder.put("event", event.name)

            val superProperty = JSONObject()

            // Event properties are written first, so a shared property with the same key
            // overwrites them through JSONObject.put.
            event.properties?.forEach { property ->
                superProperty.put(property.key, property.value)
            }

            properties.forEach { mixpanelProperty ->
                superProperty.put(mixpanelProperty.key, mixpanelProperty.value)
            }

            eventBuilder.put("properties", superProperty)

            JSONArray().put(eventBuilder)
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            Base64.encode(eventBuilder.toString().encodeToByteArray(), Base64.DEFAULT)?.let { String(it) }
        } catch (e: JSONException) {
            Timber.e(e)
            null
        }
        try {
            // Any response counts as delivered, whatever its status code; only an IOException
            // returns false.
            val response = networkRepository.sendMixpanelEvent(requireNotNull(eventHash))
            Timber.d("Mixpanel event '%s' API call response: %d", event.name, response.code())
            return true
        } catch (e: IOException) {
            Timber.d("Mixpanel event '%s' API call failed: %s", event.name, e.message)
        }

        return false
    }

    /**
     * The first call stores a new UUID, and every later call returns that same value.
     */
    fun distinctId(): String = runBlocking {
        var distinctId =
            vyprPreferences.getDataStoreValue(VyprPreferences.PreferenceKey.MixpanelDistinctId)
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = UUID.randomUUID().toString()
            vyprPreferences.setDataStoreValue(
                VyprPreferences.PreferenceKey.MixpanelDistinctId,
                distinctId
            )
        }
        distinctId ?: ""
    }
}
