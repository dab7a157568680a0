package com.rallerex.vyprvpn.app.common.logging;

/**
 * Static front over {@link Logger} for the VPN and business-logic code. Messages are Timber
 * format strings with their arguments.
 */
public final class AppLogger {

    public static final Logger delegate = Logger.log;

    /** Reports a caught exception that the caller goes on from. */
    public static final Logger reporter = Logger.log;

    private AppLogger() {
    }

    public static void d(Throwable t) {
        delegate.d(t);
    }

    public static void debug(String message, Object... args) {
        delegate.debug(message, args);
    }

    public static void info(String message, Object... args) {
        delegate.info(message, args);
    }

    public static void warn(String message, Object... args) {
        delegate.warn(message, args);
    }

    public static void error(String message, Object... args) {
        delegate.error(message, args);
    }

    public static void error(Throwable t) {
        delegate.error(t);
    }

    public static Logger tag(String tag) {
        return delegate.tag(tag);
    }

    public static void logException(Throwable t) {
        Logger.logException(t);
    }
}
