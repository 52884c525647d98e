/*
 * Recognises upward and rightward flings on a view and calls onSwipeUp or onSwipeRight. Both are
 * empty hooks that subclasses override. onTouch feeds each event to a GestureDetector, whose
 * listener picks the direction from the start and end points of the fling.
 */
package com.selsalor.tools.s8navigation.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeNavigationListener implements View.OnTouchListener {
    private GestureDetector detector;

    @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
    public SwipeNavigationListener(Context context) {
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    @SuppressWarnings("EmptyMethod")
    public void onSwipeUp() {
    }

    @SuppressWarnings("EmptyMethod")
    public void onSwipeRight() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //noinspection SimplifiableIfStatement
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Touches outside the view are reported as handled without reaching the detector.
            return true;
        }

        return detector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * With both thresholds at zero, any fling with nonzero distance and velocity along the
         * chosen axis qualifies.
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
            // Distances are end minus start, and screen y grows downward, so a negative yDistance
            // means an upward swipe.
            float yDistance = event2.getY() - event1.getY();
            float xDistance = event2.getX() - event1.getX();

            try {
                // The larger axis decides the direction, and a tie goes to the vertical branch.
                // Example: dx 120, dy -40 is horizontal and positive, so onSwipeRight runs. dx 30,
                // dy -200 is vertical and negative, so onSwipeUp runs.
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    if (Math.abs(xDistance) > minDistance && Math.abs(xVelocity) > minVelocity) {
                        if (xDistance > 0) {
                            onSwipeRight();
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
            // The fling is reported as not consumed whether or not a hook ran.
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);
        }
    }
}
