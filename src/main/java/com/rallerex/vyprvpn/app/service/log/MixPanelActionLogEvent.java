/*
 * Represents one user action (activity plus cause) as a LogEvent that can be turned into JSON or
 * into ContentValues for the MIXPANEL_LOG_URI table. It can also be rebuilt from a cursor row
 * whose columns follow columnStringArray.
 */
package com.rallerex.vyprvpn.app.service.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;
import com.rallerex.vyprvpn.app.common.log.LogEvent;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelActionLogEvent extends LogEvent{

  /**
   * The cursor constructor reads columns by their position in this array (Time is 1, Activity 2,
   * Cause 3), so queries must project columns in this order.
   */
  private static final String[] columnStringArray = {
    "_id", "Time", "Activity", "Cause"};

  private String activity, cause;

  public MixPanelActionLogEvent(String activity, String cause) {
    this.activity = activity;
    this.cause = cause;
  }

  /**
   * The cursor must already be positioned on a row; timestamp is the field inherited from
   * LogEvent.
   */
  public MixPanelActionLogEvent(Cursor cursor) {
    List<String> listOfLogColumns = Arrays.asList(columnStringArray);
    timestamp = cursor.getLong(listOfLogColumns.indexOf("Time"));
    activity = cursor.getString(listOfLogColumns.indexOf("Activity"));
    cause = cursor.getString(listOfLogColumns.indexOf("Cause"));
  }

  public static void logAction(String activity, String cause){
    new MixPanelActionLogEvent(activity, cause).register();
  }

  public String getActivity() {
    return activity;
  }

  public String getCause() {
    return cause;
  }

  /**
   * Setters return this so calls can be chained.
   */
  public MixPanelActionLogEvent setActivity(String activity) {
    this.activity = activity;
    return this;
  }

  public MixPanelActionLogEvent setCause(String cause) {
    this.cause = cause;
    return this;
  }

  public static final  String jsonActivityKey = "Activity";
  public static final String jsonCauseKey = "Cause";

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    // The time comes from the inherited getTime and is wrapped in a Date under the key "date".
    json.put("date", new Date(getTime()));
    json.put(jsonActivityKey, activity);
    json.put(jsonCauseKey, cause);
    return json;
  }

  @Override public void register() {
  }

  /**
   * Keys match the column names the cursor constructor reads back; _id is not set here.
   */
  @Override public ContentValues getContentValuesForDb() {
    ContentValues value = new ContentValues();
    value.put("Time", getTime());
    value.put("Activity", getActivity());
    value.put("Cause", getCause());
    return value;
  }

  @Override
  public Uri getContentUri() {
    return VyprDataProvider.MIXPANEL_LOG_URI;
  }
}
