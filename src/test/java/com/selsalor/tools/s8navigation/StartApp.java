package com.selsalor.tools.s8navigation;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.selsalor.tools.s8navigation.service.S8NaviService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. It opens the launcher activity named in the manifest,
 * follows it into the main screen, prints that screen's entries and writes pictures of it and of
 * the navigation bar. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        Activity main = open(shadowOf(splash).getNextStartedActivity());

        System.out.println("Screen: " + main.getActionBar().getTitle());
        ListView list = main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference entry = (Preference) list.getAdapter().getItem(i);
            System.out.println((entry instanceof PreferenceCategory ? "" : entry.isEnabled() ? "  " : "  (off) ") + entry.getTitle());
        }
        save(main.getWindow().getDecorView(), "main-screen.png");

        // The system creates the accessibility service, then connects it once the user turns it on.
        S8NaviService service = Robolectric.buildService(S8NaviService.class).create().get();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) service.getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window.findViewById(R.id.homeIcon) != null) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                window.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
                window.layout(0, 0, params.width, params.height);
                save(window, "navigation-bar.png");
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Opened " + type.getSimpleName());
        return activity;
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
