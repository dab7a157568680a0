package com.rallerex.vyprvpn.app.common.logging

import timber.log.Timber

/**
 * The app's logging front over Timber. Callers reach it as `Logger.debug(...)`, `Logger.log.info(...)`,
 * `Logger.INSTANCE`, `Logger.LOG`, `Logger.instance`, `Logger.logger` or `Logger.Companion`: all
 * are the one companion. Messages are Timber format strings with their arguments.
 */
open class Logger {

    fun log(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun log(message: String?, t: Throwable?, vararg args: Any?) = Timber.d(t, message, *args)

    fun print(message: String?) = Timber.d(message)

    fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun d(t: Throwable?) = Timber.d(t)

    fun debug(message: String?, vararg args: Any?) = Timber.d(message, *args)

    fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun info(message: String?, vararg args: Any?) = Timber.i(message, *args)

    fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)

    fun w(message: String?, t: Throwable?) = Timber.w(t, message)

    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)

    fun warn(message: String?, t: Throwable?) = Timber.w(t, message)

    fun warn(t: Throwable?) = Timber.w(t)

    fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)

    fun e(message: String?, t: Throwable?) = Timber.e(t, message)

    fun e(t: Throwable?) = Timber.e(t)

    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)

    fun error(message: String?, t: Throwable?) = Timber.e(t, message)

    fun error(t: Throwable?) = Timber.e(t)

    /** Reports a caught exception that the caller goes on from. */
    fun report(t: Throwable?) = Timber.e(t)

    /** Sets the tag of the next message only. */
    fun tag(tag: String): Logger {
        Timber.tag(tag)
        return this
    }

    companion object : Logger() {
        @JvmField val log: Logger = this
        @JvmField val LOG: Logger = this
        @JvmField val INSTANCE: Logger = this
        @JvmField val instance: Logger = this
        @JvmField val logger: Logger = this

        @JvmStatic
        fun logException(t: Throwable?) = Timber.e(t)
    }
}
