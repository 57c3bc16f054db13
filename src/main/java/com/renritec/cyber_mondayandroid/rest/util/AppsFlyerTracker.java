package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.renritec.cyber_mondayandroid.R;

public final class AppsFlyerTracker
{
  public static String trackingKey;
  
  /**
   * paramInt is the string resource id of the event name. trackingKey is read fresh on each send.
   */
  public static void sendEvent(Context paramContext, int paramInt, String paramString)
  {
    AppsFlyerLib.sendTrackingWithEvent(paramContext, trackingKey, paramContext.getResources().getString(paramInt), paramString);
  }
  
  public static void trackLocalDealClicked(Context paramContext)
  {
    sendEvent(paramContext, R.string.analytics_event_local_deal_clicked, "");
  }
  
  public static void trackRegisterNewUser(Context paramContext)
  {
    sendEvent(paramContext, R.string.analytics_event_register_new_user, "");
  }
  
  public static void trackShareItem(Context paramContext, String paramString1, String paramString2)
  {
    // Both must be non-empty, but only the provider name goes out as the event value.
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
      sendEvent(paramContext, R.string.analytics_event_share_item_and_provider, paramString2);
    }
  }
}
