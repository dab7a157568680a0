package debug.log;

import timber.log.Timber;

/**
 * The older app's debug log (written from its callers: the frontend activities and
 * VyprDataProvider). Each level goes to Timber, which the app already logs through.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }
}
