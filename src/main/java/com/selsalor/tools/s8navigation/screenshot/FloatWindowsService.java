/*
 * Takes one screenshot per service start, using a media projection consent passed in through the
 * static resultData. onCreate sizes an ImageReader to the screen and calls startCapture, which
 * mirrors the display into the reader's surface and polls until a frame is ready.
 * SaveScreenshotTask crops the frame into a bitmap, writes a PNG, posts a notification and has the
 * file indexed. Then, on the main thread, it stores the bitmap in GlobalApplication, opens the
 * preview screen and stops the service, whose onDestroy releases the display, projection and
 * reader.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selsalor.tools.s8navigation.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Captures the screen through a media projection and saves it as a screenshot
 */

public class FloatWindowsService extends Service {


    private WindowManager windowManager;
    /**
     * Static so it can be set before the service exists. setResultData must be called before
     * startService, because the first capture step reads it 120 ms after onCreate. If it is null,
     * no projection or display is created and no frame can arrive.
     */
    static Intent resultData = null;
    ImageReader imageReader;
    int screenWidth;
    int screenHeight;
    int screenDensity;
    VirtualDisplay virtualDisplay;
    MediaProjection mediaProjection;

    /**
     * Schedules two steps. At 120 ms the projection and virtual display are set up, and at 250 ms
     * the latest frame is read. If no frame is ready, the whole method runs again until one
     * arrives; retries reuse the display.
     */
    private void startCapture() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection == null && resultData != null) {
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, resultData);
                }
                if (mediaProjection != null && virtualDisplay == null) {
                    // The display uses the reader's exact width, height and density, so each frame
                    // matches the reader and needs only the row-padding correction.
                    virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                }
            }
        }, 120);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // acquireLatestImage drops any older queued frames. With the reader limited to one
                // image, this frame must be closed before another can be acquired, which saveImage
                // does after copying it.
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    startCapture();
                } else {
                    AsyncTaskCompat.executeParallel(new SaveScreenshotTask(), image);
                }
            }
        }, 250);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound. It is driven by startService and stops
        // itself.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // A limit of 1 keeps a single frame buffer. RGBA_8888 gives four bytes per pixel, matching
        // the ARGB_8888 bitmap the task copies into.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        startCapture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The virtual display is released first, then the projection that created it, and the
        // reader last, once nothing renders into its surface.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;

        }
        imageReader.close();
    }

    public final class SaveScreenshotTask extends AsyncTask<Image, Integer, Bitmap> {


        private Bitmap saveImage(Image... params) {

            Bitmap bitmap = null;
            // A missing or null image yields a null result, which onPostExecute treats as failure:
            // no preview opens, and the service still stops.
            if (params != null && params.length > 0 && params[0] != null) {

                Image screenCapture = params[0];
                int width = screenCapture.getWidth();
                int height = screenCapture.getHeight();
                Image.Plane[] planes = screenCapture.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                //Rows in the buffer may be padded past the image width,
                //so the bitmap is built wider and then cropped.
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // For example, a 1080-pixel-wide frame with pixelStride 4 and rowStride 4352 has
                // 4352 - 4320 = 32 padding bytes. The padded bitmap is then 1080 + 8 = 1088 pixels
                // wide, and the crop keeps the first 1080 columns.
                int rowPadding = rowStride - pixelStride * width;

                Bitmap paddedBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                paddedBitmap.copyPixelsFromBuffer(buffer);
                bitmap = Bitmap.createBitmap(paddedBitmap, 0, 0, width, height);
                screenCapture.close();
                if (bitmap != null) {

                    FileOutputStream outputStream = null;
                    // Each save gets a timestamped path. Names resolve only to the second, so two
                    // saves in the same second share a name and the later one overwrites the file.
                    File file = new File(ScreenshotPaths.getScreenshotPath(getApplicationContext()));
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        String path = file.getAbsolutePath();
                        // The written file is decoded back so the notification shows what was
                        // actually saved, as both the large icon and the expanded picture.
                        Bitmap savedBitmap = BitmapFactory.decodeFile(path);
                        Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                        imageIntent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                        imageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        PendingIntent contentIntent = PendingIntent.getActivity(
                                FloatWindowsService.this, 0, imageIntent, 0);

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FloatWindowsService.this);
                        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                        notificationBuilder.setContentTitle("Screenshot captured");
                        notificationBuilder.setContentText("Tap here to view details.");
                        notificationBuilder.setLargeIcon(savedBitmap);
                        notificationBuilder.setContentIntent(contentIntent);
                        notificationBuilder.build();
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
                        bigPictureStyle.bigLargeIcon(savedBitmap);
                        bigPictureStyle.bigPicture(savedBitmap);
                        bigPictureStyle.setBigContentTitle("Screenshot captured");
                        Notification notification = bigPictureStyle.build();

                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is fixed at 1, so each new screenshot replaces the previous
                        // notification instead of adding another.
                        nm.notify(1, notification);

                        mediaScanIntent.setData(Uri.fromFile(file));
                        // The media scan broadcast adds the file to the media store so gallery
                        // apps can list it.
                        sendBroadcast(mediaScanIntent);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // On a write failure the bitmap is dropped, so no preview opens even
                        // though a frame was captured.
                        bitmap = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap = null;
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(Image... params) {
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Runs on the main thread. The bitmap reaches the preview through the application
                // object rather than the intent, and stopSelf runs on success and failure alike.
                GlobalApplication app = (GlobalApplication) getApplication();
                app.screenshot = result;
                startActivity(PreviewPictureActivity.createIntent(getApplicationContext()));
            }
            stopSelf();
        }
    }

    public static void setResultData(Intent resultData) {
        FloatWindowsService.resultData = resultData;
    }
}
