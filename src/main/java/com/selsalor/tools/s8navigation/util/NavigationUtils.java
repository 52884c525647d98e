/*
 * Collects the app's static helpers: preference keys, touch-area size limits, the per-style name
 * and icon tables, and thin wrappers around platform services (store and web intents, device admin
 * lock and uninstall, toasts, vibration, home and installer checks). Settings are kept in
 * AppPreferences as ints and strings, and every int read here goes through getPrefInt, which opens
 * a new AppPreferences on each call. An on/off option counts as on only when its stored int is 1.
 * broadcastSettings sends the current values in one intent, while the other two broadcast methods
 * send bare actions named after their preference keys.
 */
package com.selsalor.tools.s8navigation.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.receiver.AdminReceiver;
import com.selsalor.tools.s8navigation.service.S8NaviService;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;

public final class NavigationUtils {
    /**
     * Of these keys, only screenShotHideKey, screenShotMuteKey, addMoreButtonKey, pinModeKey and
     * disableInFullScreenKey are read in this class. pinModeKey and disableInFullScreenKey also
     * serve as broadcast action names.
     */
    public static String rateKey = "Rate_one";
    public static String positionGuideKey = "position_guild_one";
    public static String screenWidthFirstKey = "screen_width_first_get";
    public static String screenShotHideKey = "screen_shot_hide";
    public static String screenShotMuteKey = "screen_shot_mute";
    public static String addMoreButtonKey = "add_more_button";
    public static String pinModeKey = "pin_mode";
    public static String actionShowByNavigation = "ACTION_SHOW_BY_S8NAVIGATION";
    public static String actionShowByNavigationFlex = "ACTION_SHOW_BY_S8NAVIGATION_FLEX";
    public static String actionShowHideTouchViewBg = "action_show_hide_touch_view_bg";
    public static String actionTouchableUpdatePositionBottom = "action_touchable_update_position_bottom";
    public static String actionTouchableUpdateHeightBottom = "action_touchable_update_height_bottom";
    public static String actionTouchableUpdateWidthBottom = "action_touchable_update_width_bottom";
    public static String actionTouchableUpdatePositionLeft = "action_touchable_update_position_left";
    public static String actionTouchableUpdateHeightLeft = "action_touchable_update_height_left";
    public static String actionTouchableUpdateWidthLeft = "action_touchable_update_width_left";
    public static String actionTouchableUpdatePositionNavi = "action_touchable_update_position_navi";
    public static String actionTouchableUpdateHeightNavi = "action_touchable_update_height_navi";
    public static String actionTouchableUpdateWidthNavi = "action_touchable_update_width_navi";
    public static String widthInOrientationKey = "width_in_orientation";
    public static String actionUpdateWhiteList = "action_update_white_list";
    public static String homeButtonDoubleKey = "home_button_double";
    public static String recentButtonDoubleKey = "recent_button_double";
    public static String backButtonDoubleKey = "back_button_double";
    public static String homeButtonLongKey = "home_button_long";
    public static String recentButtonLongKey = "recent_button_long";
    public static String backButtonLongKey = "back_button_long";
    public static String disableInFullScreenKey = "disable_in_full_screen";
    /**
     * Maximum and default sizes come in pairs for the bottom, left and nav areas, and each default
     * stays within its maximum: 600 of 800, 40 of 60, 40 of 60, 800 of 1000, 1000 of 1000, 150 of
     * 250.
     */
    public static int maxBottomWidth = 800;
    public static int defaultBottomWidth = 600;
    public static int maxBottomHeight = 60;
    public static int defaultBottomHeight = 40;
    public static int maxLeftWidth = 60;
    public static int defaultLeftWidth = 40;
    public static int maxLeftHeight = 1000;
    public static int defaultLeftHeight = 800;
    public static int maxNavWidth = 1000;
    public static int defaultNavWidth = 1000;
    public static int maxNavHeight = 250;
    public static int defaultNavHeight = 150;
    public static int landscapeNavWidth = 1000;
    /**
     * Twenty-nine names, in the same order as recentIconRes, homeIconRes and backIconRes. Index i
     * of all four arrays describes one style, so a new style must be added at the same position in
     * each. StyleListAdapter's fixed count of 29 must match the length.
     */
    public static String[] styleNames = new String[]{
            "My Love",
            "s8 white",
            "sysbar II",
            "back_white",
            "boder",
            "cdote",
            "circle III",
            "circle",
            "line",
            "mark",
            "mg",
            "prohibition",
            "rect",
            "rect II",
            "rect III",
            "shape III",
            "smile",
            "square",
            "star",
            "talk",
            "tree",
            "tryangle",
            "curve",
            "curve II",
            "ldote",
            "tilde",
            "circle II",
            "line II",
            "windows 10"
    };
    /**
     * Recent-button icon for each style, indexed like styleNames.
     */
    public static int[] recentIconRes = new int[]{
            R.drawable.ic_recent_bachduong,
            R.drawable.ic_s8_recent_white,
            R.drawable.ic_sysbar_recent_ll,
            R.drawable.ic_recent_white,
            R.drawable.ic_ic_boder_recent,
            R.drawable.ic_cdote_recent,
            R.drawable.ic_circle3_recent,
            R.drawable.ic_circle_recent,
            R.drawable.ic_line_recent,
            R.drawable.ic_mark_recent,
            R.drawable.ic_mg_recent,
            R.drawable.ic_prohibition_recent,
            R.drawable.ic_rect_recent,
            R.drawable.ic_rect2_recent,
            R.drawable.ic_rect3_recent,
            R.drawable.ic_shape2_recent,
            R.drawable.ic_smile_recent,
            R.drawable.ic_square_recent,
            R.drawable.ic_star_recent,
            R.drawable.ic_talk_recent,
            R.drawable.ic_tree_recent,
            R.drawable.ic_tryangle_recent,
            R.drawable.ic_curve_recent,
            R.drawable.ic_curve2_recent,
            R.drawable.ic_ldote_recent,
            R.drawable.ic_tilde_recent,
            R.drawable.ic_circle2_recent,
            R.drawable.ic_line2_recent,
            R.drawable.ic_w10_recent
    };
    /**
     * Home-button icon for each style, indexed like styleNames.
     */
    public static int[] homeIconRes = new int[]{
            R.drawable.ic_home_heart,
            R.drawable.ic_s8_home_white,
            R.drawable.ic_sysbar_home_ll,
            R.drawable.ic_home_white,
            R.drawable.ic_ic_boder_home,
            R.drawable.ic_cdote_home,
            R.drawable.ic_circle3_home,
            R.drawable.ic_circle_home,
            R.drawable.ic_line_home,
            R.drawable.ic_mark_home,
            R.drawable.ic_mg_home,
            R.drawable.ic_prohibition_home,
            R.drawable.ic_rect_home,
            R.drawable.ic_rect2_home,
            R.drawable.ic_rect3_home,
            R.drawable.ic_shape2_home,
            R.drawable.ic_smile_home,
            R.drawable.ic_square_home,
            R.drawable.ic_star_home,
            R.drawable.ic_talk_home,
            R.drawable.ic_tree_home,
            R.drawable.ic_tryangle_home,
            R.drawable.ic_curve_home,
            R.drawable.ic_curve2_home,
            R.drawable.ic_ldote_home,
            R.drawable.ic_tilde_home,
            R.drawable.ic_circle2_home,
            R.drawable.ic_line2_home,
            R.drawable.ic_w10_home
    };
    /**
     * Back-button icon for each style, indexed like styleNames.
     */
    public static int[] backIconRes = new int[]{
            R.drawable.ic_back_bocap,
            R.drawable.ic_s8_back_white,
            R.drawable.ic_sysbar_back_ll,
            R.drawable.ic_back_white,
            R.drawable.ic_ic_boder_back,
            R.drawable.ic_cdote_back,
            R.drawable.ic_circle3_back,
            R.drawable.ic_circle_back,
            R.drawable.ic_line_back,
            R.drawable.ic_mark_back,
            R.drawable.ic_mg_back,
            R.drawable.ic_prohibition_back,
            R.drawable.ic_rect_back,
            R.drawable.ic_rect2_back,
            R.drawable.ic_rect3_back,
            R.drawable.ic_shape2_back,
            R.drawable.ic_smile_back,
            R.drawable.ic_square_back,
            R.drawable.ic_star_back,
            R.drawable.ic_talk_back,
            R.drawable.ic_tree_back,
            R.drawable.ic_tryangle_back,
            R.drawable.ic_curve_back,
            R.drawable.ic_curve2_back,
            R.drawable.ic_ldote_back,
            R.drawable.ic_tilde_back,
            R.drawable.ic_circle2_back,
            R.drawable.ic_line2_back,
            R.drawable.ic_w10_back
    };
    private static boolean firstRun = true;

