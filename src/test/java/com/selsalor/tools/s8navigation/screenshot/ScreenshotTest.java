/*
 * Robolectric tests for two screenshot paths. ScreenCaptureActivity, after consent, starts
 * FloatWindowsService, which opens PreviewPictureActivity. ScreenCaptureActivity1 captures on its
 * own thread, plays a shutter sound and toasts. Three shadows replace the projection stack:
 * Manager hands out a MediaProjection; Projection's virtual display paints one green frame onto
 * the given surface and records that surface in Reader.framed; Reader returns an image only for
 * surfaces in that set. The tests find the saved file through the last media-scanner broadcast and
 * check that its centre pixel is green, and the refusal test checks that nothing is scanned.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.activity.ScreenCaptureActivity1;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three nested shadows apply to every test in the class. Native graphics lets the projection
 * draw real pixels, which are later encoded into the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ScreenshotTest.Manager.class, ScreenshotTest.Projection.class,
        ScreenshotTest.Reader.class})
public class ScreenshotTest {

    // Stands in for the system's media projection service: consent gives a projection.
    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // A null IMediaProjection is enough because Projection's constructor shadow ignores
            // its arguments.
            return new MediaProjection(RuntimeEnvironment.getApplication(), null);
        }
    }

    // Stands in for the system's projection: the virtual display posts one green frame onto the surface, 200 ms
    // late when no handler is given.
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Counts virtual displays created. screenshotA resets it and expects exactly 1, showing
         * that a retry reuses the display instead of making another.
         */
        static int displays;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displays) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            displays++;
            (handler != null ? handler : new Handler(Looper.getMainLooper())).postDelayed(() -> {
                // The frame runs on the caller's handler at once, or on the main looper after 200
                // ms when the caller passes null. A capture that looks before then finds no image.
                Canvas canvas = surface.lockHardwareCanvas();
                canvas.drawColor(Color.GREEN);
                surface.unlockCanvasAndPost(canvas);
                // Recording the surface is what makes Reader.acquireLatestImage return an image
                // for it; before this runs, that call yields null.
                Reader.framed.add(surface);
            }, handler != null ? 0 : 200);
            // Builds a real VirtualDisplay by reflection around the caller's surface, with null
            // global, display and callback arguments.
            return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                    ClassParameter.from(DisplayManagerGlobal.class, null), ClassParameter.from(Display.class, null),
                    ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
        }

        /**
         * Empty, so stopping the projection touches no system service.
         */
        @Implementation
        protected void stop() {
        }
    }

    // Stands in for the system's buffer queue, which Robolectric never empties: the latest image is the one posted
    // frame, and there is none before a frame is posted.
    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        /**
         * Surfaces that have received a painted frame. It is static, so the Projection shadow and
         * every Reader shadow see the same set.
         */
        static final Set<Surface> framed = new HashSet<>();

        @Implementation
        protected Image acquireLatestImage() {
            // The shadowed ImageReader is read from the shadow's realImageReader field, and its
            // surface decides whether a frame exists. With native methods called by default,
            // acquireNextImage then reads the painted buffer.
            ImageReader reader = ReflectionHelpers.getField(this, "realImageReader");
            return framed.contains(reader.getSurface()) ? reader.acquireNextImage() : null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // Consent for request 18 starts FloatWindowsService: PNG under Screenshots, notification, preview that closes itself.
    // The first frame comes after the first look at 250 ms: the retry reuses the one virtual display.
    @Test
    public void screenshotA() {
        // Reset because the counter is static and other tests also create displays.
        Projection.displays = 0;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PausedExecutorService pool = new PausedExecutorService();
        // AsyncTask work queued on this paused executor runs only when pool.runAll() is called.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        ScreenCaptureActivity consent = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        // Consent is requested with request code 18. Feeding RESULT_OK back makes the activity
        // finish and start the service.
        ShadowActivity.IntentForResult request = shadowOf(consent).getNextStartedActivityForResult();
        assertEquals(18, request.requestCode);
        shadowOf(consent).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(consent.isFinishing());
        // The service is built from the intent the activity actually started, so it sees the
        // extras the activity set.
        FloatWindowsService service = Robolectric.buildService(FloatWindowsService.class,
                shadowOf(app).getNextStartedService()).create().get();
        // 600 ms of main-looper time covers the 200 ms frame delay and the retry. Queued
        // background tasks then run, and the next idle delivers their main-thread results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        pool.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Projection.displays);
        assertTrue(saved().getName().endsWith(".png"));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), open.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, open).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The preview is taken to be the most recently added window.
        View shown = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(shown instanceof ImageView);
        assertFalse(preview.isFinishing());
        // Two seconds later the preview activity has finished itself and removed its image window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(preview.isFinishing());
        assertFalse(windows.getViews().contains(shown));
    }

    // Consent for ScreenCaptureActivity1 plays raw/capture, saves the frame under Screenshots, notifies and toasts.
    @Test
    public void screenshotB() throws Exception {
        List<MediaPlayer> sounds = captureB();
        saved();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        assertEquals(app.getString(R.string.saved_in), ShadowToast.getTextOfLatestToast());
        // Exactly one MediaPlayer was created. It was started on the raw capture resource,
        // addressed by an android.resource URI built from the resource id.
        assertEquals(1, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.capture),
                shadowOf(sounds.get(0)).getDataSource());
    }

    // Rule: no shutter sound with the "screen_shot_mute" setting off or the ringer not normal; the frame is still saved.
    @Test
    public void shutterOnlyWhereAllowed() throws Exception {
        // Case one: a setting of 0 creates no player at all. Case two: a setting of 1 with the
        // ringer silent also creates none. Each capture still toasts, hence two toasts, and
        // saved() checks the last file.
        NavigationUtils.savePrefInt(app, NavigationUtils.screenShotMuteKey, 0);
        assertTrue(captureB().isEmpty());
        NavigationUtils.savePrefInt(app, NavigationUtils.screenShotMuteKey, 1);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(captureB().isEmpty());
        assertEquals(2, ShadowToast.shownToastCount());
        saved();
    }

    // Rules of jobs 19 and 20: refused consent or storage captures nothing and closes the screen; a frame that cannot
    // be saved still ends the capture and brings the navigation back.
    @Test
    public void refusalCapturesNothing() throws Exception {
        // Without storage permission the first result request has code 1. Denying it (-1 is
        // PERMISSION_DENIED) finishes the screen with no consent request.
        ScreenCaptureActivity a = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        // With permission granted, cancelling consent finishes the screen and starts no service.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        Activity b = Robolectric.buildActivity(ScreenCaptureActivity1.class).setup().get();
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(b.isFinishing());
        // ScreenCaptureActivity1's cancel path sends the add broadcast as the first broadcast of
        // the test and scans nothing.
        assertEquals("com.selsalor.tools.s8navigation.add", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(scan());

        shadowOf(app).clearBroadcastIntents();
        // A plain file named Screenshots occupies the directory path, so the frame cannot be
        // written inside it. The capture still completes, no scan is sent, and the last broadcast
        // is add.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Screenshots").createNewFile());
        captureB();
        assertNull(scan());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.selsalor.tools.s8navigation.add", sent.get(sent.size() - 1).getAction());
    }

    // Once closed and destroyed, the screen no longer watches rotation and its capture thread has ended.
    private List<MediaPlayer> captureB() throws InterruptedException {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets media info with a 500 ms duration and no preparation delay, so
        // the player can accept the shutter sound. The create listener collects each player the
        // capture makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer exists so the screen can register its rotation listener, whose removal
        // is checked after destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<ScreenCaptureActivity1> controller = Robolectric.buildActivity(ScreenCaptureActivity1.class).setup();
        Activity activity = controller.get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // This screen requests consent with code 100.
        assertEquals(100, request.requestCode);
        Handler handler;
        long deadline = System.currentTimeMillis() + 10000;
        // The capture thread sets the handler field asynchronously, so this loop spins in real
        // time for up to 10 s until it appears.
        while ((handler = ReflectionHelpers.getField(activity, "handler")) == null) {
            assertTrue("the capture thread never started", System.currentTimeMillis() < deadline);
            Thread.yield();
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Advancing the capture thread's looper by 250 ms runs whatever it scheduled in that
        // window; the main looper then runs the results posted back to it.
        shadowOf(handler.getLooper()).idleFor(Duration.ofMillis(250));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Full teardown: after destroy no sensor listener remains, and the capture thread must end
        // within 10 s.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        handler.getLooper().getThread().join(10000);
        assertFalse(handler.getLooper().getThread().isAlive());
        return players;
    }

    // Returns the last media-scanner broadcast, or null if none was sent; its data URI points at
    // the saved file.
    private Intent scan() {
        Intent scan = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                scan = intent;
            }
        }
        return scan;
    }

    private File saved() {
        File file = new File(scan().getData().getPath());
        assertEquals("Screenshots", file.getParentFile().getName());
        // The centre pixel is decoded from the written file. The tolerances allow small colour
        // shifts from encoding while still requiring green.
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
        return file;
    }
}
