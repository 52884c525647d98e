// Stands in for the Tray library's AppPreferences, kept in one SharedPreferences file of the app.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values are stored as strings, as the library does, so a key keeps working whichever typed
 * accessor reads it. Every instance on the app shares the same file.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    /** Stores an int. */
    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /** Stores a string. */
    public boolean put(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return true;
    }

    /** Reads an int, or defaultValue when the key was never written. */
    public int getInt(String key, int defaultValue) {
        String value = prefs.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /** Reads a string, or defaultValue when the key was never written. */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
