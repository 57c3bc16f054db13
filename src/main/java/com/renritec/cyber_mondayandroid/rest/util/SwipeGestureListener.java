/*
 * Turns touch gestures on a ListFragment's list into item taps and horizontal swipes reported to a
 * SwipeListener. setListener must be called before the detector delivers events, because it sets
 * both the listener and the pixel thresholds that onFling compares against.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.res.Resources;
import android.support.v4.app.ListFragment;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private SwipeListener listener;
    private int swipeMinDistance;
    private int maxVerticalDistance;
    private int swipeMinVelocity;

    /**
     * Sets the listener.
     * 
     * @param listener
     *            the new listener
     */
    public void setListener(SwipeListener listener) {
        // Thresholds are given in density-independent pixels and scaled by densityDpi/160 with
        // rounding; at 320 dpi the minimum distance 120 becomes 240.5, cast to 240 px, and the
        // vertical limit and velocity become 500 and 400.
        this.listener = listener;
        if (listener instanceof ListFragment) {
            Resources resources = ((ListFragment) listener).getResources();
            int dpi = resources.getDisplayMetrics().densityDpi;
            swipeMinDistance = (int) ((120.0f * dpi / 160.0f) + 0.5);
            maxVerticalDistance = (int) ((250.0f * dpi / 160.0f) + 0.5);
            swipeMinVelocity = (int) ((200.0f * dpi / 160.0f) + 0.5);
        } else {
            throw new IllegalArgumentException("Swipe Event listener should have instance of fragment class");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ListFragment fragment = (ListFragment) listener;
        // pointToPosition gives ListView.INVALID_POSITION when the tap is not over an item, and
        // that value is passed on unchanged; returning false leaves the event unconsumed.
        int touchPosition = fragment.getListView().pointToPosition((int) e.getX(), (int) e.getY());
        listener.onItemTap(touchPosition);
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that drifts vertically past the limit is ignored. Otherwise it must travel past
        // the minimum distance with enough horizontal speed, and a right-to-left move reports
        // onSwipeLeft. False is returned in every case.
        if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDistance) {
            return false;
        } else {
            if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
                listener.onSwipeLeft();
            } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
                listener.onSwipeRight();
            }
        }
        return false;
    }
}
