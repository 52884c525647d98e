/*
 * Full-screen preview of a captured screenshot. It reads the bitmap that FloatWindowsService left
 * in GlobalApplication and hands it to ScreenshotAnimator, acting as that animator's close
 * listener.
 */
package com.selsalor.tools.s8navigation.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.selsalor.tools.s8navigation.R;

public class PreviewPictureActivity extends FragmentActivity implements ScreenshotAnimator.PreviewCloseListener {

    private ImageView previewImage;
    
    public static final Intent createIntent(Context context) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        // NEW_TASK is required because the intent is started from a service, and CLEAR_TASK
        // replaces any preview task still open with this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
    @Override
    public final void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_layout);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        ScreenshotAnimator animator = new ScreenshotAnimator(getApplicationContext());

        GlobalApplication app = (GlobalApplication) getApplication();
        Bitmap bitmapScreenshot = app.screenshot;
        previewImage.setImageBitmap(bitmapScreenshot);
        // The bitmap is set on the image view, but the view stays hidden. The bitmap is passed to
        // the animator along with this activity, whose close() finishes it.
        previewImage.setVisibility(View.GONE);

        // With no stored screenshot the animator is never shown, and the screen closes at once.
        if(bitmapScreenshot != null){
            animator.showPreView(bitmapScreenshot,PreviewPictureActivity.this);
        } else {
            close();
        }
    }
}
