/*
 * Robolectric tests for the notch overlay. They drive XNotchSettingsActivity's rows, switches and
 * seek bars, then check that each change lands in stored preferences, in broadcasts, or in the
 * fields of the NavigationBarView held by the window manager. The helpers share the screen field,
 * so each test builds its activity before calling click, checked or seek. Every helper drains the
 * main looper, so broadcasts and posts are delivered before the next assertion. The overlay is
 * found by scanning the shadow window manager's views, and its drawing is read back from a
 * native-graphics bitmap.
 */
package com.selsalor.tools.s8navigation.overlay;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.XNotchSettingsActivity;
import com.selsalor.tools.s8navigation.service.S8NaviService;
import com.selsalor.tools.s8navigation.util.NavigationActions;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas draw real pixels into the Bitmap, which the rotation check
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationBarViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this before any click, checked or seek call; those helpers dereference it and
     * would throw NullPointerException on null.
     */
    private XNotchSettingsActivity screen;

    // The enable row adds and removes the overlay in the running service; each setting reaches it.
    @Test
    public void notchSettingsReachOverlay() throws Exception {
        S8NaviService service = Robolectric.buildService(S8NaviService.class).create().get();
        // onServiceConnected is protected in AccessibilityService, so it is reached by reflection.
        // The service is connected before the settings screen opens, so enabling can add the
        // overlay through the running service.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        screen = Robolectric.buildActivity(XNotchSettingsActivity.class).setup().get();
        assertNull(overlay());

        click(R.id.enable_xnotch);
        NavigationBarView overlay = overlay();
        assertNotNull(overlay);
        // Reverse landscape: the notch's lower fillet sits on the right edge, just below the notch.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        // Layout fixes the 600 by 300 size the draw uses. The probed pixel is x 599, the last
        // column, and y 300*2/3 + 300/16 + 1 = 200 + 18 + 1 = 219 with integer division; the test
        // expects it to be non-transparent.
        overlay.layout(0, 0, 600, 300);
        overlay.draw(new Canvas(picture));
        assertNotEquals(0, Color.alpha(picture.getPixel(599, 300 * 2 / 3 + 300 / 16 + 1)));
        assertTrue(((CompoundButton) screen.findViewById(R.id.sw_enable_xnotch)).isChecked());
        click(R.id.cb_tl);
        assertEquals(1, overlay.topLeftRounded);
        click(R.id.cb_showxnotch);
        assertEquals(0, overlay.notchShown);
        seek(R.id.seekBar_radius_change, 120);
        assertEquals(120, overlay.cornerRadius);
        seek(R.id.seekbar_xnotch_width, 80);
        assertEquals(80, overlay.notchWidth);
        seek(R.id.seekbar_xnotch_height, 30);
        // The height seek bar is expected to land in edgeOffset.
        assertEquals(30, overlay.edgeOffset);
        click(R.id.rela_xnoth_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is the latest dialog shown. The test expects its fourth list item (index 3)
        // to apply Color.RED once the looper drains.
        shadowOf(picker.getListView()).performItemClick(3);
        idle();
        assertEquals(Color.RED, overlay.color);

        // A second click on the same row disables: the overlay leaves the window manager, the
        // switch unchecks and the stored flag returns to 0.
        click(R.id.enable_xnotch);
        assertNull(overlay());
        assertFalse(((CompoundButton) screen.findViewById(R.id.sw_enable_xnotch)).isChecked());
        assertEquals(0, NavigationUtils.getPrefInt(app, NavigationActions.enableXNotch, 0));
    }

    // Notch settings: corner flags are stored inverted (checked = 0), show-notch directly; each change broadcasts.
    @Test
    public void cornerFlagsInverted() {
        // A stored 1 shows its corner box unchecked. Corners with no stored value show checked,
        // matching the inverted rule.
        NavigationUtils.savePrefInt(app, NavigationActions.leftTopCorner, 1);
        NavigationUtils.savePrefInt(app, NavigationActions.rightBottomCorner, 1);
        screen = Robolectric.buildActivity(XNotchSettingsActivity.class).setup().get();
        assertFalse(checked(R.id.cb_tl));
        assertTrue(checked(R.id.cb_tr));
        assertTrue(checked(R.id.cb_bl));
        assertFalse(checked(R.id.cb_br));
        assertTrue(checked(R.id.cb_showxnotch));

        // Worked case: cb_tl goes from unchecked to checked and stores 0; cb_bl goes from checked
        // to unchecked and stores 1; show-notch goes from checked to unchecked and stores 0
        // directly. The -1 defaults in the reads show that a value was actually written.
        click(R.id.cb_tl);
        click(R.id.cb_bl);
        click(R.id.cb_showxnotch);
        assertEquals(0, NavigationUtils.getPrefInt(app, NavigationActions.leftTopCorner, -1));
        assertEquals(1, NavigationUtils.getPrefInt(app, NavigationActions.leftBottomCorner, -1));
        assertEquals(0, NavigationUtils.getPrefInt(app, NavigationActions.showXNotch, -1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One update broadcast per click, all with the same action.
        assertEquals(3, sent.size());
        for (Intent intent : sent) assertEquals(NavigationActions.actionUpdateXNotch, intent.getAction());
    }

    // NavigationBarView: defaults, reload only on its broadcast, no reload once removed from the window.
    @Test
    public void reloadsOnItsBroadcast() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        NavigationBarView view = new NavigationBarView(app, windowManager);
        // Attaching through the window manager lets the test later detach the view with
        // removeViewImmediate and check that it stops reloading.
        windowManager.addView(view, new WindowManager.LayoutParams());
        NavigationUtils.savePrefInt(app, NavigationActions.radiusCorner, 90);
        NavigationUtils.savePrefInt(app, NavigationActions.rightTopCorner, 1);
        // The add/remove action is not the view's reload trigger: the radius stays at the default
        // 60 although 90 is stored.
        app.sendBroadcast(new Intent(NavigationActions.actionUpdateXNotchAddRemove));
        idle();
        assertEquals(60, view.cornerRadius);
        app.sendBroadcast(new Intent(NavigationActions.actionUpdateXNotch));
        idle();
        assertEquals(90, view.cornerRadius);
        assertEquals(1, view.topRightRounded);

        // Once detached, a new update broadcast leaves the last loaded radius of 90 in place
        // instead of reading the stored 10.
        windowManager.removeViewImmediate(view);
        NavigationUtils.savePrefInt(app, NavigationActions.radiusCorner, 10);
        app.sendBroadcast(new Intent(NavigationActions.actionUpdateXNotch));
        idle();
        assertEquals(90, view.cornerRadius);
    }

    private NavigationBarView overlay() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        // Returns the first NavigationBarView in the shadow window manager's view list, or null
        // when none has been added.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window instanceof NavigationBarView) return (NavigationBarView) window;
        }
        return null;
    }

    /**
     * Clicks a view on the current screen and drains the main looper, so the click's broadcasts
     * reach their receivers.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private void seek(int id, int value) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(value);
        // setProgress alone reports the change as not coming from the user. The shadow's stored
        // listener is therefore also told that tracking stopped, as a finger lift would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private static void idle() {
        // All three tests rely on this to deliver broadcasts sent with sendBroadcast, which
        // Robolectric queues on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
