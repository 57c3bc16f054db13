/*
 * Sends Google Analytics events through EasyTracker, with one method for each user action. Each
 * call first sets EasyTracker's context to the one passed in, then gets the tracker and sends an
 * event. In every event the category and action are the same resource string and the value is 0.
 * The label carries the action's detail, such as a category, search text or item title, or is
 * empty when there is none.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;
import com.google.analytics.tracking.android.EasyTracker;

public final class GoogleAnalyticsTracker
{
  public static void trackDealAlertClicked(Context context, String label)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    // label becomes the event label.
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_deal_alert_clicked), resources.getString(R.string.analytics_event_deal_alert_clicked), label, Long.valueOf(0L));
  }
  
  public static void trackExpressPreferencesClicked(Context context)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    // Express preferences, local deal and register events all send an empty label, so only the
    // action name tells them apart.
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_express_prefrences_clicked), resources.getString(R.string.analytics_event_express_prefrences_clicked), "", Long.valueOf(0L));
  }
  
  public static void trackLocalDealClicked(Context context)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_local_deal_clicked), resources.getString(R.string.analytics_event_local_deal_clicked), "", Long.valueOf(0L));
  }
  
  public static void trackNonDefaultCategoryView(Context context, String category)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    // The label holds the category, which separates views of different categories under one
    // action.
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_non_default_category_view), resources.getString(R.string.analytics_event_non_default_category_view), category, Long.valueOf(0L));
  }
  
  public static void trackRegisterNewUser(Context context)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_register_new_user), resources.getString(R.string.analytics_event_register_new_user), "", Long.valueOf(0L));
  }
  
  public static void trackSearchClicked(Context context, String searchText)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    // The raw search text is the label, so each distinct query shows up as its own label.
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_search_clicked), resources.getString(R.string.analytics_event_search_clicked), searchText, Long.valueOf(0L));
  }
  
  public static void trackSearchItemClicked(Context context, String itemTitle)
  {
    Resources resources = context.getResources();
    EasyTracker.getInstance().setContext(context);
    EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_search_item_clicked), resources.getString(R.string.analytics_event_search_item_clicked), itemTitle, Long.valueOf(0L));
  }
  
  public static void trackShareItem(Context context, String itemTitle, String provider)
  {
    // Nothing is sent unless both title and provider are non-empty, the same rule the other
    // trackers apply.
    if ((!TextUtils.isEmpty(itemTitle)) && (!TextUtils.isEmpty(provider)))
    {
      Resources resources = context.getResources();
      EasyTracker.getInstance().setContext(context);
      // Joins four parts with " : "; e.g. title Shoes and provider Mail give <share-item string> :
      // Shoes : <provider-name string> : Mail.
      String label = new StringBuilder(String.valueOf(resources.getString(R.string.analytics_share_item))).append(" : ").append(itemTitle).append(" : ").append(resources.getString(R.string.analytics_provider_name)).append(" : ").append(provider).toString();
      EasyTracker.getTracker().sendEvent(resources.getString(R.string.analytics_event_share_item_and_provider), resources.getString(R.string.analytics_event_share_item_and_provider), label, Long.valueOf(0L));
    }
  }
}
