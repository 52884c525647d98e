/*
 * Robolectric tests for S8NaviService, an accessibility service that adds a navigation bar and
 * edge touch areas (leftBar, bottomBar) to the window manager. start() creates and connects the
 * service and takes as the bar the window holding R.id.home. The tests store preferences through
 * NavigationUtils, send the matching broadcasts and drive the views with synthetic touches. They
 * read the outcome from the shadow window manager's view list, performed global actions, started
 * activities, toasts and AudioManager state. Most action checks go through run(), which stores an
 * action code as the home long-press action, reloads settings and long-presses home.
 */
package com.selsalor.tools.s8navigation.service;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.CustomDialog;
import com.selsalor.tools.s8navigation.activity.ScreenCaptureActivity1;
import com.selsalor.tools.s8navigation.activity.SplashActivity;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.receiver.AdminReceiver;
import com.selsalor.tools.s8navigation.screenshot.ScreenCaptureActivity;
import com.selsalor.tools.s8navigation.util.NavigationActions;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class S8NaviServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); each test calls start() before using it.
     */
    private S8NaviService s;
    /**
     * The window holding R.id.home; start() reassigns it.
     */
    private View bar;

    // The bar in layout 2 with the chosen style and colours; taps on back, home, recents and "more".
    @Test
    public void barButtons() {
        // Settings saved before start() are read when the service connects.
        save("position", 1);
        save("style", 5);
        save("background", 0xff112233);
        save("color_icon", 0xff00ff00);
        save("vibration", 45);
        save(NavigationUtils.addMoreButtonKey, 1);
        start();
        // With position 1, the recents button sits second among the bar's children.
        assertEquals(R.id.recent, ((ViewGroup) bar).getChildAt(1).getId());
        ImageView home = bar.findViewById(R.id.homeIcon);
        // Style 5 picks index 5 of homeIconRes. The icon tint is SRC_IN with the saved icon
        // colour, and the background is a plain ColorDrawable of the saved colour.
        assertEquals(NavigationUtils.homeIconRes[5], shadowOf(home.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(0xff00ff00, PorterDuff.Mode.SRC_IN), home.getColorFilter());
        assertEquals(0xff112233, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.moreIcon).getVisibility());

        tap(bar.findViewById(R.id.back));
        tap(bar.findViewById(R.id.home));
        tap(bar.findViewById(R.id.recent));
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(s).getGlobalActionsPerformed());
        // Each tap vibrates for the saved 45 ms.
        assertEquals(45, shadowOf((Vibrator) s.getSystemService(Vibrator.class)).getMilliseconds());
        tap(bar.findViewById(R.id.more));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Left-edge swipe toggles the bar, bottom-edge swipe up shows it, auto-hide after 2 s, pin mode keeps it.
    @Test
    public void edgeGestures() {
        save("hide_time", 7);
        start();
        assertTrue(windows().contains(bar));
        swipe(s.leftBar, 200, 0);
        assertFalse(windows().contains(bar));
        assertTrue(windows().contains(s.bottomBar));
        swipe(s.bottomBar, 0, -200);
        assertTrue(windows().contains(bar));
        assertFalse(windows().contains(s.bottomBar));
        // Worked timing: swipe already idles 500 ms, so 1500 ms after the gesture the bar is still
        // shown. By 2100 ms it has hidden and the bottom area is back, matching the 2 s delay
        // expected for hide_time 7.
        idleFor(1000);
        assertTrue(windows().contains(bar));
        idleFor(600);
        assertFalse(windows().contains(bar));
        assertTrue(windows().contains(s.bottomBar));

        // With pin mode on, a left swipe followed by 3 s of waiting leaves the bar in place.
        save(NavigationUtils.pinModeKey, 1);
        NavigationUtils.broadcastPinMode(app);
        idle();
        assertTrue(windows().contains(bar));
        swipe(s.leftBar, 200, 0);
        idleFor(3000);
        assertTrue(windows().contains(bar));
    }

    // A long press on home and a swipe up on back run their configured actions.
    @Test
    public void buttonActions() {
        save("home_long", 6);
        start();
        // home_long 6 is expected to open notifications. A swipe up on back hides the bar and
        // brings back the bottom area.
        longPress(bar.findViewById(R.id.home));
        assertEquals(Collections.singletonList(GLOBAL_ACTION_NOTIFICATIONS), shadowOf(s).getGlobalActionsPerformed());
        swipe(bar.findViewById(R.id.back), 0, -200);
        assertFalse(windows().contains(bar));
        assertTrue(windows().contains(s.bottomBar));
    }

    // performAction: global actions, screenshot and app activities, and 22 hiding the bar unless pinned.
    @Test
    public void actionsGlobalScreenshotAppAndHide() {
        start();
        // The mapping this test expects, in order: 1 power dialog, 3 quick settings, 6
        // notifications, 18 split-screen toggle.
        for (int action : new int[]{1, 3, 6, 18}) run(action);
        assertEquals(Arrays.asList(GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), shadowOf(s).getGlobalActionsPerformed());
        run(11);
        assertStarted(SplashActivity.class);
        // Action 7 opens ScreenCaptureActivity1 and removes the bar; action 21 then opens
        // ScreenCaptureActivity.
        run(7);
        assertStarted(ScreenCaptureActivity1.class);
        assertFalse(windows().contains(bar));
        run(21);
        assertStarted(ScreenCaptureActivity.class);

        // The left swipe toggles the bar back in, so action 22 has something to hide.
        swipe(s.leftBar, 200, 0);
        run(22);
        assertFalse(windows().contains(bar));
        save(NavigationUtils.pinModeKey, 1);
        NavigationUtils.broadcastPinMode(app);
        idle();
        // When pinned, action 22 leaves the bar shown.
        run(22);
        assertTrue(windows().contains(bar));
    }

    // performAction: chosen app (12), volume (13, 14), ringer mode (17) and notch broadcasts (19, 20).
    @Test
    public void actionsWithAppsSoundAndBroadcasts() {
        start();
        // With no app chosen, action 12 only shows a toast asking for one.
        run(12);
        assertEquals(app.getString(R.string.open_app_require), ShadowToast.getTextOfLatestToast());
        ComponentName chosen = new ComponentName("com.example.chosen", "com.example.chosen.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(chosen);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package gets a launcher activity so that starting it resolves to the chosen
        // component. The choice is stored as a JSON list of KeyValuePair under the home long-press
        // key.
        pm.addIntentFilterForActivity(chosen, launcher);
        NavigationUtils.savePrefString(app, NavigationUtils.homeButtonLongKey,
                new Gson().toJson(Collections.singletonList(new KeyValuePair("Chosen", "com.example.chosen"))));
        run(12);
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent());

        AudioManager audio = s.getSystemService(AudioManager.class);
        // Volume worked case: from 14, one step up gives 15 with the volume_up toast, and a second
        // step stays at 15 with max_volume. From 1, one step down gives 0, and a second stays at 0
        // with min_volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
        run(13);
        assertSound(15, R.string.volume_up, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(13);
        assertSound(15, R.string.max_volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        run(14);
        assertSound(0, R.string.volume_down, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(14);
        assertSound(0, R.string.min_volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Ringer cycle: normal to vibrate to silent and back to normal, each step with its own
        // toast.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        run(17);
        assertSound(AudioManager.RINGER_MODE_VIBRATE, R.string.vibrate_mode, audio.getRingerMode());
        run(17);
        assertSound(AudioManager.RINGER_MODE_SILENT, R.string.silent_mode, audio.getRingerMode());
        run(17);
        assertSound(AudioManager.RINGER_MODE_NORMAL, R.string.sound_mode, audio.getRingerMode());

        run(19);
        run(20);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Of the last three broadcasts, the first carries the showXNotch action and the last
        // carries actionUpdateXNotch.
        assertEquals(NavigationActions.showXNotch, sent.get(sent.size() - 3).getAction());
        assertEquals(NavigationActions.actionUpdateXNotch, sent.get(sent.size() - 1).getAction());
    }

    // Without device admin the dialog leads to the admin request; with it, action 2 locks the screen.
    @Test
    public void lockScreen() {
        // Without an active admin, action 2 opens CustomDialog. Its positive button leads through
        // S8NaviActivity to the system add-admin request for AdminReceiver.
        save("home_long", 2);
        start();
        longPress(bar.findViewById(R.id.home));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDialog.class.getName(), dialog.getComponent().getClassName());
        CustomDialog host = Robolectric.buildActivity(CustomDialog.class, dialog).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent admin = shadowOf(host).getNextStartedActivity();
        S8NaviActivity request = Robolectric.buildActivity(S8NaviActivity.class, admin).setup().get();
        Intent add = shadowOf(request).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(new ComponentName(app, AdminReceiver.class), add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        assertFalse(keyguard.isKeyguardLocked());
        // Once AdminReceiver is active, the same long press locks the keyguard and starts no
        // activity.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        longPress(bar.findViewById(R.id.home));
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Saved style, colours, edges and hide time, and a size broadcast, reach the running service.
    @Test
    public void liveSettings() {
        start();
        // Changes made after start reach the service only through the settings broadcast.
        save("style", 3);
        save("background", 0xff123456);
        save("color_icon", 0xff0000ff);
        // left 0 removes the left edge area.
        save("left", 0);
        NavigationUtils.broadcastSettings(app);
        idle();
        ImageView home = bar.findViewById(R.id.homeIcon);
        assertEquals(NavigationUtils.homeIconRes[3], shadowOf(home.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_IN), home.getColorFilter());
        assertEquals(0xff123456, ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(windows().contains(s.leftBar));
        // The bar height broadcast carries its value in an extra keyed by the action name; the
        // bar's window height becomes 90.
        send(NavigationUtils.actionTouchableUpdateHeightNavi, 90);
        assertEquals(90, bar.getLayoutParams().height);
        save("hide_time", 6);
        NavigationUtils.broadcastSettings(app);
        // hide_time 6 hides the bar within 1100 ms after the reload.
        idleFor(1100);
        assertFalse(windows().contains(bar));
    }

    // Live settings: edge-area and bar positions and sizes.
    @Test
    public void liveSizesAndPositions() {
        start();
        // Hiding the bar first puts bottomBar into the window manager.
        swipe(s.leftBar, 200, 0);
        send(NavigationUtils.actionTouchableUpdatePositionBottom, 0);
        send(NavigationUtils.actionTouchableUpdateHeightBottom, 55);
        send(NavigationUtils.actionTouchableUpdateWidthBottom, 333);
        // assertLayout reads width, height and gravity. 83 and 85 are the raw gravity values the
        // service is expected to set for these positions.
        assertLayout(s.bottomBar, 333, 55, 83);
        send(NavigationUtils.actionTouchableUpdatePositionLeft, 2);
        send(NavigationUtils.actionTouchableUpdateHeightLeft, 444);
        send(NavigationUtils.actionTouchableUpdateWidthLeft, 22);
        assertLayout(s.leftBar, 22, 444, 83);
        send(NavigationUtils.actionTouchableUpdatePositionNavi, 2);
        send(NavigationUtils.actionTouchableUpdateWidthNavi, 500);
        send(NavigationUtils.actionTouchableUpdateHeightNavi, 70);
        // The swipe brings the bar back so its updated params can be checked.
        swipe(s.leftBar, 200, 0);
        assertLayout(bar, 500, 70, 85);

        save(NavigationUtils.widthInOrientationKey, 700);
        // In landscape, after a configuration-changed broadcast, the bar takes
        // widthInOrientationKey as its width.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(700, bar.getLayoutParams().width);
    }

    // Live settings: edge background tint, disable in full screen.
    @Test
    public void liveEdgeTintAndFullScreen() {
        save("background_swipe", 0xff00ffff);
        start();
        // Value 1 tints the left area's GradientDrawable with background_swipe; value 0 sets the
        // colour to 0, which is fully transparent.
        send(NavigationUtils.actionShowHideTouchViewBg, 1);
        assertEquals(0xff00ffff, ((GradientDrawable) s.leftBar.getBackground()).getColor().getDefaultColor());
        send(NavigationUtils.actionShowHideTouchViewBg, 0);
        assertEquals(0, ((GradientDrawable) s.leftBar.getBackground()).getColor().getDefaultColor());

        // Turning on full-screen disabling adds one probe window, 1 pixel wide. System UI
        // visibility 7 on the probe hides leftBar and 0 shows it again, and turning the setting
        // off removes the probe.
        int before = windows().size();
        save(NavigationUtils.disableInFullScreenKey, 1);
        NavigationUtils.broadcastDisableInFullScreen(app);
        idle();
        View probe = windows().get(windows().size() - 1);
        assertEquals(before + 1, windows().size());
        assertEquals(1, probe.getLayoutParams().width);
        probe.dispatchSystemUiVisibilityChanged(7);
        assertEquals(View.GONE, s.leftBar.getVisibility());
        probe.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, s.leftBar.getVisibility());
        save(NavigationUtils.disableInFullScreenKey, 0);
        NavigationUtils.broadcastDisableInFullScreen(app);
        idle();
        assertFalse(windows().contains(probe));
    }

    // The bar hides in ignored apps, on the lock screen and in the installer, and comes back elsewhere.
    @Test
    public void ignoredApps() {
        // Ignored apps are stored under arr_app as a JSON list of KeyValuePair.
        NavigationUtils.savePrefString(app, "arr_app",
                new Gson().toJson(Collections.singletonList(new KeyValuePair("Game", "com.example.game"))));
        start();
        openApp("com.example.game");
        assertTrue(windows().isEmpty());
        openApp("com.example.mail");
        assertTrue(windows().contains(bar));
        assertTrue(windows().contains(s.leftBar));

        // The white-list broadcast toggles a package: mail becomes ignored, and the game stops
        // being ignored.
        app.sendBroadcast(new Intent(NavigationUtils.actionUpdateWhiteList).putExtra(NavigationUtils.actionUpdateWhiteList, "com.example.mail"));
        idle();
        openApp("com.example.mail");
        assertTrue(windows().isEmpty());
        app.sendBroadcast(new Intent(NavigationUtils.actionUpdateWhiteList).putExtra(NavigationUtils.actionUpdateWhiteList, "com.example.game"));
        idle();
        openApp("com.example.game");
        assertTrue(windows().contains(bar));

        // A locked keyguard and the package installer both hide every window, even for an app that
        // is not ignored.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        openApp("com.example.game");
        assertTrue(windows().isEmpty());
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        openApp("com.google.android.packageinstaller");
        assertTrue(windows().isEmpty());
        openApp("com.example.game");
        assertTrue(windows().contains(bar));
    }

    private void start() {
        // Creates and connects the service and drains the looper, then takes the last window
        // containing R.id.home as the bar.
        s = Robolectric.buildService(S8NaviService.class).create().get();
        s.onServiceConnected();
        idle();
        for (View window : windows()) {
            if (window.findViewById(R.id.home) != null) bar = window;
        }
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(WindowManager.class))).getViews();
    }

    private void openApp(String pkg) {
        // A window-state change makes the service act as if this package came to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        s.onAccessibilityEvent(event);
        idle();
    }

    /**
     * Sets the home long-press action, reloads settings and long-presses home, so the action
     * fires.
     */
    private void run(int action) {
        save("home_long", action);
        NavigationUtils.broadcastSettings(app);
        idle();
        longPress(bar.findViewById(R.id.home));
    }

    /**
     * The extra is keyed by the action string itself.
     */
    private void send(String action, int value) {
        app.sendBroadcast(new Intent(action).putExtra(action, value));
        idle();
    }

    private void save(String key, int value) {
        NavigationUtils.savePrefInt(app, key, value);
    }

    private void assertStarted(Class<?> type) {
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks a value and the latest toast text together.
     */
    private static void assertSound(int expected, int toast, int actual) {
        assertEquals(expected, actual);
        assertEquals(RuntimeEnvironment.getApplication().getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static void assertLayout(View view, int width, int height, int gravity) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(gravity, params.gravity);
    }

    private static void tap(View view) {
        // Sends down and up 50 ms apart at (50, 50), then gives 500 ms of looper time to delayed
        // handlers.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idleFor(500);
    }

    private static void longPress(View view) {
        // Holds down for 1000 ms of looper time, beyond the standard long-press timeout, before
        // lifting.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        idleFor(500);
    }

    /**
     * Down at (300, 300), then three moves and an up, 10 ms apart, at quarter steps. For dx 200, x
     * goes 350, 400, 450, 500.
     */
    private static void swipe(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    300 + dx * i / 4, 300 + dy * i / 4, 0));
        }
        idleFor(500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper clock, running posts due within the given millis.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
