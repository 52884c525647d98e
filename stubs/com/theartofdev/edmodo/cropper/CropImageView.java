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

    /** The crop window over the picture. */
    private final CropOverlayView overlay;
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    private boolean showCropOverlay = true;
    /** A progress bar shows while a picture loads. */
    private boolean showProgressBar = true;
    /** Auto zoom; kept as a setting only, since this stand-in does not zoom. */
    private boolean autoZoomEnabled = true;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int maxZoom = 4;
    private Bitmap bitmap;
    private OnSetImageUriCompleteListener loadListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlayView(context, imageView);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        loadListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the picture off the UI thread, then tells the load listener (null error on success). */
    public void setImageUriAsync(final Uri uri) {
        if (showProgressBar) {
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
                    flippedHorizontally = false;
                    flippedVertically = false;
                    setBitmap((Bitmap) result);
                }
                if (loadListener != null) {
                    loadListener.onSetImageUriComplete(CropImageView.this, uri,
                            result instanceof Exception ? (Exception) result : null);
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
        overlay.reset(newBitmap.getWidth(), newBitmap.getHeight());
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
        overlay.window.round(window);
        new AsyncTask<Void, Void, CropResult>() {
            @Override
            protected CropResult doInBackground(Void... params) {
                if (source == null) {
                    return new CropResult(null, null, new IllegalStateException("No picture loaded"));
                }
                try {
                    Bitmap cropped = Bitmap.createBitmap(Math.max(1, window.width()), Math.max(1, window.height()),
                            Bitmap.Config.ARGB_8888);
                    new Canvas(cropped).drawBitmap(source, -window.left, -window.top, null);
                    return new CropResult(cropped, null, null);
                } catch (Exception ex) {
                    return new CropResult(null, null, ex);
                }
            }

            @Override
            protected void onPostExecute(CropResult result) {
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        }.execute();
    }

    /** Rotates the picture clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /** Flips the picture horizontally. */
    public void flipImageHorizontally() {
        flippedHorizontally = !flippedHorizontally;
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    /** Flips the picture vertically. */
    public void flipImageVertically() {
        flippedVertically = !flippedVertically;
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public void setFlippedHorizontally(boolean flipped) {
        if (flippedHorizontally != flipped) {
            flipImageHorizontally();
        }
    }

    public void setFlippedVertically(boolean flipped) {
        if (flippedVertically != flipped) {
            flipImageVertically();
        }
    }

    /** Sets the aspect ratio of the crop window and fixes it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        overlay.aspectX = aspectRatioX;
        overlay.aspectY = aspectRatioY;
        overlay.fixAspectRatio = true;
        overlay.reset();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<Integer, Integer>(overlay.aspectX, overlay.aspectY);
    }

    public boolean isFixAspectRatio() {
        return overlay.fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixed) {
        overlay.fixAspectRatio = fixed;
        overlay.reset();
    }

    public CropShape getCropShape() {
        return overlay.shape;
    }

    public void setCropShape(CropShape shape) {
        overlay.shape = shape;
        overlay.invalidate();
    }

    public Guidelines getGuidelines() {
        return overlay.guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        overlay.guidelines = guidelines;
        overlay.invalidate();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
        imageView.setScaleType(ImageView.ScaleType.valueOf(type.name()));
        overlay.invalidate();
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /** Kept as a setting only, since this stand-in does not zoom. */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    /** Kept as a setting only, since this stand-in does not zoom. */
    public void setAutoZoomEnabled(boolean enabled) {
        autoZoomEnabled = enabled;
    }

    /** This stand-in resizes no crop window by touch, so there is no multi-touch to enable. */
    public void setMultiTouchEnabled(boolean enabled) {
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        overlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
        if (!show) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** The crop result: the cropped picture, the URI it was saved to (this stand-in saves none), or the error. */
    public static class CropResult {
        final Bitmap bitmap;
        final Uri uri;
        final Exception error;

        CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    /** Shape of the crop window. */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** When the guidelines inside the crop window show. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** How the picture fits the view. */
    public enum ScaleType {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /** Hears that a picture loaded (null) or failed to (the error). */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Hears a crop result. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }
}
