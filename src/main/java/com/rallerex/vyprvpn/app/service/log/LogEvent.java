/*
 * Base for log entries. Each subclass stores itself through register, supplies its database row
 * and content URI, and converts itself to JSON. This class stamps the creation time and orders
 * events by it. makeLogFile reads all stored events through the database wrapper and writes them
 * as one JSON object into a cache file.
 */
package com.rallerex.vyprvpn.app.service.log;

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
    public static final String jsonLogEventsKey = "log events";
    public static final String jsonDateKey = "date";

    /**
     * Milliseconds since the epoch, set at construction; ConnectionLogEvent overwrites it when
     * rebuilding a stored event.
     */
    protected long timestamp;

    public LogEvent() {
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public int compareTo(LogEvent another) {
		// Compare the long timestamps directly so the sign is reliable for any distance apart.
		return Long.compare(timestamp, another.getTime());
    }

	public abstract ContentValues getContentValuesForDb();
	public abstract JSONObject toJSON() throws JSONException;
	public abstract void register();
	public abstract Uri getContentUri();

	public long getTime() {
		return timestamp;
	}

	public static File makeLogFile(Context context) {
		DatabaseWrapper dbWrapper = VpnApplication.getInstance().getDatabaseWrapper();
		JSONObject logsJSON = logListToJSON(dbWrapper.getAllLogEvents());

		File vyprlogfile = new File(context.getCacheDir() + File.separator + "Vyprlog.txt");

		// Opened with append false, so each call replaces the previous file. Any failure is only
		// printed and the file is returned anyway, possibly empty or partly written.
		try (FileOutputStream fos = new FileOutputStream(vyprlogfile, false)) {
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
			// Write the JSON text to the file.
			osw.write(logsJSON.toString());
			osw.flush();
			osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vyprlogfile;
    }

	/**
	 * Wraps the array under the log events key. A JSONException from any event stops the loop
	 * before that put, so the result is then an empty object.
	 */
	private static JSONObject logListToJSON(List<LogEvent> eventList) {
        JSONArray eventsJSONArray;
		JSONObject logsJSON = new JSONObject();
		try {
			eventsJSONArray = new JSONArray();
			for (LogEvent event : eventList) {
				eventsJSONArray.put(event.toJSON());
			}
			logsJSON.put(jsonLogEventsKey, eventsJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return logsJSON;
	}
}
