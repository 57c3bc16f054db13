/*
 * Shows a short toast with text from a string resource, centred on screen when isCenter is true
 * and at the default position otherwise.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {
    
    public static void showToast(int message, Context ctx, boolean isCenter) {
    	
    	Toast toast = Toast.makeText(ctx, ctx.getResources().getString(message), Toast.LENGTH_SHORT);
    	
    	if (isCenter) { 
    		toast.setGravity(Gravity.CENTER, 0, 0);   
    	}
    	
    	toast.show();

    }
}
