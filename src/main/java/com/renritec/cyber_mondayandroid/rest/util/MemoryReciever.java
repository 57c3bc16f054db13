/*
 * Keeps a static flag for device storage state, which other code can read. The flag is set on the
 * storage-low broadcast, cleared on the storage-OK broadcast, and left as it was for any other
 * action.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;

public class MemoryReciever
  extends BroadcastReceiver
{
  public static boolean storageLow = false;
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    AppLog.logMessage("MemoryReciever", "MemoryReciever: onRecieve - action = " + action);
    if (action.equals("android.intent.action.DEVICE_STORAGE_LOW"))
    {
      AppLog.logMessage("MemoryReciever", "onRecieve - DEVICE STORAGE LOW ");
      storageLow = true;
    }
    // The while loop acts as an if: any action other than storage OK returns here, after the low
    // check above.
    while (!action.equals("android.intent.action.DEVICE_STORAGE_OK")) {
      return;
    }
    AppLog.logMessage("MemoryReciever", "onRecieve - Device storage OK");
    storageLow = false;
  }
}
