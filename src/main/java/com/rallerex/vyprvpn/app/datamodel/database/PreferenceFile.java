/*
 * Wraps one named Android SharedPreferences file, opened in private mode, with typed get and put
 * calls, plus a pair of methods that store a list of strings as one delimited string. Each method
 * reopens the file through the stored context on every call. Each method locks the
 * UserSettingsWrapper class object, so calls from every instance of this class, whatever file they
 * name, run one at a time, along with any other code that locks that same class. Each write ends
 * in commit, which saves synchronously before the method returns.
 */
package com.rallerex.vyprvpn.app.datamodel.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class PreferenceFile {

    private Context context;
    private String mFileName;

    /**
     * The file name picks which preferences file every call opens; the context is held for the
     * life of this object and used for each lookup.
     */
    public PreferenceFile(Context context, String fileName) {
        this.context = context;
        mFileName = fileName;
    }

    // Clear the entire SharedPreferences store using the file
    public void clear() {
        // The lock is the shared class object rather than this instance, so clearing one file
        // still waits for a read or write in progress on any other file.
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Removes every key in this file only; other preference files are untouched.
            editor.clear();
            editor.commit();
        }
    }

    public boolean contains(String key) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(mFileName,
                    Context.MODE_PRIVATE);
            return prefs.contains(key);
        }
    }


    public void putBoolean(String key, boolean value) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(mFileName,
                    Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        }
    }

    public String getString(String key, String defValue) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(mFileName,
                    Context.MODE_PRIVATE);
            return prefs.getString(key, defValue);
        }
    }

    public void putString(String key, String value) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public int getInt(String k, int def) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(mFileName,
                    Context.MODE_PRIVATE);
            return prefs.getInt(k, def);
        }
    }

    public void putInt(String k, int v) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(k, v);
            editor.commit();
        }
    }

    public long getLong(String k, long def) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            return prefs.getLong(k, def);
        }
    }

    public void putLong(String k, long v) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(k, v);
            editor.commit();
        }
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            // Returns defValue when the key is absent; the set handed back comes straight from
            // SharedPreferences.
            return prefs.getStringSet(key, defValue);
        }
    }

    public void putStringSet(String k, Set<String> values) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(k, values);
            editor.commit();
        }
    }

    /**
     * Returns def when the key is absent or holds an empty string; otherwise splits the stored
     * text on delim.
     */
    public List<String> getStringList(String k, List<String> def,
                                      String delim) {
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences prefs = context.getSharedPreferences(mFileName,
                    Context.MODE_PRIVATE);
            List<String> values = def;
            String raw = prefs.getString(k, null);
            if (raw != null) {
                if (TextUtils.isEmpty(raw)) {
                    values = def;
                } else {
                    // String.split treats delim as a regular expression, so delimiters such as "|"
                    // or "." must be escaped, and trailing empty parts are dropped: "a,b,," split
                    // on "," gives [a, b].
                    String[] parts = raw.split(delim);
                    // Copied into an ArrayList so the caller gets a list that can grow or shrink,
                    // unlike the fixed-size view from Arrays.asList.
                    values = new ArrayList<String>(Arrays.asList(parts));
                }
            }
            return values;
        }
    }

    /**
     * Joins the list with delim between items and none at the end, e.g. [a, b, c] with "," is
     * stored as "a,b,c". An empty list is stored as "", which getStringList reads back as its
     * default rather than an empty list.
     */
    public void putStringList(String k, List<String> strings,
                              String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            sb.append(strings.get(i));
            if (i < strings.size() - 1) {
                sb.append(delim);
            }
        }

        // Only the write needs the lock; the joining above touches nothing but the argument.
        synchronized (UserSettingsWrapper.class) {
            SharedPreferences preferences = context.getSharedPreferences(
                    mFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(k, sb.toString());
            editor.commit();
        }
    }
}
