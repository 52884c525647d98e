package com.selsalor.tools.s8navigation.ProFeature;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.BillingStore;
import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.NavigationActivity;
import com.selsalor.tools.s8navigation.activity.StyleSelectActivity;
import com.selsalor.tools.s8navigation.util.NavigationUtils;
import com.selsalor.tools.s8navigation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomIconTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // A picked picture is rotated, flipped and cropped to a 1:1 oval PNG saved and shown for home; Start needs pro.
    @Test
    public void customIcon() throws Exception {
        int[] quarters = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 40; y++) picture.setPixel(x, y, quarters[(y < 20 ? 0 : 2) + (x < 40 ? 0 : 1)]);
        }
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<StyleSelectActivity> styles = Robolectric.buildActivity(StyleSelectActivity.class).setup();
        StyleSelectActivity a = styles.get();
        click(((ViewGroup) ((ViewGroup) a.findViewById(R.id.viewpagertab)).getChildAt(0)).getChildAt(1));
        click(a.findViewById(R.id.home));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        Intent cropIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CropMainActivity.class.getName(), cropIntent.getComponent().getClassName());

        CropMainActivity crop = Robolectric.buildActivity(CropMainActivity.class, cropIntent).setup().get();
        background();
        assertEquals("Image load successful", ShadowToast.getTextOfLatestToast());
        shadowOf(crop).clickMenuItem(R.id.main_action_rotate);
        shadowOf(crop).clickMenuItem(R.id.main_action_flip_horizontally);
        shadowOf(crop).clickMenuItem(R.id.main_action_crop);
        background();
        assertTrue(crop.isFinishing());
        File icon = new File(PrefUtils.getPrefString(app, "imgCustomUriHome", ""));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(icon)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        Bitmap saved = BitmapFactory.decodeFile(icon.getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
        assertEquals(0, Color.alpha(saved.getPixel(39, 39)));
        assertEquals(Color.RED, saved.getPixel(10, 10));
        assertEquals(Color.GREEN, saved.getPixel(30, 10));
        assertEquals(Color.BLUE, saved.getPixel(10, 30));
        assertEquals(Color.YELLOW, saved.getPixel(30, 30));

        styles.pause().resume();
        idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.homeIcon)).getDrawable()).getBitmap();
        assertEquals(Color.YELLOW, shown.getPixel(30, 30));

        click(a.findViewById(R.id.btn_welcome_start));
        assertEquals(a.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());
        assertEquals(1, NavigationUtils.getStyle(app));
        Robolectric.buildActivity(NavigationActivity.class).setup();
        BillingStore.markOwned(app, "s8_navigation_premium");
        idle();
        click(a.findViewById(R.id.btn_welcome_start));
        assertEquals(888, NavigationUtils.getStyle(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("navigation.settings_action", last.getAction());
        assertEquals(888, last.getIntExtra("style", -1));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The crop view loads and crops on AsyncTask's serial executor: wait for it, then deliver the result.
    private static void background() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        idle();
    }
}
