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
   * Logs the event named by string resource paramInt with an empty parameter map.
   */
  public static void logEvent(Context paramContext, int paramInt)
  {
    FlurryAgent.onEvent(paramContext.getResources().getString(paramInt), new HashMap());
  }
  
  public static void logEventWithParams(Context paramContext, int paramInt, HashMap<String, String> paramHashMap)
  {
    Resources localResources = paramContext.getResources();
    // A null map falls back to the event without parameters.
    if (paramHashMap != null)
    {
      FlurryAgent.onEvent(localResources.getString(paramInt), paramHashMap);
      return;
    }
    logEvent(paramContext, paramInt);
  }
  
  public static void logNonDefaultCategoryView(Context paramContext, String paramString)
  {
    HashMap localHashMap = new HashMap();
    // The event name doubles as the parameter key, with the category as its value.
    localHashMap.put(paramContext.getResources().getString(R.string.analytics_event_non_default_category_view), paramString);
    logEventWithParams(paramContext, R.string.analytics_event_non_default_category_view, localHashMap);
  }
  
  public static void logSearchClicked(Context paramContext, String paramString)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put(paramContext.getResources().getString(R.string.analytics_event_search_clicked), paramString);
    logEventWithParams(paramContext, R.string.analytics_event_search_clicked, localHashMap);
  }
  
  public static void logSearchItemClicked(Context paramContext, String paramString)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put(paramContext.getResources().getString(R.string.analytics_event_search_item_clicked), paramString);
    logEventWithParams(paramContext, R.string.analytics_event_search_item_clicked, localHashMap);
  }
  
  public static void logShareItem(Context paramContext, String paramString1, String paramString2)
  {
    HashMap localHashMap = new HashMap();
    // Nothing is logged unless both the item and the provider are non-empty. Each one goes under
    // its own resource-string key.
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2)))
    {
      localHashMap.put(paramContext.getResources().getString(R.string.analytics_share_item), paramString1);
      localHashMap.put(paramContext.getResources().getString(R.string.analytics_provider_name), paramString2);
      logEventWithParams(paramContext, R.string.analytics_event_share_item_and_provider, localHashMap);
    }
  }
}
