package app.events.defaults

import app.events.ConnectionEvent

/**
 * The default arguments of ConnectionEvent's constructor (a Kotlin data class, decompiled to Java
 * without them): every field after time and name is null unless named.
 */
fun ConnectionEvent(
    time: Long,
    name: String,
    server: String? = null,
    protocol: String? = null,
    vyprIp: String? = null,
    userIp: String? = null,
    user: String? = null,
    cause: String? = null,
    state: String? = null,
    fireWall: String? = null,
    dns: String? = null,
    duration: Long? = null,
    backoff: String? = null,
    attempt: String? = null,
    reason: String? = null,
    message: String? = null,
    port: String? = null
): ConnectionEvent = ConnectionEvent(
    time, name, server, protocol, vyprIp, userIp, user, cause, state, fireWall, dns, duration,
    backoff, attempt, reason, message, port
)
