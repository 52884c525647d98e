/*
 * Turns single taps on RecyclerView rows into clicks that carry the adapter position. Each touch
 * the RecyclerView offers is fed to a GestureDetector. When the detector reports a completed
 * single tap and a child lies under the touch point, the listener gets that child's adapter
 * position. Events are never intercepted, so scrolling and child views still receive them.
 */
package com.selsalor.tools.s8navigation.util2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    OnItemClickListener listener;
    private GestureDetector detector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent event) {
                // Returning true makes detector.onTouchEvent report the tap-up, which is what
                // triggers the click in onInterceptTouchEvent.
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent event) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null && RecyclerItemTouchListener.this.listener != null) {
                    recyclerView.getChildAdapterPosition(child);
                }
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (!(child == null || this.listener == null || !this.detector.onTouchEvent(event))) {
            this.listener.onItemClick(recyclerView.getChildAdapterPosition(child));
        }
        // Returning false keeps interception off, so the list and its children handle the event
        // normally.
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
