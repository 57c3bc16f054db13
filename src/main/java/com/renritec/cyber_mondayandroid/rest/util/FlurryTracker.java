/*
 * Reports analytics events to FlurryAgent, naming each event by a string resource. The helpers
 * build a parameter map with one or two entries and pass it through logEventWithParams, which
 * falls back to an empty map when given null. For the category and search events, the single
 * parameter is keyed by the event's own name string.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public final class FlurryTracker
{
  /**
   * Logs the event named by string resource eventResId with an empty parameter map.
   */
  public static void logEvent(Context context, int eventResId)
  {
    FlurryAgent.onEvent(context.getResources().getString(eventResId), new HashMap());
  }
  
  public static void logEventWithParams(Context context, int eventResId, HashMap<String, String> params)
  {
    Resources resources = context.getResources();
    // A null map is sent on to logEvent, so Flurry gets a non-null map from this method.
    if (params != null)
    {
      FlurryAgent.onEvent(resources.getString(eventResId), params);
      return;
    }
    logEvent(context, eventResId);
  }
  
  public static void logNonDefaultCategoryView(Context context, String category)
  {
    HashMap params = new HashMap();
    // The parameter key is the event name itself, so the category value is stored under the
    // event's own name.
    params.put(context.getResources().getString(R.string.analytics_event_non_default_category_view), category);
    logEventWithParams(context, R.string.analytics_event_non_default_category_view, params);
  }
  
  public static void logSearchClicked(Context context, String searchText)
  {
    HashMap params = new HashMap();
    params.put(context.getResources().getString(R.string.analytics_event_search_clicked), searchText);
    logEventWithParams(context, R.string.analytics_event_search_clicked, params);
  }
  
  public static void logSearchItemClicked(Context context, String itemTitle)
  {
    HashMap params = new HashMap();
    params.put(context.getResources().getString(R.string.analytics_event_search_item_clicked), itemTitle);
    logEventWithParams(context, R.string.analytics_event_search_item_clicked, params);
  }
  
  public static void logShareItem(Context context, String itemTitle, String provider)
  {
    HashMap params = new HashMap();
    // Nothing is logged unless both title and provider are non-empty; each goes in as its own
    // parameter, under separate resource-named keys.
    if ((!TextUtils.isEmpty(itemTitle)) && (!TextUtils.isEmpty(provider)))
    {
      params.put(context.getResources().getString(R.string.analytics_share_item), itemTitle);
      params.put(context.getResources().getString(R.string.analytics_provider_name), provider);
      logEventWithParams(context, R.string.analytics_event_share_item_and_provider, params);
    }
  }
}
