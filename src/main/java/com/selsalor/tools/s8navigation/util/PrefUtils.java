/*
 * Small static helpers over AppPreferences for flags and strings, plus a check for whether the
 * system shows a navigation bar. A flag is written as the int 1 by setPrefFlag and read with a
 * default of 0, so an unset flag counts as off.
 */
package com.selsalor.tools.s8navigation.util;

import android.content.Context;
import android.content.res.Resources;

import net.grandcentrix.tray.AppPreferences;

public final class PrefUtils {
    /**
     * Looks up the framework bool resource by name. An id of 0 means the resource doesn't exist,
     * and the result is then false.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static void setPrefFlag(Context context, String key) {
        AppPreferences pref = new AppPreferences(context);
        pref.put(key, 1);
    }

    public static void setPrefString(Context context, String key, String val) {
        AppPreferences pref = new AppPreferences(context);
        pref.put(key, val);
    }

    public static int getPrefInt(Context context, String key) {
        AppPreferences pref = new AppPreferences(context);
        return pref.getInt(key, 0);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        AppPreferences pref = new AppPreferences(context);
        return pref.getString(key, defaultValue);
    }

    /**
     * True only when the int stored under a fixed key is 1. Unset reads as 0, so the result is
     * then false.
     */
    public static boolean isProVersion(Context context) {
        return getPrefInt(context, "example_proversion@_navigation") == 1;
    }
}
