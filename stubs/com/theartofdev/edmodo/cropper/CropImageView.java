// Stands in for the image-cropper library's CropImageView: shows a picture under a crop window and crops it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rotations and flips are applied to the shown picture at once, so the crop takes the picture as
 * it is shown. The crop window can be moved by dragging; this stand-in neither zooms nor resizes it.
 */
public class CropImageView extends FrameLayout {
    /** Largest side of a loaded picture; bigger ones are decoded at a power-of-two fraction. */
    private static final int MAX_SIZE = 2048;

    /** The crop window over the picture; its b_3 tells whether the aspect ratio is fixed. */
    public final CropOverlayView a;
    /** Flipped horizontally. */
    public boolean e;
    /** Flipped vertically. */
    public boolean f_3;
    /** The crop window is shown. */
    public boolean g_3 = true;
    /** A progress bar shows while a picture loads. */
    public boolean h_3 = true;
    /** Auto zoom; kept as a setting only, since this stand-in does not zoom. */
    public boolean i_2 = true;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private k scaleType = k.FIT_CENTER;
    private int maxZoom = 4;
    private Bitmap bitmap;
    private d loadListener;
    private f cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        a = new CropOverlayView(context, imageView);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnSetImageUriCompleteListener(d listener) {
        loadListener = listener;
    }

    public void setOnCropImageCompleteListener(f listener) {
        cropListener = listener;
    }

    /** Loads the picture off the UI thread, then tells the load listener (null error on success). */
    public void setImageUriAsync(final Uri uri) {
        if (h_3) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return decode(uri);
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                if (result instanceof Bitmap) {
                    e = false;
                    f_3 = false;
                    setBitmap((Bitmap) result);
                }
                if (loadListener != null) {
                    loadListener.a(result instanceof Exception ? (Exception) result : null);
                }
            }
        }.execute();
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContext().getContentResolver().openInputStream(uri);
        Bitmap result;
        try {
            result = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (result == null) {
            throw new IOException("Not a picture: " + uri);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            in = getContext().getContentResolver().openInputStream(uri);
            int orientation;
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
        }
        return result;
    }

    private void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
        imageView.setImageBitmap(newBitmap);
        a.reset(newBitmap.getWidth(), newBitmap.getHeight());
    }

    private void transform(Matrix matrix) {
        if (bitmap != null) {
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /** Crops the shown picture to the crop window off the UI thread, then tells the crop listener. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect window = new Rect();
        a.window.round(window);
        new AsyncTask<Void, Void, a>() {
            @Override
            protected a doInBackground(Void... params) {
                if (source == null) {
                    return new a(null, null, new IllegalStateException("No picture loaded"));
                }
                try {
                    Bitmap cropped = Bitmap.createBitmap(Math.max(1, window.width()), Math.max(1, window.height()),
                            Bitmap.Config.ARGB_8888);
                    new Canvas(cropped).drawBitmap(source, -window.left, -window.top, null);
                    return new a(cropped, null, null);
                } catch (Exception ex) {
                    return new a(null, null, ex);
                }
            }

            @Override
            protected void onPostExecute(a result) {
                if (cropListener != null) {
                    cropListener.a(result);
                }
            }
        }.execute();
    }

    /** Rotates the picture clockwise by the given degrees. */
    public void a(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /** Flips the picture horizontally. */
    public void a() {
        e = !e;
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    /** Flips the picture vertically. */
    public void b() {
        f_3 = !f_3;
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    public void setFlippedHorizontally(boolean flipped) {
        if (e != flipped) {
            a();
        }
    }

    public void setFlippedVertically(boolean flipped) {
        if (f_3 != flipped) {
            b();
        }
    }

    /** Sets the aspect ratio of the crop window and fixes it. */
    public void a(int aspectRatioX, int aspectRatioY) {
        a.aspectX = aspectRatioX;
        a.aspectY = aspectRatioY;
        a.b_3 = true;
        a.reset();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<Integer, Integer>(a.aspectX, a.aspectY);
    }

    public void setFixedAspectRatio(boolean fixed) {
        a.b_3 = fixed;
        a.reset();
    }

    public b getCropShape() {
        return a.shape;
    }

    public void setCropShape(b shape) {
        a.shape = shape;
        a.invalidate();
    }

    public c getGuidelines() {
        return a.guidelines;
    }

    public void setGuidelines(c guidelines) {
        a.guidelines = guidelines;
        a.invalidate();
    }

    public k getScaleType() {
        return scaleType;
    }

    public void setScaleType(k type) {
        scaleType = type;
        imageView.setScaleType(ImageView.ScaleType.valueOf(type.name()));
        a.invalidate();
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /** Kept as a setting only, since this stand-in does not zoom. */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Kept as a setting only, since this stand-in does not zoom. */
    public void setAutoZoomEnabled(boolean enabled) {
        i_2 = enabled;
    }

    /** This stand-in resizes no crop window by touch, so there is no multi-touch to enable. */
    public void setMultiTouchEnabled(boolean enabled) {
    }

    public void setShowCropOverlay(boolean show) {
        g_3 = show;
        a.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setShowProgressBar(boolean show) {
        h_3 = show;
        if (!show) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** The crop result: b the cropped picture, c the URI it was saved to (this stand-in saves none), d the error. */
    public static class a {
        public final Bitmap b;
        public final Uri c;
        public final Exception d;

        a(Bitmap bitmap, Uri uri, Exception error) {
            b = bitmap;
            c = uri;
            d = error;
        }
    }

    /** Shape of the crop window. */
    public enum b {
        RECTANGLE, OVAL
    }

    /** When the guidelines inside the crop window show. */
    public enum c {
        OFF, ON_TOUCH, ON
    }

    /** How the picture fits the view. */
    public enum k {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /** Hears that a picture loaded (null) or failed to (the error). */
    public interface d {
        void a(Exception error);
    }

    /** Hears a crop result. */
    public interface f {
        void a(a result);
    }
}
