/*
 * Provides logcat-style static v/d/i/w/e methods that prefix the tag with the caller's class, line
 * and method. They echo to logcat only when VpnApplication.DEBUG is set, and each also creates a
 * SystemLogEvent. printStackTrace splits an exception's trace into one event per line, all tagged
 * "Exception". Events follow the same cursor, ContentValues and JSON pattern as the other log
 * events, using the SYSTEM_LOG_URI table.
 */
package com.rallerex.vyprvpn.app.service.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;
import com.rallerex.vyprvpn.app.common.log.LogEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogEvent extends LogEvent{

  private String tag, message;

  private static final String[] columnStringArray = {
    "_id", "Time", "Tag", "Message"};

  private static final String exceptionTag = "Exception";
  private static final String exceptionNull = "Exception passed to SystemLogEvent.printStackTrace was null";
  private static final String exceptionStringNull = "Stacktrace printed from exception was null";

  public static void v (String tag, String msg){
    log(Log.VERBOSE, tag, msg);
  }

  public static void d (String tag, String msg){
    log(Log.DEBUG, tag, msg);
  }

  public static void i (String tag, String msg){
    log(Log.INFO, tag, msg);
  }

  public static void w (String tag, String msg){
    log(Log.WARN, tag, msg);
  }

  public static void e (String tag, String msg){
    log(Log.ERROR, tag, msg);
  }

  /**
   * The tag is rewritten before the DEBUG check, so logcat and the event both carry the caller
   * location.
   */
  private static void log (int level, String tag, String msg){
    tag = updateTag(tag);

    if (VpnApplication.DEBUG){
      Log.println(level, tag, msg);
    }

    new SystemLogEvent(tag,msg).register();
  }

  public SystemLogEvent(String tag, String message) {
    this.tag = tag;
    this.message = message;
  }

  /**
   * Columns are read by position in columnStringArray: Time 1, Tag 2, Message 3.
   */
  public SystemLogEvent(Cursor cursor) {
    List<String> logColumnList = Arrays.asList(columnStringArray);
      timestamp = cursor.getLong(logColumnList.indexOf("Time"));
      tag = cursor.getString(logColumnList.indexOf("Tag"));
      message = cursor.getString(logColumnList.indexOf("Message"));
    }

    public String getTag() {
      return tag;
    }

    public String getMessage() {
      return message;
    }

    public static final String jsonTagKey = "tag";
    public static final String jsonMessageKey = "message";

    @Override
    public JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("date", new Date(getTime()));
      json.put(jsonTagKey, tag);
      json.put(jsonMessageKey, message);
      return json;
    }

    @Override
    public void register() {
    }

    @Override public ContentValues getContentValuesForDb() {
      ContentValues value = new ContentValues();
      value.put("Time", getTime());
      value.put("Tag", getTag());
      value.put("Message", getMessage());
      return value;
    }

    @Override
    public Uri getContentUri() {
      return VyprDataProvider.SYSTEM_LOG_URI;
    }

    /**
     * A null exception records one fixed message and returns before any trace is built.
     */
    public static void printStackTrace(Exception e){
      if (e == null){
        new SystemLogEvent(exceptionTag, exceptionNull).register();
        return;
      }

      // Also prints the trace to standard error before capturing it.
      e.printStackTrace();

      // A StringWriter collects the trace so it can be split into lines.
      Writer result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      e.printStackTrace(printWriter);
      String stacktrace = result.toString();

      if (stacktrace == null){
        new SystemLogEvent(exceptionTag, exceptionStringNull);
      }

      // Each line becomes its own event; a header line plus three "at" lines gives four events.
      for (String stLine : stacktrace.split("\n")){
        new SystemLogEvent(exceptionTag, stLine).register();
      }
    }

    /**
     * Derives the caller's location from the current thread's stack.
     */
    private static String updateTag(String userTag) {

      String logClassName = SystemLogEvent.class.getName();
      StackTraceElement[] stArr = Thread.currentThread().getStackTrace();

      // skip to this class's frames, then past them to the caller
      int i = 1;
      // Starting at 1 skips element 0. The first loop finds this class's first frame, and the
      // second loop skips every consecutive frame of this class (updateTag, log, d and so on),
      // leaving i on the external caller.
      while (i < stArr.length && !stArr[i].getClassName().equals(logClassName)) {
        i++;
      }
      while (i < stArr.length && stArr[i].getClassName().equals(logClassName)) {
        i++;
      }
      StackTraceElement stackTraceElement = stArr[i];

      //get the caller's class, method and line
      String className = stackTraceElement.getClassName();
      // Keeps only the simple class name, e.g. "a.b.Foo" becomes "Foo".
      className = className.substring(className.lastIndexOf('.') + 1);
      String methodName = stackTraceElement.getMethodName();
      int line = stackTraceElement.getLineNumber();
      String tag = className + "->" + line + " (" + methodName + ")";

      // A null or empty user tag leaves only the location.
      if (!TextUtils.isEmpty(userTag)) {
        tag += " - " + userTag;
      }
      return tag;
    }

}
