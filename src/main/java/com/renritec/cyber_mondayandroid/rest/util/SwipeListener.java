/*
 * Callbacks that SwipeGestureListener invokes for taps and horizontal flings on a list.
 */
package com.renritec.cyber_mondayandroid.rest.util;

public interface SwipeListener {

    void onItemTap(int position);

    void onSwipeRight();

    void onSwipeLeft();
}
