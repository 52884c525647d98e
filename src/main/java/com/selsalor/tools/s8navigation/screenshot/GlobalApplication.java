/*
 * Holds the latest screenshot bitmap so the capture service can hand it to the preview.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.app.Application;
import android.graphics.Bitmap;

public class GlobalApplication extends Application {
    Bitmap screenshot;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
