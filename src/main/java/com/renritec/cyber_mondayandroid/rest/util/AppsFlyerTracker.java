/*
 * Sends named events through AppsFlyerLib, resolving each event name from a string resource and
 * passing the shared static trackingKey with it.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.renritec.cyber_mondayandroid.R;

public final class AppsFlyerTracker
{
  /**
   * Passed unchanged with every event, so a new value affects only sends made after it is
   * assigned.
   */
  public static String trackingKey;
  
  /**
   * eventResId is the string resource id of the event name. trackingKey is read fresh on each send.
   */
  public static void sendEvent(Context context, int eventResId, String eventValue)
  {
    AppsFlyerLib.sendTrackingWithEvent(context, trackingKey, context.getResources().getString(eventResId), eventValue);
  }
  
  public static void trackLocalDealClicked(Context context)
  {
    sendEvent(context, R.string.analytics_event_local_deal_clicked, "");
  }
  
  public static void trackRegisterNewUser(Context context)
  {
    sendEvent(context, R.string.analytics_event_register_new_user, "");
  }
  
  public static void trackShareItem(Context context, String itemTitle, String provider)
  {
    // Both values must be non-empty, yet only provider is sent as the event value, and itemTitle
    // only decides whether to send.
    if ((!TextUtils.isEmpty(itemTitle)) && (!TextUtils.isEmpty(provider))) {
      sendEvent(context, R.string.analytics_event_share_item_and_provider, provider);
    }
  }
}
