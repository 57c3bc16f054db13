/*
 * Broadcast receiver that only sets the static flag screenChanged. Nothing here clears the flag,
 * so whoever reads it must reset it.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes that the screen went off. ScanBarcodeFragment registers it for SCREEN_OFF broadcasts, and
 * TabManager sets the same flag on every tab change.
 */
public final class ScreenReceiver extends BroadcastReceiver {

    public static boolean screenChanged = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so registering this receiver for more broadcasts leaves the
        // flag unchanged.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenChanged = true;
        }
    }
}
