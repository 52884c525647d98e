// Stands in for the image-cropper library's crop window overlay: dims the picture outside the window and moves it by drag.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropOverlayView extends View {
    /** The aspect ratio of the window is fixed. */
    boolean fixAspectRatio;
    int aspectX = 1;
    int aspectY = 1;
    CropImageView.CropShape shape = CropImageView.CropShape.RECTANGLE;
    CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    /** The crop window in picture pixels. */
    final RectF window = new RectF();

    private final ImageView image;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int imageWidth;
    private int imageHeight;
    private boolean dragging;
    private float lastX;
    private float lastY;

    CropOverlayView(Context context, ImageView image) {
        super(context);
        this.image = image;
    }

    /** Sets the window to the whole picture, or to the largest centred window of the fixed ratio. */
    void reset(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            float scale = Math.min((float) width / aspectX, (float) height / aspectY);
            float w = aspectX * scale;
            float h = aspectY * scale;
            window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            window.set(0, 0, width, height);
        }
        invalidate();
    }

    void reset() {
        reset(imageWidth, imageHeight);
    }

    /**
     * This stub draws only the dimmed surround, the window's border and the thirds guidelines. The
     * library also draws marks at the window's corners.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (image.getDrawable() == null) {
            return;
        }
        RectF r = new RectF(window);
        image.getImageMatrix().mapRect(r);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == CropImageView.CropShape.OVAL) {
            path.addOval(r, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        if (shape == CropImageView.CropShape.OVAL) {
            canvas.drawOval(r, paint);
        } else {
            canvas.drawRect(r, paint);
        }
        if (guidelines == CropImageView.Guidelines.ON || (guidelines == CropImageView.Guidelines.ON_TOUCH && dragging)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }

    /**
     * A touch that starts inside the window and then moves only shifts the whole window, clamped
     * so that it stays inside the picture. In the library, dragging an edge or corner of the
     * window also resizes it, and this stub has no such resize handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image.getDrawable() == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        image.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = window.contains(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = Math.max(-window.left, Math.min(point[0] - lastX, imageWidth - window.right));
                    float dy = Math.max(-window.top, Math.min(point[1] - lastY, imageHeight - window.bottom));
                    window.offset(dx, dy);
                }
                break;
            default:
                dragging = false;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return dragging || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }
}
