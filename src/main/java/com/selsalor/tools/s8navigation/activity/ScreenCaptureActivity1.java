/*
 * Takes a single screenshot through the media projection API and saves it as a PNG. onCreate
 * starts a background looper thread and checks storage permission, then asks the user for capture
 * consent. onActivityResult gets the projection, sends the "remove" broadcast and, 250 ms later on
 * the background handler, may play a shutter sound, ensures the Screenshots folder and builds an
 * ImageReader fed by a virtual display. The first frame that arrives is written to a file and
 * announced by a notification and a media scan. The projection is then stopped with an "add"
 * broadcast and the activity finishes. The orientation listener rebuilds the reader and display
 * whenever the rotation changes.
 */
package com.selsalor.tools.s8navigation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.selsalor.tools.s8navigation.R;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenCaptureActivity1 extends Activity {

    private static final String TAG = ScreenCaptureActivity1.class.getName();
    /**
     * Static, so the path set during the delayed setup is visible to the image listener; it is
     * rebuilt from the external storage root on every capture.
     */
    private static String screenshotDir = null;

    private int densityDpi;
    private int width;
    private int height;
    /**
     * Set by the first frame that is saved; frames delivered after that are only closed, never
     * written.
     */
    private boolean captureTaken = false;
    /**
     * Last rotation seen by the orientation listener; it starts at 0, so the first reading that
     * differs from 0 triggers a rebuild.
     */
    private int rotation;

    private MediaProjectionManager projectionManager;
    private OrientationChangeListener orientationListener;
    /**
     * Assigned on the background thread started in onCreate; it runs the delayed setup and the
     * virtual display and image callbacks, so frame work stays off the main thread.
     */
    private Handler handler;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Display display;
    /**
     * Kept in a field so the completion listener can stop and release the same player and then
     * clear it.
     */
    MediaPlayer mediaPlayer;

    private void startScreenCapture() {
        // Request code 100 is the one onActivityResult checks; the system shows its consent screen
        // and returns the projection token in the result intent.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);

    }

    /**
     * A second call finds the projection already null, but the "add" broadcast is sent on every
     * call, including the failure paths, as the counterpart of the "remove" broadcast sent when
     * capture begins.
     */
    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        Intent intent = new Intent("com.selsalor.tools.s8navigation.add");
        sendBroadcast(intent);

    }

    /**
     * The reader's listener is detached only while a display is still held, so once the display is
     * released, later calls do nothing.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;

            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {

                mediaProjection = projectionManager.getMediaProjection(resultCode, data);


                // Sent before anything is captured; stopProjection sends the matching "add" action
                // on each way out.
                Intent intent = new Intent("com.selsalor.tools.s8navigation.remove");
                sendBroadcast(intent);

                // If the projection has been stopped by the time this runs, nothing is created and
                // the activity stays open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaProjection != null) {

                            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            // The shutter sound plays only when the ringer is in normal mode and
                            // NavigationUtils.isScreenShotMuted returns true for this context.
                            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                                    && NavigationUtils.isScreenShotMuted(ScreenCaptureActivity1.this)) {

                                final AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                final int oldVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                // The music stream is set two steps below its maximum, for example
                                // 13 on a 15-step stream, and put back to the saved level when
                                // playback completes.
                                manager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 2, 0);
                                mediaPlayer = MediaPlayer.create(ScreenCaptureActivity1.this, R.raw.capture);
                                if (mediaPlayer != null) {
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(final MediaPlayer mp) {
                                            if (mediaPlayer != null) {
                                                mediaPlayer.stop();
                                                mediaPlayer.release();
                                                mediaPlayer = null;
                                                // Restore the volume the user had before the shutter sound
                                                manager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);

                                            }
                                        }
                                    });
                                    mediaPlayer.start();
                                }
                            }

                            screenshotDir = Environment.getExternalStorageDirectory() + File.separator + "Screenshots";

                            File dir = new File(screenshotDir);
                            // Capture continues only if the folder already exists or mkdirs
                            // succeeds; otherwise no display or reader is created, and the
                            // projection stops and the activity closes with an error toast.
                            boolean directoryCreated = dir.exists();

                            if (!directoryCreated)
                                directoryCreated = dir.mkdirs();

                            if (directoryCreated) {

                                // The size and density are read once here, so on a 1080x2220
                                // screen both the reader and the virtual display are 1080x2220.
                                densityDpi = getResources().getDisplayMetrics().densityDpi;
                                display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);

                                width = size.x;
                                height = size.y;

                                // Holds at most two buffered images; the listener calls
                                // acquireLatestImage, which drops older frames.
                                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                                // The virtual display renders into the reader's surface, and its
                                // frames reach ImageAvailableListener on the background handler.
                                virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_", width, height, densityDpi,
                                        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                                        imageReader.getSurface(), null, handler);
                                imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);

                                // Rotation tracking starts only once the display exists, because
                                // the listener rebuilds it from these same fields.
                                if (orientationListener.canDetectOrientation()) {
                                    orientationListener.enable();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                stopProjection();
                                finish();
                            }
                        }
                    }
                }, 250);

            } else {

                // Consent was refused or cancelled, so nothing is held yet; the "add" broadcast is
                // still sent before the activity closes.
                releaseVirtualDisplay();
                stopProjection();

                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Background looper that receives the projection and image callbacks
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        }.start();

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        orientationListener = new OrientationChangeListener(this);

        // With write permission already granted, the consent screen is shown at once; otherwise,
        // on M and above, the runtime request with code 1 decides.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startScreenCapture();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Rotation is no longer watched, and the background looper ends once its queued
        // callbacks have run.
        orientationListener.disable();
        if (handler != null) {
            handler.getLooper().quitSafely();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; a denial closes the activity without capturing.
        switch (requestCode) {
            case 1:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startScreenCapture();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Runs on the background handler for each frame. Only the first frame becomes a file, and the
     * finally block closes the stream, recycles the bitmap, closes the image and finishes the
     * activity on every call.
     */
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            Image image = null;
            FileOutputStream fos = null;
            Bitmap bitmap = null;

            try {

                // Reads the field rather than the reader argument, so it uses whichever reader was
                // built last, including one rebuilt after a rotation.
                image = imageReader.acquireLatestImage();
                if (image != null && !captureTaken) {
                    captureTaken = true;
                    Image.Plane[] planes = image.getPlanes();
                    // Only plane 0 is read, since an RGBA_8888 image keeps all its pixels in a
                    // single plane.
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();

                    // Rows may be padded beyond the screen width, so widen the bitmap to match the buffer
                    int rowPadding = rowStride - pixelStride * width;
                    // With width 1080, pixelStride 4 and rowStride 4352, rowPadding is 4352 - 4320
                    // = 32 bytes, and the bitmap is 1080 + 8 = 1088 pixels wide; the padding
                    // columns stay at the right edge.
                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);


                    // The name uses local time to the second, so two saves in the same second
                    // share a path and the later one overwrites the earlier.
                    final String path = screenshotDir + "/Screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".png";
                    fos = new FileOutputStream(path);
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    // The saved file is decoded again to supply the notification's large icon and
                    // big picture.
                    Bitmap bmp = BitmapFactory.decodeFile(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Tapping the notification opens the saved file in an image viewer through
                    // ACTION_VIEW.
                    PendingIntent pendingIntent = PendingIntent.getActivity(ScreenCaptureActivity1.this, 0, intent, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ScreenCaptureActivity1.this);
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentTitle("Captured");
                    builder.setContentText("Click to view image.");
                    builder.setLargeIcon(bmp);
                    builder.setContentIntent(pendingIntent);
                    builder.build();
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                    bigPictureStyle.bigLargeIcon(bmp);
                    bigPictureStyle.bigPicture(bmp);
                    bigPictureStyle.setBigContentTitle("Screenshot captured");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, bigPictureStyle.build());


                    releaseVirtualDisplay();


                    stopProjection();
                    // Asks the media scanner to index the new file so that galleries can list it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));

                    Toast.makeText(getApplicationContext(), getString(R.string.saved_in), Toast.LENGTH_SHORT).show();

                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed save still ends the capture and brings the navigation back.
                releaseVirtualDisplay();
                stopProjection();

            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }

                finish();

            }
        }
    }

    private final class OrientationChangeListener extends OrientationEventListener {
        OrientationChangeListener(final Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(final int orientation) {

            // The rotation is compared with the last stored value, and the rebuild happens only
            // when it differs.
            final int rotation = display.getRotation();

            if (rotation != ScreenCaptureActivity1.this.rotation) {
                ScreenCaptureActivity1.this.rotation = rotation;
                try {

                    // The old display is released before the size is read again, so a 1080x2220
                    // portrait capture becomes 2220x1080 after turning to landscape.
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null) imageReader.setOnImageAvailableListener(null, null);

                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                    height = size.y;

                    imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                    virtualDisplay = mediaProjection.createVirtualDisplay("screenshot_",
                            width, height, densityDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            imageReader.getSurface(), null, handler);
                    // captureTaken is left as it is, so a frame that was already saved is not
                    // saved again by the new reader.
                    imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
