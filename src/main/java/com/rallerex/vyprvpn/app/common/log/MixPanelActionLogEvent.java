/*
 * Defines a log event for an activity and cause pair. It is stored with Time, Activity and Cause
 * columns under MIXPANEL_LOG_URI and exported as JSON with a date. It can be built fresh, stamped
 * with the current time, or rebuilt from a database cursor using positions from the local column
 * array. Setters return the instance so calls can be chained.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelActionLogEvent extends LogEvent {

    public static final String jsonActivityKey = "Activity";
    public static final String jsonCauseKey = "Cause";

    private String activity;
    private String cause;

    public MixPanelActionLogEvent(String activity, String cause) {
        super();
        this.activity = activity;
        this.cause = cause;
    }

    // This constructor is used to restore MixPanelActionLogEvents from the database
    public MixPanelActionLogEvent(Cursor cursor) {
        super();
        // Each column index is its position in columnStringArray ("_id" 0, "Time" 1, "Activity" 2,
        // "Cause" 3), so the cursor must be queried with exactly this projection order.
        List<String> listOfLogColumns = Arrays.asList(columnStringArray);
        // Replaces the construction time set by super() with the stored time.
        this.timestamp = cursor.getLong(listOfLogColumns.indexOf("Time"));
        this.activity = cursor.getString(listOfLogColumns.indexOf("Activity"));
        this.cause = cursor.getString(listOfLogColumns.indexOf("Cause"));
    }

    public String getActivity() { return activity; }
    public String getCause() { return cause; }

    public MixPanelActionLogEvent setActivity(String value) {
        activity = value;
        return this;
    }

    public MixPanelActionLogEvent setCause(String value) {
        cause = value;
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The date is stored as a Date object rather than the raw millisecond value.
        jsonObject.put(jsonDateKey, new Date(getTime()));
        jsonObject.put(jsonActivityKey, activity);
        jsonObject.put(jsonCauseKey, cause);
        return jsonObject;
    }

    @Override
    public void register() {
        // stub
    }

    @Override
    public ContentValues getContentValuesForDb() {
        // Column names match those read by the cursor constructor; _id is not set here.
        ContentValues cv = new ContentValues();
        cv.put("Time", getTime());
        cv.put("Activity", getActivity());
        cv.put("Cause", getCause());
        return cv;
    }

    /**
     * Order matters: the cursor constructor derives column indexes from positions in this array.
     */
    private static final String[] columnStringArray = new String[]{
            "_id",
            "Time",
            "Activity",
            "Cause",
    };

    @Override
    public Uri getContentUri() {
        return VyprDataProvider.MIXPANEL_LOG_URI;
    }
}
