/*
 * Represents one application log entry, a tag and a message with the timestamp held by LogEvent,
 * and moves it between forms: it is built from a cursor row, turned into ContentValues for the
 * system log URI, or into JSON with date, tag and message. register stores it through
 * DatabaseWrapper only when connection logging is on in user settings.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.UserSettingsWrapper;
import com.rallerex.vyprvpn.app.datamodel.database.VyprDataProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds information for each of the given application related log events.
 */
public class ApplicationLogEvent extends LogEvent {

    /**
     * Column order the cursor constructor relies on: it reads each field at that name's position
     * here, so Time comes from index 1, Tag from 2 and Message from 3.
     */
    private static final String[] columnStringArray = new String[]{"_id", "Time", "Tag", "Message"};

    public static final String jsonMessageKey = "message";
    public static final String jsonTagKey = "tag";

    private String tag;
    private String message;

    public ApplicationLogEvent(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public ApplicationLogEvent(Cursor cursor) {
        List<String> listOfLogColumns = Arrays.asList(columnStringArray);

        timestamp = cursor.getLong(listOfLogColumns.indexOf("Time"));
        tag = cursor.getString(listOfLogColumns.indexOf("Tag"));
        message = cursor.getString(listOfLogColumns.indexOf("Message"));
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject logJSON = new JSONObject();
        logJSON.put("date", new Date(getTime()));
        logJSON.put(jsonTagKey, tag);
        logJSON.put(jsonMessageKey, message);
        return logJSON;
    }

    @Override
    public void register() {
        VpnApplication application = VpnApplication.getInstance();
        Context context = application.getBaseContext();

        // Unlike ConnectionLogEvent, this check and the database write run on the calling thread,
        // and no LOG_EVENT broadcast is sent.
        boolean isConnectionLoggingOn = UserSettingsWrapper.getInstance(context).isConnectionLoggingOn();

        if (isConnectionLoggingOn) {
            DatabaseWrapper dbWrapper = DatabaseWrapper.getInstance(context);
            dbWrapper.addLogEvent(this);
        }
    }

    @Override
    public ContentValues getContentValuesForDb() {
        ContentValues contentValues = new ContentValues();
        // Keys are the column names from columnStringArray; _id is not supplied.
        contentValues.put("Time", getTime());
        contentValues.put("Tag", getTag());
        contentValues.put("Message", getMessage());
        return contentValues;
    }

    @Override
    public Uri getContentUri() {
        return VyprDataProvider.SYSTEM_LOG_URI;
    }
}
