package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Each method binds EasyTracker to the given context, then sends one event. The event name is both
 * category and action, with value 0.
 */
public final class GoogleAnalyticsTracker
{
  public static void trackDealAlertClicked(Context paramContext, String paramString)
  {
    Resources localResources = paramContext.getResources();
    // setContext runs before getTracker so the tracker is configured for this context.
    EasyTracker.getInstance().setContext(paramContext);
    // paramString becomes the event label.
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_deal_alert_clicked), localResources.getString(R.string.analytics_event_deal_alert_clicked), paramString, Long.valueOf(0L));
  }
  
  public static void trackExpressPreferencesClicked(Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_express_prefrences_clicked), localResources.getString(R.string.analytics_event_express_prefrences_clicked), "", Long.valueOf(0L));
  }
  
  public static void trackLocalDealClicked(Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_local_deal_clicked), localResources.getString(R.string.analytics_event_local_deal_clicked), "", Long.valueOf(0L));
  }
  
  public static void trackNonDefaultCategoryView(Context paramContext, String paramString)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_non_default_category_view), localResources.getString(R.string.analytics_event_non_default_category_view), paramString, Long.valueOf(0L));
  }
  
  public static void trackRegisterNewUser(Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_register_new_user), localResources.getString(R.string.analytics_event_register_new_user), "", Long.valueOf(0L));
  }
  
  public static void trackSearchClicked(Context paramContext, String paramString)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_search_clicked), localResources.getString(R.string.analytics_event_search_clicked), paramString, Long.valueOf(0L));
  }
  
  public static void trackSearchItemClicked(Context paramContext, String paramString)
  {
    Resources localResources = paramContext.getResources();
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_search_item_clicked), localResources.getString(R.string.analytics_event_search_item_clicked), paramString, Long.valueOf(0L));
  }
  
  public static void trackShareItem(Context paramContext, String paramString1, String paramString2)
  {
    // Skips the event silently unless both the item and the provider are non-empty.
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
    {
      Resources localResources = paramContext.getResources();
      EasyTracker.getInstance().setContext(paramContext);
      // Item "Shoes" with provider "Mail" gives the label "<share label> : Shoes : <provider
      // label> : Mail". The two labels come from resource strings.
      String str = new StringBuilder(String.valueOf(localResources.getString(R.string.analytics_share_item))).append(" : ").append(paramString1).append(" : ").append(localResources.getString(R.string.analytics_provider_name)).append(" : ").append(paramString2).toString();
      EasyTracker.getTracker().sendEvent(localResources.getString(R.string.analytics_event_share_item_and_provider), localResources.getString(R.string.analytics_event_share_item_and_provider), str, Long.valueOf(0L));
    }
  }
}
