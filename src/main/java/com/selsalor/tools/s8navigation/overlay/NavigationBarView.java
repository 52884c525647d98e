/*
 * Draws filled shapes in one stored color over the whole view: a rounded notch on the edge chosen
 * by display rotation, and fills that round the four corners. Sizes and switches are int
 * preferences read in loadSettings, first in the constructor and again on each actionUpdateXNotch
 * broadcast, after which invalidate triggers a redraw. The receiver is registered on the
 * constructor's Context and unregistered when the view leaves its window. Errors while drawing are
 * caught and printed, so a bad frame is skipped rather than crashing.
 */
package com.selsalor.tools.s8navigation.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.selsalor.tools.s8navigation.util.NavigationActions;
import com.selsalor.tools.s8navigation.util.NavigationUtils;

public final class NavigationBarView extends View {

    /**
     * Pixel height of the platform dimen status_bar_height, or 0 when that resource is not found;
     * it sets how deep the notch reaches.
     */
    int statusBarHeight;
    int color;
    int notchWidth;
    int edgeOffset;
    /**
     * 1 draws the notch and any other value hides it; the corner flags work the other way, where
     * 0, their default, draws that corner.
     */
    int notchShown;
    int cornerRadius;
    int bottomLeftRounded;
    int topLeftRounded;
    int bottomRightRounded;
    int topRightRounded;
    Paint paint;
    Context context;
    /**
     * Recomputed from notchWidth on each notch draw.
     */
    int inset;
    private WindowManager windowManager;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Settings are reloaded and a redraw is requested only for actionUpdateXNotch.
            if (intent != null && intent.getAction().equals(NavigationActions.actionUpdateXNotch)) {
                loadSettings();
                invalidate();
            }
        }
    };

    public NavigationBarView(Context base, WindowManager windowManager) {
        super(base);
        this.context = base;

        statusBarHeight = 0;

        paint = new Paint();
        Resources res = base.getResources();
        int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = res.getDimensionPixelSize(statusBarHeightId);
        }
        this.windowManager = windowManager;
        loadSettings();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NavigationActions.actionUpdateXNotch);
        // Registered before the view is attached, so broadcasts are handled from creation until
        // onDetachedFromWindow.
        base.registerReceiver(refreshReceiver, filter);

    }

    /**
     * Defaults when a key is unset: black fill, notch width 60 (no extra inset), corner radius 60,
     * no edge offset, notch shown and all four corners drawn.
     */
    public final void loadSettings() {
        color = NavigationUtils.getPrefInt(context, NavigationActions.colorNotch, Color.BLACK);
        notchWidth = NavigationUtils.getPrefInt(context, NavigationActions.horizontalBonus, 60);
        cornerRadius = NavigationUtils.getPrefInt(context, NavigationActions.radiusCorner, 60);
        bottomLeftRounded = NavigationUtils.getPrefInt(context, NavigationActions.leftBottomCorner, 0);
        topLeftRounded = NavigationUtils.getPrefInt(context, NavigationActions.leftTopCorner, 0);
        bottomRightRounded = NavigationUtils.getPrefInt(context, NavigationActions.rightBottomCorner, 0);
        topRightRounded = NavigationUtils.getPrefInt(context, NavigationActions.rightTopCorner, 0);
        edgeOffset = NavigationUtils.getPrefInt(context, NavigationActions.verticalBonus, 0);
        notchShown = NavigationUtils.getPrefInt(context, NavigationActions.showXNotch, 1);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example on a second detach; that case is only logged.
            context.unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            int width = getWidth();
            int height = getHeight();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // One Path is reused and never reset, so each drawPath also refills every segment
            // added earlier in this draw.
            Path path = new Path();
            if (notchShown == 1) {
                // Portrait: notch centred on the top edge
                if (windowManager != null && windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0
                        || windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_180) {
                    // inset widens the notch on each side by notchWidth - 60. For example, width
                    // 1440 and notchWidth 60 give a span from 480-90=390 to 960+90=1050; notchWidth
                    // 80 moves these to 370 and 1070.
                    inset = notchWidth - 60;
                    // The rectangle spans from -(statusBarHeight + edgeOffset) to
                    // +(statusBarHeight + edgeOffset), so half lies above the canvas and only the
                    // lower half with its 50-pixel rounded corners shows; statusBarHeight 84 and
                    // edgeOffset 0 give an 84-pixel-deep notch.
                    canvas.drawRoundRect(new RectF(width / 3 - width / 16 - inset, -statusBarHeight - edgeOffset,
                            width * 2 / 3 + width / 16 + inset, (float) statusBarHeight + edgeOffset), 50.0f, 50.0f, paint);
                    // Each side gets a small fill just outside the notch: a line along the top
                    // edge, then a quarter arc in a 20-by-20 box, leaving a concave fillet of
                    // radius 10 where the edge meets the notch side.
                    path.moveTo(width / 3 - width / 16 - 20 - inset, 0.0f);
                    path.lineTo(width / 3 - width / 16 - inset, 0.0f);
                    path.arcTo(new RectF(width / 3 - width / 16 - 20 - inset, 0.0f, width / 3 - width / 16 - inset,
                            20.0f), 0.0f, -90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo(width * 2 / 3 + width / 16 + inset, 0.0f);
                    path.lineTo(width * 2 / 3 + width / 16 + 20 + inset, 0.0f);
                    path.arcTo(new RectF(width * 2 / 3 + width / 16 + inset, 0.0f,
                            width * 2 / 3 + width / 16 + 20 + inset, 20.0f), -90.0f, -90.0f);
                    canvas.drawPath(path, paint);
                }
                // Landscape: notch centred on the left edge
                if (windowManager != null && windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
                    // Same shape turned onto the left edge using height, so height 1440 with
                    // notchWidth 60 spans 390 to 1050 vertically, with the horizontal reach again
                    // split across the edge.
                    inset = notchWidth - 60;
                    canvas.drawRoundRect(new RectF(-statusBarHeight - edgeOffset, height / 3 - height / 16 - inset,
                            (float) statusBarHeight + edgeOffset, height * 2 / 3 + height / 16 + inset), 50.0f, 50.0f, paint);
                    path.moveTo(0.0f, height / 3 - height / 16 - 20 - inset);
                    path.lineTo(0.0f, height / 3 - height / 16 - inset);
                    path.arcTo(new RectF(0.0f, height / 3 - height / 16 - 20 - inset, 20.0f,
                            height / 3 - height / 16 - inset), 90.0f, 90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo(0.0f, height * 2 / 3 + height / 16 + inset);
                    path.lineTo(0.0f, height * 2 / 3 + height / 16 + 20 + inset);
                    path.arcTo(new RectF(0.0f, height * 2 / 3 + height / 16 + inset, 20.0f,
                            height * 2 / 3 + height / 16 + 20 + inset), 180.0f, 90.0f);
                    canvas.drawPath(path, paint);
                }
                // Reverse landscape: notch centred on the right edge
                if (windowManager != null && windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_270) {
                    // The right edge is the canvas width; the rectangle is centred on it, so only
                    // its left half falls inside the view.
                    int canvasWidth = canvas.getWidth();
                    inset = notchWidth - 60;
                    canvas.drawRoundRect(new RectF(canvasWidth - statusBarHeight - edgeOffset, height / 3 - height / 16 - inset,
                            statusBarHeight + edgeOffset + canvasWidth, height * 2 / 3 + height / 16 + inset), 50.0f, 50.0f, paint);
                    path.moveTo(canvasWidth, height / 3 - height / 16 - 20 - inset);
                    path.lineTo(canvasWidth, height / 3 - height / 16 - inset);
                    path.arcTo(new RectF(canvasWidth - 20, height / 3 - height / 16 - 20 - inset, canvasWidth,
                            height / 3 - height / 16 - inset), 90.0f, -90.0f);
                    canvas.drawPath(path, paint);
                    path.moveTo(canvasWidth, height * 2 / 3 + height / 16 + inset);
                    path.lineTo(canvasWidth, height * 2 / 3 + height / 16 + 20 + inset);
                    path.arcTo(new RectF(canvasWidth - 20, height * 2 / 3 + height / 16 + inset, canvasWidth,
                            height * 2 / 3 + height / 16 + 20 + inset), 0.0f, -90.0f);
                    canvas.drawPath(path, paint);
                }
            }
            // Each corner fill is the area between the corner and a quarter circle of radius
            // cornerRadius: here the path runs from (0,0) to (cornerRadius,0), arcs round to
            // (0,cornerRadius), and the fill closes back to (0,0), so radius 60 covers a 60-by-60
            // square minus the quarter disc.
            if (topLeftRounded == 0) {
                path.moveTo(0.0f, 0.0f);
                path.lineTo(cornerRadius, 0.0f);
                path.arcTo(new RectF(0.0f, 0.0f, cornerRadius * 2, cornerRadius * 2), -90.0f, -90.0f);
                canvas.drawPath(path, paint);
            }
            if (topRightRounded == 0) {
                path.moveTo(width - cornerRadius, 0.0f);
                path.lineTo(width, 0.0f);
                path.arcTo(new RectF(width - cornerRadius * 2, 0.0f, width, cornerRadius * 2), 0.0f, -90.0f);
                canvas.drawPath(path, paint);
            }
            // The bottom corners mirror the top ones, measured from height instead of 0.
            if (bottomLeftRounded == 0) {
                path.moveTo(0.0f, height - cornerRadius);
                path.lineTo(0.0f, height);
                path.arcTo(new RectF(0.0f, height - cornerRadius * 2, cornerRadius * 2, height), 90.0f, 90.0f);
                canvas.drawPath(path, paint);
            }
            if (bottomRightRounded == 0) {
                path.moveTo(width - cornerRadius, height);
                path.lineTo(width, height);
                path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0.0f, 90.0f);
                canvas.drawPath(path, paint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