    /**
     * Opens this app's store page through a market: URI. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it. If no installed app handles the scheme,
     * ActivityNotFoundException is swallowed and nothing happens.
     */
    public static void openAppInStore(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * Same as openAppInStore, but for a fixed package id instead of this app's own.
     */
    public static void openS9NavigationInStore(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + "com.example.s9navigation"));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * From API 23 on, WRITE_SETTINGS is granted on a special settings screen rather than as a
     * normal permission, so Settings.System.canWrite is the check there. Older versions use a
     * plain permission check.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns false for a null context or a missing policy service. Otherwise it reports whether
     * AdminReceiver is currently an active device admin.
     */
    public static boolean isDeviceAdminActive(Context context) {
        if (context == null) return false;
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (manager == null) return false;
        return manager.isAdminActive(new ComponentName(context, AdminReceiver.class));
    }

    /**
     * DevicePolicyManager.lockNow throws SecurityException unless this app is an active device
     * admin, so callers should check isDeviceAdminActive first.
     */
    public static void lockScreen(Context context) {
        if (context == null) return;
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (manager == null) return;
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        manager.lockNow();
    }

    /**
     * Deactivates AdminReceiver, but only if it is active, because removeActiveAdmin expects an
     * active admin.
     */
    public static void removeDeviceAdmin(Context context) {
        if (context == null) return;
        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        if (manager.isAdminActive(admin)) {
            manager.removeActiveAdmin(admin);
        }
    }

