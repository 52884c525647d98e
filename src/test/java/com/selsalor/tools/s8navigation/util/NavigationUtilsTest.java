package com.selsalor.tools.s8navigation.util;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ActivityChooseApp;
import com.selsalor.tools.s8navigation.model.KeyValuePair;
import com.selsalor.tools.s8navigation.service.S8NaviService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;

import static com.selsalor.tools.s8navigation.fragment.SettingsScreensTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    // Rule: list item i of the auto-hide time means entry i's seconds.
    @Test
    public void hideDelayFollowsEntries() {
        String[] entries = app().getResources().getStringArray(R.array.listTimeHideEntries);
        String[] values = app().getResources().getStringArray(R.array.listTimeHideValues);
        assertEquals(entries.length, values.length);
        for (int i = 0; i < entries.length; i++)
            assertEquals(entries[i], i == 0 ? 0 : Integer.parseInt(entries[i].split(" ")[0]),
                    NavigationUtils.getHideDelaySeconds(Integer.parseInt(values[i])));
    }

    // Rule: unset settings read as the screens' XML defaults, and the default actions are entries of the action list.
    @Test
    public void settingsDefaults() {
        Application c = app();
        assertTrue(NavigationUtils.isLeftPosition(c) && NavigationUtils.isBottomPosition(c));
        assertTrue(NavigationUtils.isScreenShotHidden(c) && NavigationUtils.isScreenShotMuted(c));
        assertFalse(NavigationUtils.isPinMode(c) || NavigationUtils.isDisableInFullScreen(c) || NavigationUtils.isAddMoreButton(c));
        assertEquals(0, NavigationUtils.getHideTime(c));
        assertEquals(2, NavigationUtils.getAnimationMode(c));
        assertEquals(30, NavigationUtils.getVibration(c));
        int[] actions = {22, 22, 22, 10, 8, 9};
        for (int i = 0; i < 6; i++) assertEquals(actions[i], ACTIONS.get(i).applyAsInt(c));
        assertEquals(23, c.getResources().getStringArray(R.array.listActionValues).length);
    }

    // Rule: the ignored apps the chooser saves load as (label, package) pairs, and the service hides the bar in them.
    @Test
    public void ignoredAppsRoundTrip() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(NavigationUtils.loadSavedApps(app()).isEmpty());
        addApps("com.example.mail", "Mail", "com.example.maps", "Maps");
        ActivityController<ActivityChooseApp> chooser = Robolectric.buildActivity(ActivityChooseApp.class).setup();
        idle();
        tap(row(chooser.get(), "com.example.maps"));
        chooser.pause().stop().destroy();
        List<KeyValuePair> saved = NavigationUtils.loadSavedApps(app());
        assertEquals(1, saved.size());
        assertEquals("Maps", saved.get(0).key);
        assertEquals("com.example.maps", saved.get(0).value);

        S8NaviService service = Robolectric.buildService(S8NaviService.class).create().get();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        idle();
        assertTrue(barShown(service));
        service.onAccessibilityEvent(windowOf("com.example.maps"));
        assertFalse(barShown(service));
        service.onAccessibilityEvent(windowOf("com.example.mail"));
        assertTrue(barShown(service));
    }

    static AccessibilityEvent windowOf(String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName(pkg);
        e.setClassName(pkg + ".Main");
        return e;
    }

    static boolean barShown(S8NaviService service) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(WindowManager.class));
        for (View v : wm.getViews())
            if (v.findViewById(R.id.homeIcon) != null) return true;
        return false;
    }
}
