package com.renritec.cyber_mondayandroid.rest.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sends every touch on the list to the gesture detector. When the detector returns false, the
 * ListView handles the event itself.
 */
final class ShoppingAlertListFragment$1 implements View.OnTouchListener {

    final ShoppingAlertListFragment fragment;
    final GestureDetector detectionObj;

    ShoppingAlertListFragment$1(ShoppingAlertListFragment shoppingalertlistfragment, GestureDetector gesturedetector) {
        fragment = shoppingalertlistfragment;
        detectionObj = gesturedetector;
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        return detectionObj.onTouchEvent(motionevent);
    }
}