    /**
     * An app that is still an active device admin cannot be uninstalled, so the admin is removed
     * before the uninstall prompt starts. Any failure to start that prompt is ignored.
     */
    public static void uninstallApp(Context context) {
        removeDeviceAdmin(context);
        try {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                    Uri.parse("package:" + context.getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes one string value through a new AppPreferences. savePrefString below stores values the
     * same way.
     */
    public static void savePrefValue(Context context, String key, String value) {
        AppPreferences pref = new AppPreferences(context);
        pref.put(key, value);
    }

    public static void savePrefString(Context context, String key, String value) {
        AppPreferences pref = new AppPreferences(context);
        pref.put(key, value);
    }

    /**
     * Int counterpart of the writers above; values read back with getPrefInt.
     */
    public static void savePrefInt(Context context, String key, int value) {
        AppPreferences pref = new AppPreferences(context);
        pref.put(key, value);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * time is in milliseconds. The call does nothing when the device offers no vibrator service.
     */
    public static void vibrate(Context context, int time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(time);
    }

    /**
     * Resolves the activity that answers a HOME intent by default and compares its package to
     * packageName. If any step fails, such as resolveActivity returning null or no package being
     * given, the exception is caught and the result stays false.
     */
    public static boolean isDefaultHomePackage(Context context, String packageName) {
        boolean res = false;
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            res = context.getPackageManager().resolveActivity(startMain,
                    PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName.equals(packageName);
        } catch (Exception ignored) {
        }

        return res;
    }

    /**
     * Only API 23 and up can return true. The test is a substring match, so any name that contains
     * the fixed installer id matches, while null or empty names return false.
     */
    public static boolean isPackageInstallerPackage(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!TextUtils.isEmpty(packageName) && packageName.contains("com.google.android.packageinstaller"))
                return true;
        }

        return false;
    }

    /**
     * When no icon color has been stored under "color_icon", the default is opaque white.
     */
    public static int getIconColor(Context context) {
        return getPrefInt(context, "color_icon", 0xFFFFFFFF);
    }

    /**
     * SRC_IN keeps the image's own alpha shape and replaces its colors with the given color, so
     * icons of any style take one uniform tint.
     */
    public static void setIconColor(int color, ImageView imgView) {
        imgView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The saved list is a JSON string under "arr_app". An empty string, which is also the default
     * when the key is absent, gives a new empty list without calling Gson.
     */
    public static ArrayList<KeyValuePair> loadSavedApps(Context context) {
        String input = getPrefString(context, "arr_app", "");
        if (input.isEmpty()) return new ArrayList<>();
        Gson gson = new Gson();
        return gson.fromJson(input, new AppListTypeToken().getType());
    }

    /**
     * Same as loadSavedApps, but reads the JSON from any preference key given in prefName.
     */
    public static ArrayList<KeyValuePair> loadAppList(Context context, String prefName) {
        String input = getPrefString(context, prefName, "");
        if (input.isEmpty()) return new ArrayList<>();
        Gson gson = new Gson();
        return gson.fromJson(input, new AppListTypeToken().getType());
    }

    /**
     * Scans up to 1000 running services. A service matches when its class name contains
     * S8NaviService's full name.
     */
    public static boolean isNaviServiceRunning(Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
            if (service.service.getClassName().contains(S8NaviService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the integer Android SDK Version
     *
     * @return Android SDK Version (API level)
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Opens url in whatever app handles it. If none does, the ActivityNotFoundException is
     * swallowed.
     */
    public static void openUrl(Context context, String url) {
        Intent webPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            webPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webPageIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    private static String getPrefString(Context context, String key, String defaultValue) {
        AppPreferences pref = new AppPreferences(context);
        return pref.getString(key, defaultValue);
    }

    /**
     * Maps a list item number to a delay in seconds. Items 1 to 5 give 5, 10, 15, 30 and 60, and
     * items 6 to 8 give 1, 2 and 3. For example, item 6 returns 1 and item 2 returns 10. Item 0
     * and any other value return 0.
     */
    public static int getHideDelaySeconds(int item) {
        switch (item) {
            case 6:
                return 1;
            case 7:
                return 2;
            case 8:
                return 3;
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 15;
            case 4:
                return 30;
            case 5:
                return 60;
            default:
                return 0;
        }
    }

    /**
     * A TypeToken subclass keeps the full generic type ArrayList<KeyValuePair> at runtime despite
     * erasure, so Gson builds KeyValuePair elements rather than generic maps.
     */
    static final class AppListTypeToken extends TypeToken<ArrayList<KeyValuePair>> {
    }

    /**
     * Defaults differ by option: left, bottom, screenshot hiding and muting count as on when
     * unset, while full-screen disabling, extra button and pin mode count as off.
     */
    public static boolean isLeftEnabled(Context context) {
        return getPrefInt(context, "left", 1) == 1;
    }

    public static boolean isBottomEnabled(Context context) {
        return getPrefInt(context, "bottom", 1) == 1;
    }

    public static boolean isScreenShotHidden(Context context) {
        return getPrefInt(context, screenShotHideKey, 1) == 1;
    }

    public static boolean isDisableInFullScreen(Context context) {
        return getPrefInt(context, disableInFullScreenKey, 0) == 1;
    }

    public static boolean isScreenShotMuted(Context context) {
        return getPrefInt(context, screenShotMuteKey, 1) == 1;
    }

    public static boolean isAddMoreButton(Context context) {
        return getPrefInt(context, addMoreButtonKey, 0) == 1;
    }

    public static boolean isPinMode(Context context) {
        return getPrefInt(context, pinModeKey, 0) == 1;
    }

    public static int getAnimationMode(Context context) {
        return getPrefInt(context, "animation_mode", 2);
    }

    /**
     * The main and swipe backgrounds share one default, and background2 has its own. Each is
     * stored as a packed int color.
     */
    public static int getBackgroundColor(Context context) {
        return getPrefInt(context, "background", 0xdd000000);
    }

    public static int getSwipeBackgroundColor(Context context) {
        return getPrefInt(context, "background_swipe", 0xdd000000);
    }

    public static int getBackground2Color(Context context) {
        return getPrefInt(context, "background2", 0x69939394);
    }

    /**
     * Reads an int through a new AppPreferences. If the key is absent, defaultValue is returned,
     * and every typed getter here passes its own default.
     */
    public static int getPrefInt(Context context, String key, int defaultValue) {
        AppPreferences pref = new AppPreferences(context);
        return pref.getInt(key, defaultValue);
    }

    public static int getStyle(Context context) {
        return getPrefInt(context, "style", 1);
    }

    public static int getHideTime(Context context) {
        return getPrefInt(context, "hide_time", 0);
    }

    /**
     * The three swipe settings default to 22. The long-press settings default to 10, 8 and 9 for
     * home, recent and back.
     */
    public static int getHomeSwipe(Context context) {
        return getPrefInt(context, "home_swipe", 22);
    }

    public static int getRecentSwipe(Context context) {
        return getPrefInt(context, "recent_swipe", 22);
    }

    public static int getBackSwipe(Context context) {
        return getPrefInt(context, "back_swipe", 22);
    }

    public static int getHomeLong(Context context) {
        return getPrefInt(context, "home_long", 10);
    }

    public static int getRecentLong(Context context) {
        return getPrefInt(context, "recent_long", 8);
    }

    public static int getBackLong(Context context) {
        return getPrefInt(context, "back_long", 9);
    }

    public static int getPosition(Context context) {
        return getPrefInt(context, "position", 0);
    }

    public static int getVibration(Context context) {
        return getPrefInt(context, "vibration", 30);
    }

    /**
     * Sends one broadcast with seventeen extras holding the current settings. Most extra names
     * equal their preference keys, so receivers read "style" under the same name it is stored
     * with. Mute, pin mode, full-screen disabling, animation mode and vibration are not included.
     */
    public static void broadcastSettings(Context context) {
        Intent intent = new Intent("navigation.settings_action");
        intent.putExtra("left", isLeftEnabled(context));
        intent.putExtra("bottom", isBottomEnabled(context));
        intent.putExtra("background", getBackgroundColor(context));
        intent.putExtra("background2", getBackground2Color(context));
        intent.putExtra("color_icon", getIconColor(context));
        intent.putExtra("background_swipe", getSwipeBackgroundColor(context));
        intent.putExtra("style", getStyle(context));
        intent.putExtra("home_swipe", getHomeSwipe(context));
        intent.putExtra("recent_swipe", getRecentSwipe(context));
        intent.putExtra("back_swipe", getBackSwipe(context));
        intent.putExtra("home_long", getHomeLong(context));
        intent.putExtra("recent_long", getRecentLong(context));
        intent.putExtra("back_long", getBackLong(context));
        intent.putExtra("hide_time", getHideTime(context));
        intent.putExtra("position", getPosition(context));
        intent.putExtra(screenShotHideKey, isScreenShotHidden(context));
        intent.putExtra(addMoreButtonKey, isAddMoreButton(context));
        if (context != null)
            context.sendBroadcast(intent);
    }

    /**
     * Carries no extras: the action name is the pin mode preference key, and receivers have to
     * read the value from preferences themselves.
     */
    public static void broadcastPinMode(Context context) {
        Intent intent = new Intent(NavigationUtils.pinModeKey);
        if (context != null)
            context.sendBroadcast(intent);
    }

    /**
     * Like broadcastPinMode, a bare action named after the disable-in-full-screen key.
     */
    public static void broadcastDisableInFullScreen(Context context) {
        Intent intent = new Intent(NavigationUtils.disableInFullScreenKey);
        if (context != null)
            context.sendBroadcast(intent);
    }
}
