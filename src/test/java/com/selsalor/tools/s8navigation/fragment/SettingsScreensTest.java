/*
 * Robolectric tests for the show/hide settings, the More settings screen and the ignored-app and
 * default-app choosers, plus public static helpers that other test classes import. Each test
 * builds an activity, finds its PreferenceFragment, clicks preferences through the list adapter
 * and picks items in the latest dialog. It then checks the value stored through NavigationUtils
 * getters, the preference summary and the newest broadcast with a given action. setUp makes
 * AsyncTask work run inline, so app lists are loaded by the time setup and idle return.
 */
package com.selsalor.tools.s8navigation.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ActivityChooseApp;
import com.selsalor.tools.s8navigation.activity.ActivityChooseAppDefault;
import com.selsalor.tools.s8navigation.activity.MoreSettingsActivity;
import com.selsalor.tools.s8navigation.activity.NavigationActivity;
import com.selsalor.tools.s8navigation.activity.ShowHideSettingsActivity;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.receiver.AdminReceiver;
import com.selsalor.tools.s8navigation.service.S8NaviActivity;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        // Runs AsyncTask background work directly on the calling thread instead of on a pool, so
        // loading cannot trail behind the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drains every other live looper first and the main looper last, so work a background handler
     * passes back to the main thread settles in one call; loopers of finished threads are skipped.
     */
    public static void idle() {
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Besides marking premium owned, it creates (without resuming) a main screen; tests call this
     * before checking pro-only behaviour.
     */
    public static void makePro() {
        BillingStore.markOwned(app(), "s8_navigation_premium");
        Robolectric.buildActivity(NavigationActivity.class).create();
    }

    /**
     * Arguments come in package and label pairs and need an even count, e.g. ("a.b", "AB") adds
     * one launcher entry with activity a.b.Main and label AB to the launcher query results.
     */
    public static void addApps(String... pkgLabel) {
        for (int i = 0; i < pkgLabel.length; i += 2) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkgLabel[i];
            ri.activityInfo.name = pkgLabel[i] + ".Main";
            ri.activityInfo.nonLocalizedLabel = pkgLabel[i + 1];
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkgLabel[i];
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /**
     * Looks only at the RecyclerView's currently attached children and matches on the package
     * text, so a filtered-out or unlaid row gives null.
     */
    public static View row(Activity chooser, String pkg) {
        ViewGroup rows = chooser.findViewById(R.id.rv_choose_app);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (pkg.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item_app_packet)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    public static boolean checked(View row) {
        return ((CompoundButton) row.findViewById(R.id.switchButton)).isChecked();
    }

    /**
     * Dispatches a real down and up to the parent list 5 px inside the row's top-left corner, so
     * the list's own touch handling decides which item was hit; the 50 ms gap stays well short of
     * a long press.
     */
    public static void tap(View row) {
        View list = (View) row.getParent();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Scans from the newest broadcast backwards and returns null when none has the action.
     */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        return null;
    }

    /**
     * Unlike the main-screen helper, an absent key fails nothing here; the click is simply
     * skipped, and the adapter's item id is passed along.
     */
    static void click(PreferenceFragment f, String key) {
        Preference p = f.findPreference(key);
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) == p) list.performItemClick(null, i, a.getItemId(i));
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Position and id are both the item index, which matches how the app's list dialogs number
     * their choices.
     */
    static void choose(int item) {
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    static <T extends Activity> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    /**
     * Reads the expected summary text from the same string array the preference shows.
     */
    static String entry(int array, int i) {
        return app().getResources().getStringArray(array)[i];
    }

    // Show/hide settings save, broadcast and show their summaries; pin mode needs pro.
    @Test
    public void showHideSettings() {
        ActivityController<ShowHideSettingsActivity> c = Robolectric.buildActivity(ShowHideSettingsActivity.class).setup();
        idle();
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(R.id.show_hide_fragment);

        // The edges multi-select's item 0 is the left edge flag, item 1 the bottom one; each round toggles these items.
        assertEquals(app().getString(R.string.swipe_left_bottom_edge), f.findPreference("show_hide").getSummary());
        // Starting from both edges on: round 0 flips left off (bottom only), round 1 flips both
        // (left only), round 2 flips left off again (disabled); the broadcast's left flag is true
        // only in round 1.
        int[][] toggles = {{0}, {0, 1}, {0}};
        int[] summaries = {R.string.swipe_bottom_edge, R.string.swipe_left_edge, R.string.disable};
        for (int round = 0; round < 3; round++) {
            click(f, "show_hide");
            for (int item : toggles[round]) dialog().getListView().performItemClick(null, item, item);
            dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(round == 1, NavigationUtils.isLeftEnabled(app()));
            assertEquals(round == 0, NavigationUtils.isBottomEnabled(app()));
            assertEquals(app().getString(summaries[round]), f.findPreference("show_hide").getSummary());
            assertEquals(round == 1, lastBroadcast("navigation.settings_action").getBooleanExtra("left", true));
            // The screen stays open even after both edges are turned off.
            assertFalse(c.get().isFinishing());
        }

        click(f, "auto_hide");
        // The stored value is the chosen index itself, and the summary and hide_time extra follow
        // it.
        choose(7);
        assertEquals(7, NavigationUtils.getHideTime(app()));
        assertEquals("2 seconds", f.findPreference("auto_hide").getSummary());
        assertEquals(7, lastBroadcast("navigation.settings_action").getIntExtra("hide_time", 0));

        click(f, "animation_mode");
        choose(4);
        assertEquals(4, NavigationUtils.getAnimationMode(app()));
        assertEquals(entry(R.array.listEntriesAnimation, 4), f.findPreference("animation_mode").getSummary());

        // Clearing first means the null check on pin_mode concerns only the free user's click
        // below.
        shadowOf(app()).clearBroadcastIntents();
        click(f, "pin_mode");
        assertFalse(NavigationUtils.isPinMode(app()));
        assertNull(lastBroadcast("pin_mode"));
        makePro();
        // Pause and resume let the screen pick up pro state; pin mode then forces hide time 0,
        // shows entry 0 of the hide list and disables auto_hide.
        c.pause().resume();
        click(f, "pin_mode");
        assertTrue(NavigationUtils.isPinMode(app()));
        assertNotNull(lastBroadcast("pin_mode"));
        assertEquals(0, NavigationUtils.getHideTime(app()));
        assertEquals(entry(R.array.listTimeHideEntries, 0), f.findPreference("auto_hide").getSummary());
        assertFalse(f.findPreference("auto_hide").isEnabled());

        click(f, "disable_in_fullscreen");
        assertTrue(NavigationUtils.isDisableInFullScreen(app()));
        assertNotNull(lastBroadcast("disable_in_full_screen"));

        // This switch reports through the shared settings action with an add_more_button extra,
        // not through an action of its own.
        click(f, "add_more_button");
        assertTrue(NavigationUtils.isAddMoreButton(app()));
        assertTrue(lastBroadcast("navigation.settings_action").getBooleanExtra("add_more_button", false));
    }

    // The ignored-apps chooser lists launchable apps, a tap toggles and broadcasts, the choice survives a reopen.
    @Test
    public void ignoredAppsChooser() {
        addApps("com.example.mail", "Mail", "com.example.maps", "Maps", "org.sample.camera", "Camera");
        ActivityController<ActivityChooseApp> c = Robolectric.buildActivity(ActivityChooseApp.class).setup();
        idle();
        assertFalse(checked(row(c.get(), "com.example.mail")));
        tap(row(c.get(), "com.example.maps"));
        assertEquals("com.example.maps", lastBroadcast(NavigationUtils.actionUpdateWhiteList).getStringExtra(NavigationUtils.actionUpdateWhiteList));
        assertTrue(checked(row(c.get(), "com.example.maps")));
        // The activity is fully destroyed so that the reopened chooser must restore the choice
        // from storage.
        c.pause().stop().destroy();

        ActivityChooseApp again = open(ActivityChooseApp.class);
        assertTrue(checked(row(again, "com.example.maps")));
        assertFalse(checked(row(again, "com.example.mail")));
        assertFalse(checked(row(again, "org.sample.camera")));
    }

    /**
     * Same order as ACTIONS and the extras checked in moreSettingsScreen, so index i ties a list
     * key to its getter and broadcast extra.
     */
    public static final String[] ACTION_LISTS = {"home_button", "recent_button", "back_button", "home_button_long", "recent_button_long", "back_button_long"};
    public static final List<ToIntFunction<Context>> ACTIONS = Arrays.asList(NavigationUtils::getHomeSwipe, NavigationUtils::getRecentSwipe,
            NavigationUtils::getBackSwipe, NavigationUtils::getHomeLong, NavigationUtils::getRecentLong, NavigationUtils::getBackLong);

    static PreferenceFragment moreSettings(Activity a) {
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.more_settings_fragment);
    }

    // More settings: write-settings prompt, uninstall, six action lists, vibration, screenshot switches, device admin.
    @Test
    public void moreSettingsScreen() {
        AppOpsManager ops = app().getSystemService(AppOpsManager.class);
        // Denying write-settings makes the screen show its permission prompt on start and keep the
        // action lists disabled.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MoreSettingsActivity> c = Robolectric.buildActivity(MoreSettingsActivity.class).setup();
        idle();
        MoreSettingsActivity a = c.get();
        ShadowActivity sa = shadowOf(a);
        PreferenceFragment f = moreSettings(a);
        AlertDialog prompt = dialog();
        assertEquals(app().getString(R.string.rq_write_permision_title), shadowOf(prompt).getTitle());
        assertFalse(f.findPreference("home_button").isEnabled());

        // The uninstall entry still works while the prompt is open and targets this app's package.
        click(f, "uninstall");
        Intent uninstall = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + app().getPackageName(), uninstall.getDataString());

        // Confirming starts the write-settings screen for this package for a result; the mode is
        // then allowed and pause/resume makes the screen check again.
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app().getPackageName(), settings.intent.getDataString());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        c.pause().resume();
        idle();
        // List i gets item i + 1, e.g. i = 0 stores 1 for home_button, shows entry 1 and
        // broadcasts home_swipe = 1.
        for (int i = 0; i < 6; i++) {
            click(f, ACTION_LISTS[i]);
            choose(i + 1);
            assertEquals(i + 1, ACTIONS.get(i).applyAsInt(app()));
            assertEquals(entry(R.array.listActionEntries, i + 1), f.findPreference(ACTION_LISTS[i]).getSummary());
            assertEquals(i + 1, lastBroadcast("navigation.settings_action").getIntExtra(new String[]{"home_swipe", "recent_swipe", "back_swipe", "home_long", "recent_long", "back_long"}[i], 0));
        }

        click(f, "vibrate2");
        AlertDialog vibration = dialog();
        ((SeekBar) vibration.findViewById(R.id.seekBar)).setProgress(45);
        assertEquals("45 ms", ((TextView) vibration.findViewById(R.id.sizeValue)).getText().toString());
        vibration.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(45, NavigationUtils.getVibration(app()));

        // Both screenshot switches start on, so one click turns each off; hiding is also broadcast
        // with a false extra.
        click(f, NavigationUtils.screenShotHideKey);
        assertFalse(NavigationUtils.isScreenShotHidden(app()));
        assertFalse(lastBroadcast("navigation.settings_action").getBooleanExtra(NavigationUtils.screenShotHideKey, true));
        click(f, NavigationUtils.screenShotMuteKey);
        assertFalse(NavigationUtils.isScreenShotMuted(app()));

        SwitchPreference admin = (SwitchPreference) f.findPreference("start_device_admin");
        // The switch stays off until the activity started for a result returns RESULT_OK with the
        // receiver active as admin.
        click(f, "start_device_admin");
        assertEquals(app().getString(R.string.request_device_admin_permisson), shadowOf(dialog()).getTitle());
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(admin.isChecked());
        ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
        assertEquals(S8NaviActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app(), AdminReceiver.class));
        sa.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(admin.isChecked());
        // A second click on the checked switch deactivates the admin.
        click(f, "start_device_admin");
        assertFalse(NavigationUtils.isDeviceAdminActive(app()));
    }

    // Rule: free users are refused actions 12, 13, 15 and 16 on every list (toast, stored action kept); pro users get them.
    @Test
    public void proOnlyActions() {
        MoreSettingsActivity a = open(MoreSettingsActivity.class);
        PreferenceFragment f = moreSettings(a);
        // Values stored when nothing was chosen, in ACTION_LISTS order; refused picks leave them
        // unchanged.
        int[] defaults = {22, 22, 22, 10, 8, 9};
        for (int i = 0; i < 6; i++)
            for (int action : new int[]{12, 13, 15, 16}) {
                // Reset so the toast checked is the one this attempt produced.
                ShadowToast.reset();
                click(f, ACTION_LISTS[i]);
                choose(action);
                assertEquals(app().getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
                assertEquals(defaults[i], ACTIONS.get(i).applyAsInt(app()));
            }
        // None of the 24 refused picks starts an activity, including action 12's app chooser.
        assertNull(shadowOf(a).getNextStartedActivity());
        makePro();
        for (int i = 0; i < 6; i++) {
            // Cycles 13, 15, 16 twice over the six lists.
            int action = new int[]{13, 15, 16}[i % 3];
            click(f, ACTION_LISTS[i]);
            choose(action);
            assertEquals(action, ACTIONS.get(i).applyAsInt(app()));
        }
    }

    // A pro user's action 12 opens the default-app chooser; one app at most is kept under the button's key and named in the summary.
    @Test
    public void defaultAppChooser() {
        addApps("com.example.mail", "Mail", "com.example.maps", "Maps");
        makePro();
        ActivityController<MoreSettingsActivity> c = Robolectric.buildActivity(MoreSettingsActivity.class).setup();
        idle();
        PreferenceFragment f = moreSettings(c.get());
        click(f, "home_button");
        choose(12);
        assertEquals(12, NavigationUtils.getHomeSwipe(app()));
        // Until an app is chosen, the summary asks for one and the default-app chooser is started
        // for the home button's key.
        assertEquals(app().getString(R.string.open_app_require), f.findPreference("home_button").getSummary());
        Intent go = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ActivityChooseAppDefault.class.getName(), go.getComponent().getClassName());
        assertEquals(NavigationUtils.homeButtonDoubleKey, go.getStringExtra("choose_app_default"));

        ActivityChooseAppDefault chooser = Robolectric.buildActivity(ActivityChooseAppDefault.class, go).setup().get();
        idle();
        // Tapping a second app replaces the first, so one entry remains, holding the package of
        // the latest tap.
        tap(row(chooser, "com.example.maps"));
        tap(row(chooser, "com.example.mail"));
        assertTrue(checked(row(chooser, "com.example.mail")));
        assertFalse(checked(row(chooser, "com.example.maps")));
        List<KeyValuePair> saved = NavigationUtils.loadAppList(app(), NavigationUtils.homeButtonDoubleKey);
        assertEquals(1, saved.size());
        assertEquals("com.example.mail", saved.get(0).value);
        chooser.finish();
        // Resuming the settings screen re-reads the saved app and names it by its label in the
        // summary.
        c.pause().resume();
        assertEquals(app().getString(R.string.open) + " Mail", f.findPreference("home_button").getSummary());
    }
}
