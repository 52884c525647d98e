// Stands in for Glide's request builder: decodes a picture file into an ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

public class RequestBuilder {
    private final String path;
    private int maxWidth;
    private int maxHeight;

    RequestBuilder(String path) {
        this.path = path;
    }

    /** Cache option; this stand-in keeps no cache, so nothing changes. */
    public RequestBuilder a() {
        return this;
    }

    /** Cache option; this stand-in keeps no cache, so nothing changes. */
    public RequestBuilder b() {
        return this;
    }

    /** Animation option; this stand-in does not animate, so nothing changes. */
    public RequestBuilder c() {
        return this;
    }

    /** The picture is shown at most width x height, keeping its proportions. */
    public RequestBuilder override(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    /** Decodes the file into the view; a missing or unreadable file leaves the view empty. */
    public void into(ImageView view) {
        Bitmap bitmap = null;
        if (path != null && path.length() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxWidth > 0 && maxHeight > 0) {
                options.inJustDecodeBounds = true;
                decode(options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            bitmap = decode(options);
            if (bitmap != null && maxWidth > 0 && maxHeight > 0
                    && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(null);
        }
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            return null;
        }
    }
}
