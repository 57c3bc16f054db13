package com.renritec.cyber_mondayandroid.rest.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Result receiver that only logs each result while no listener is attached.
 */
public class DetachableResultReceiver
  extends ResultReceiver
{
  private ResultCallback listener;
  
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    if (this.listener != null) {}
    else {
      // With no listener the result is logged and dropped. A null bundle is
      // logged as null.
      Log.w("DetachableResultReceiver", "Dropping result on floor for code " + resultCode + ": " + resultData);
    }
  }
  
  protected DetachableResultReceiver()
  {
    super((Handler)null);
  }
}
