package com.selsalor.tools.s8navigation.ProFeature;

import android.graphics.Bitmap;

/**
 * Holds the last cropped picture.
 */
public final class CropResultActivity {
    public static Bitmap resultImage;
}
