/*
 * Turns touches on a view into three overridable hooks: single tap, upward fling and long press.
 * onTouch passes events to a GestureDetector. Its listener calls onSingleTap on a tap-up,
 * onLongPressed when a press is held, and onSwipeUp for a fling that is mostly vertical and
 * upward. The hooks are empty here, so subclasses supply the behaviour.
 */
package com.selsalor.tools.s8navigation.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TapSwipeListener implements View.OnTouchListener {
    private GestureDetector detector;

    @SuppressWarnings("WeakerAccess")
    public TapSwipeListener(Context context) {
        detector = new GestureDetector(context, new TapSwipeGestureListener());
    }

    @SuppressWarnings("WeakerAccess")
    public void onSingleTap() {

    }

    @SuppressWarnings("WeakerAccess")
    public void onSwipeUp() {

    }

    @SuppressWarnings("WeakerAccess")
    public void onLongPressed() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //noinspection SimplifiableIfStatement
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Touches outside the view are claimed without being passed to the detector.
            return true;
        }
        return detector.onTouchEvent(event);
    }

    private final class TapSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * At zero, any movement and velocity count, so only direction filters flings.
         */
        private float minDistance = 0f;
        private float minVelocity = 0f;

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }

        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float xVelocity, float yVelocity) {
            // Screen y increases downward, so an upward fling gives a negative yDistance.
            float yDistance = event2.getY() - event1.getY();
            float xDistance = event2.getX() - event1.getX();

            try {
                // Horizontal-dominant flings trigger no hook, and equal distances take the
                // vertical branch. Example: dx 10, dy -150 calls onSwipeUp, while dx 10, dy 150
                // does nothing.
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    if (Math.abs(xDistance) > minDistance && Math.abs(xVelocity) > minVelocity) {
                        if (!(xDistance > 0)) {

                        }
                    }
                } else {
                    if (Math.abs(yDistance) > minDistance && Math.abs(yVelocity) > minVelocity) {
                        if (!(yDistance > 0)) {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            // The hook runs before the base call. GestureDetector does not call onSingleTapUp for
            // the release that ends a long press, so one press never fires both hooks.
            onLongPressed();
            super.onLongPress(event);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            // The base class returns false, so the detector reports the up event as not consumed
            // even after the hook runs.
            onSingleTap();
            return super.onSingleTapUp(event);
        }
    }
}
