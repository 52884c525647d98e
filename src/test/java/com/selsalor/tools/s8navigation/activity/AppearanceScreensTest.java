package com.selsalor.tools.s8navigation.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.service.S8NaviService;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppearanceScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Colours saved, broadcast and shown in hex; entries open their screens; no banner for pro.
    @Test
    public void appearance() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, S8NaviService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ActivityController<ApearanceSettingsActivity> screen = Robolectric.buildActivity(ApearanceSettingsActivity.class).setup();
        Activity a = screen.get();
        View banner = a.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        PreferenceFragment fragment = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.apearance_fragment);
        String[] keys = {"background", "background2", "background_swipe", "color_icon"};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        String[] hex = {"#ffff0000", "#ff00ff00", "#ff0000ff", "#ffffff00"};
        for (int i = 0; i < keys.length; i++) {
            clickEntry(a, keys[i]);
            ListView choices = ((AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("color_" + keys[i])).getDialog()).getListView();
            for (int j = 0; j < choices.getCount(); j++) {
                if (choices.getAdapter().getItem(j).equals(colors[i])) choices.performItemClick(null, j, j);
            }
            idle();
            assertEquals(colors[i], NavigationUtils.getPrefInt(app, keys[i], 0));
            assertEquals(colors[i], lastBroadcast("navigation.settings_action").getIntExtra(keys[i], 0));
            assertEquals(hex[i], fragment.findPreference(keys[i]).getSummary());
        }
        String[][] entries = {{"style", "StyleSelectActivity"}, {"touch_area_setting", "TouchAreaActivity"},
                {"navi_size_config", "NaViSizeActivity"}};
        for (String[] entry : entries) {
            clickEntry(a, entry[0]);
            assertEquals(getClass().getPackage().getName() + "." + entry[1],
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        Robolectric.buildActivity(NavigationActivity.class).setup();
        BillingStore.markOwned(app, "s8_navigation_premium");
        idle();
        screen.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(ApearanceSettingsActivity.class).setup().get()
                .findViewById(R.id.adView).getVisibility());
    }

    // 29 styles with their icons; a tap saves the style and broadcasts it.
    @Test
    public void styleList() {
        Activity a = open(StyleSelectActivity.class);
        AbsListView list = a.findViewById(R.id.setting_recyclerView);
        ListAdapter rows = list.getAdapter();
        assertEquals(29, rows.getCount());
        for (int i = 0; i < 29; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.text)).getText().toString());
            assertEquals(NavigationUtils.recentIconRes[i], icon(row, R.id.recentIcon));
            assertEquals(NavigationUtils.homeIconRes[i], icon(row, R.id.homeIcon));
            assertEquals(NavigationUtils.backIconRes[i], icon(row, R.id.backIcon));
        }
        View third = list.getChildAt(2);
        float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, NavigationUtils.getStyle(app));
        assertEquals(2, lastBroadcast("navigation.settings_action").getIntExtra("style", -1));
    }

    // Two exclusive layout boxes save 0/1; the guide shows until "don't show again" is ticked.
    @Test
    public void barLayout() {
        Activity a = open(StyleSelectActivity.class);
        click(((ViewGroup) ((ViewGroup) a.findViewById(R.id.viewpagertab)).getChildAt(0)).getChildAt(2));
        CheckBox one = a.findViewById(R.id.radio1), two = a.findViewById(R.id.radio2);
        assertTrue(one.isChecked() && !two.isChecked());
        click(a.findViewById(R.id.click2));
        assertEquals(1, NavigationUtils.getPosition(app));
        assertTrue(two.isChecked() && !one.isChecked());
        Dialog first = ShadowDialog.getLatestDialog();
        click(((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE));
        click(a.findViewById(R.id.click1));
        assertEquals(0, NavigationUtils.getPosition(app));
        assertTrue(one.isChecked() && !two.isChecked());
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        click(second.findViewById(R.id.cb1));
        click(((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE));
        click(a.findViewById(R.id.click2));
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
    }

    // Background box, bottom and left positions and four sizes are saved and broadcast.
    @Test
    public void edgeArea() {
        Activity a = open(TouchAreaActivity.class);
        a.findViewById(R.id.touch_setting_checkbox).performClick();
        assertSaved(NavigationUtils.actionShowHideTouchViewBg, 1);
        a.findViewById(R.id.radio_swipe_center_3).performClick();
        assertSaved(NavigationUtils.actionTouchableUpdatePositionBottom, 2);
        a.findViewById(R.id.radio_swipe_left_1).performClick();
        assertSaved(NavigationUtils.actionTouchableUpdatePositionLeft, 0);
        drag(a, R.id.touch_setting_seekbar_width, NavigationUtils.actionTouchableUpdateWidthBottom);
        drag(a, R.id.touch_setting_seekbar_height, NavigationUtils.actionTouchableUpdateHeightBottom);
        drag(a, R.id.touch_setting_seekbar_width_left, NavigationUtils.actionTouchableUpdateWidthLeft);
        drag(a, R.id.touch_setting_seekbar_height_left, NavigationUtils.actionTouchableUpdateHeightLeft);
    }

    // Bar position, width and height are saved and broadcast.
    @Test
    public void barSize() {
        Activity a = open(NaViSizeActivity.class);
        a.findViewById(R.id.radio_swipe_center_1).performClick();
        assertSaved(NavigationUtils.actionTouchableUpdatePositionNavi, 0);
        drag(a, R.id.touch_setting_seekbar_width, NavigationUtils.actionTouchableUpdateWidthNavi);
        drag(a, R.id.touch_setting_seekbar_height, NavigationUtils.actionTouchableUpdateHeightNavi);
    }

    // Rule: unset colours show their defaults in hex.
    @Test
    public void rules() {
        PreferenceFragment appearance = (PreferenceFragment) open(ApearanceSettingsActivity.class)
                .getFragmentManager().findFragmentById(R.id.apearance_fragment);
        String[][] defaults = {{"background", "#dd000000"}, {"background2", "#69939394"},
                {"background_swipe", "#dd000000"}, {"color_icon", "#ffffffff"}};
        for (String[] d : defaults) {
            assertEquals(d[1], appearance.findPreference(d[0]).getSummary());
        }
    }

    private Activity open(Class<? extends Activity> type) {
        Activity a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickEntry(Activity a, String key) {
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
        }
        idle();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private void assertSaved(String key, int value) {
        assertEquals(value, NavigationUtils.getPrefInt(app, key, -1));
        assertEquals(value, lastBroadcast(key).getIntExtra(key, -1));
    }

    // A tap a quarter of the way along the bar, as the user lifts the finger.
    private void drag(Activity a, int id, String key) {
        SeekBar bar = a.findViewById(id);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(bar.getMax() / 4f, bar.getProgress(), bar.getMax() / 20f);
        assertSaved(key, bar.getProgress());
    }
}
