/*
 * Provides a static logging facade over android.util.Log. Every level-named overload funnels into
 * applicationLog. That method prefixes the tag with the caller's source file, line number and
 * method, found by walking the current thread's stack. Helpers format API call timings and
 * connection events into debug lines. createApplicationLogFile runs logcat as a child process and
 * copies its dump into a cache file.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    private static final boolean SAVE_APPLICATION_LOGS = false;

    public static void v(String msg) {
        applicationLog(Log.VERBOSE, null, msg);
    }

    public static void v(String tag, String msg) {
        applicationLog(Log.VERBOSE, tag, msg);
    }

    public static void v(String msg, Throwable tr) {
        applicationLog(Log.VERBOSE, null, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        applicationLog(Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String msg) {
        applicationLog(Log.DEBUG, null, msg);
    }

    public static void d(String tag, String msg) {
        applicationLog(Log.DEBUG, tag, msg);
    }

    public static void d(String msg, Throwable tr) {
        applicationLog(Log.DEBUG, null, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        applicationLog(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String msg) {
        applicationLog(Log.INFO, null, msg);
    }

    public static void i(String tag, String msg) {
        applicationLog(Log.INFO, tag, msg);
    }

    public static void i(String msg, Throwable tr) {
        applicationLog(Log.INFO, null, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        applicationLog(Log.INFO, tag, msg, tr);
    }

    public static void w(String msg) {
        applicationLog(Log.WARN, null, msg);
    }

    public static void w(String tag, String msg) {
        applicationLog(Log.WARN, tag, msg);
    }

    public static void w(String msg, Throwable tr) {
        applicationLog(Log.WARN, null, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        applicationLog(Log.WARN, tag, msg, tr);
    }

    public static void e(String msg) {
        applicationLog(Log.ERROR, null, msg);
    }

    public static void e(String tag, String msg) {
        applicationLog(Log.ERROR, tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        applicationLog(Log.ERROR, null, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        applicationLog(Log.ERROR, tag, msg, tr);
    }

    public static void apiCallStart(String apiName, long connectionNumber, String msg) {
        // The formatted text is passed as the tag argument, so it follows the caller location;
        // e.g. apiName "login", connection 3 gives tag "API Call[3] - login -> START" with msg as
        // the message.
        d("API Call[" + connectionNumber + "] - " + apiName + " -> START", msg);
    }

    public static void apiCallSuccess(String apiName, long connectionNumber, long runTime) {
        d("API Call[" + connectionNumber + "] - " + apiName + " -> SUCCESS", "run time: " + runTime + "ms");
    }

    public static void apiCallFailure(String apiName, long connectionNumber, String msg, int errorCode, long runTime) {
        // E.g. runTime 120, errorCode 401, msg "denied" gives the message "run time: 120ms[401]
        // denied".
        d("API Call[" + connectionNumber + "] - " + apiName + " -> FAILURE", "run time: " + runTime + "ms[" + errorCode + "] " + msg);
    }

    public static void printStackTrace(final Exception e) {
        // Passes no tag, so the full stack trace becomes the message and the tag is only the
        // caller location.
        e(Log.getStackTraceString(e));
    }

    private static void applicationLog(int priority, String tag, String msg) {
        // The extra internal frame does not shift the reported location, because updateTag
        // searches by class name rather than by fixed depth.
        applicationLog(priority, tag, msg, null);
    }

    private static void applicationLog(int priority, String tag, String msg, Throwable tr) {

        // Computed here, inside the Logger call chain, because updateTag inspects the current
        // thread's stack.
        final String realTag = updateTag(tag);
        if (tr == null) {
            Log.println(priority, realTag, msg);
        } else {
            // Appends the trace after a newline so message and trace go out as a single log entry.
            Log.println(priority, realTag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    /**
     * Scans frames from index 1 for the first Logger frame whose next frame belongs to another
     * class, and reports that next frame. This means calls that pass through several Logger
     * methods, such as apiCallStart calling d, are attributed to the outside caller.
     */
    private static String updateTag(String tag) {
        final String logClassName = Logger.class.getName();

        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        // Find the last frame inside this class; the frame after it is the caller of the log function
        int logCallStart;
        for (logCallStart = 1; logCallStart < ste.length; logCallStart++) {
            final String log = ste[logCallStart].getClassName();
            if (log.equals(logClassName)) {
                // E.g. for the stack updateTag, applicationLog, applicationLog, d,
                // MainActivity.onCreate, the match occurs at d and the index moves to the onCreate
                // frame.
                final String th = ste[logCallStart + 1].getClassName();
                if (!th.equals(logClassName)) {
                    logCallStart++;
                    break;
                }
            }
        }

        // Build tag
        final StackTraceElement intendedLogCallSTE = ste[logCallStart];
        // A file name such as "MainActivity.java" is cut at its last dot, giving "MainActivity".
        final String className = intendedLogCallSTE.getFileName();
        final int dot = className.lastIndexOf(".");
        final String classFileName = className.substring(0, dot);
        final String methodName = intendedLogCallSTE.getMethodName();
        final int lineNum = intendedLogCallSTE.getLineNumber();
        // E.g. "[MainActivity:42 onCreate]".
        final String realTag = "[" + classFileName + ":" + lineNum + ' ' + methodName + "]";

        // Append the caller's tag
        if (!TextUtils.isEmpty(tag)) {
            // Two spaces separate the location from the caller's tag, e.g. "[MainActivity:42
            // onCreate]  Network".
            return realTag + "  " + tag;
        }

        return realTag;
    }

    public static void logApplicationEventWithCursor(@SuppressWarnings("UnusedParameters") Cursor cursor) {
        // Returns immediately, so calls routed here from MixPanelLogger.log(Cursor) have no
        // effect.
        return;
    }

    public static File createApplicationLogFile(Context context)
    {
        File logFile = null;
        {
            String path = context.getCacheDir() + File.separator + "Application.log";

            // -d dumps the current buffer and exits, and -v time adds timestamps. *:D keeps Debug
            // and above for all tags, while Apptentive:E limits that tag to errors.
            String command = "logcat -d -v time *:D Apptentive:E";
            try {
                File createdFile = null;
                Process process = Runtime.getRuntime().exec(command);
                InputStream inputStream = process.getInputStream();
                try {
                    // The output is read fully before waitFor so the child is not left blocked on
                    // a full pipe. Both streams are closed in finally blocks even when the copy
                    // fails.
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    try {
                        IoUtils.copyStream(inputStream, fileOutputStream, null);
                    } finally {
                        IoUtils.closeSilently(fileOutputStream);
                    }
                } finally {
                    IoUtils.closeSilently(inputStream);
                }
                process.waitFor();
                // Only a zero exit status yields a File; otherwise null is returned even though
                // the file may already exist on disk.
                if (process.exitValue() == 0) {
                    createdFile = new File(path);
                }
                // An IOException or InterruptedException skips this assignment, leaving the result
                // null.
                logFile = createdFile;
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }
        }
        return logFile;
    }

    public static void logConnectionEvent(ConnectionLogEvent event) {
        JSONObject logJSON;
        try {
            logJSON = event.toJSON();
            // name and date are read with getString, so if either is missing a JSONException is
            // thrown and nothing is logged; e.g. name "Connect" gives "## CONNECTION LOG EVENT ##
            // \n Connect -> [ date: ...".
            String logTAG = String.format("## CONNECTION LOG EVENT ## \n %s -> [ date: %s", logJSON.getString("name"), logJSON.getString("date"));

            // Each optional key present in the JSON is appended in this fixed order as " | key:
            // value".
            if (logJSON.has("cause")) {
                logTAG += " | cause: " + logJSON.getString("cause");
            }

            if (logJSON.has("server")) {
                logTAG += " | server: " + logJSON.getString("server");
            }

            if (logJSON.has("protocol")) {
                logTAG += " | protocol: " + logJSON.getString("protocol");
            }

            if (logJSON.has("duration")) {
                logTAG += " | duration: " + logJSON.getString("duration");
            }

            if (logJSON.has("user ip")) {
                logTAG += " | user ip: " + logJSON.getString("user ip");
            }

            if (logJSON.has("vypr ip")) {
                logTAG += " | vypr ip: " + logJSON.getString("vypr ip");
            }

            if (logJSON.has("user")) {
                logTAG += " | user: " + logJSON.getString("user");
            }

            if (logJSON.has("state")) {
                logTAG += " | state: " + logJSON.getString("state");
            }

            if (logJSON.has("connection duration")) {
                // Only this value gets a unit suffix, " sec".
                logTAG += " | connection duration: " + logJSON.getString("connection duration") + " sec";
            }

            if (logJSON.has("firewall")) {
                logTAG += " | firewall: " + logJSON.getString("firewall");
            }

            if (logJSON.has("dns")) {
                logTAG += " | dns: " + logJSON.getString("dns");
            }

            if (logJSON.has("backoff")) {
                logTAG += " | backoff: " + logJSON.getString("backoff");
            }

            if (logJSON.has("reconnect attempt")) {
                logTAG += " | reconnect attempt: " + logJSON.getString("reconnect attempt");
            }

            if (logJSON.has("daemon message")) {
                logTAG += " | daemon message: " + logJSON.getString("daemon message");
            }

            if (logJSON.has("disconnect reason")) {
                logTAG += " | disconnect reason: " + logJSON.getString("disconnect reason");
            }

            logTAG += " ]";
            // Has no tag, so the reported location is whoever called logConnectionEvent, because
            // this frame follows the d frame in the stack.
            Logger.d(logTAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
