package com.selsalor.tools.s8navigation.screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selsalor.tools.s8navigation.util.NavigationUtils;

/**
 * Shows a screenshot over the screen, shrinks and fades it away, then removes it and tells the
 * listener.
 */
public final class ScreenshotAnimator {
    private final Context context;
    private final WindowManager windowManager;

    public interface PreviewCloseListener {
        void close();
    }

    public ScreenshotAnimator(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final void showPreView(Bitmap bitmap, final PreviewCloseListener listener) {
        final ImageView preview = new ImageView(context);
        preview.setImageBitmap(bitmap);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                NavigationUtils.getSdkVersion() >= 25 ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(preview, params);
        preview.animate().scaleX(0.4f).scaleY(0.4f).alpha(0f).setStartDelay(500).setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        windowManager.removeView(preview);
                        listener.close();
                    }
                });
    }
}
