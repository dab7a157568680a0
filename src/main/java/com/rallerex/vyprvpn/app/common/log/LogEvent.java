/*
 * Defines the base type for timestamped log events, which can be ordered by creation time, written
 * as database rows and turned into JSON. A static helper fetches the events returned by the
 * application's database wrapper. It puts each event's JSON into an array under the "log events"
 * key and writes that object to a cache file. Subclasses supply the content URI, database values
 * and JSON form that storage and export depend on.
 */
package com.rallerex.vyprvpn.app.common.log;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.datamodel.database.DatabaseWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogEvent implements Comparable<LogEvent> {

    private static final String TAG = LogEvent.class.getSimpleName();

    public static final String jsonDateKey = "date";
    public static final String jsonLogEventsKey = "log events";

    protected long timestamp;

    public LogEvent() {
        // Wall-clock milliseconds at construction; a subclass that restores an event from storage
        // overwrites this after calling super().
        timestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(LogEvent other) {
        // Orders events oldest first; two events created in the same millisecond compare as equal.
        return Long.compare(timestamp, other.getTime());
    }

    public long getTime() {
        return timestamp;
    }

    public static File makeLogFile(Context context) {
        DatabaseWrapper dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
        JSONObject jsonObject = logListToJSON(dbWrapper.getAllLogEvents());
        File file = new File(context.getCacheDir() + File.separator + "Vyprlog.txt");
        // Opened with append false, so each call replaces the previous export. Any failure only
        // prints a stack trace, and the File is returned whether or not the write succeeded.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
            OutputStreamWriter osr = new OutputStreamWriter(fileOutputStream, "UTF8"); //$NON-NLS-1$
            osr.write(jsonObject.toString());
            osr.flush();
            osr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static JSONObject logListToJSON(List<LogEvent> logEvents) {
        JSONObject logs = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A JSONException from any event's toJSON ends the loop before the array is added, so the
        // caller can get an empty object.
        try {
            for (LogEvent event : logEvents) {
                jsonArray.put(event.toJSON());
            }
            logs.put(jsonLogEventsKey, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logs;
    }

    public abstract Uri getContentUri();

    public abstract void register();

    public abstract ContentValues getContentValuesForDb();

    public abstract JSONObject toJSON() throws JSONException;

}
