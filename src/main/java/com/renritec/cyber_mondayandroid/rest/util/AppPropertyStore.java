/*
 * Looks up an app property string in two places. It first checks values kept in the app's private
 * SharedPreferences as numbered title/value pairs, then a fixed set of defaults whose values are
 * all "false". Both static maps are cleared and rebuilt on every call, so each lookup sees the
 * current preferences.
 */
package com.renritec.cyber_mondayandroid.rest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.R;

import java.util.HashMap;

public final class AppPropertyStore
{
  static HashMap<String, String> cachedProperties = new HashMap();
  static HashMap<String, String> defaultProperties = new HashMap();
  
  public static String getProperty(String key, Context context)
  {
    // Pairs are indexed from 0 to app_property_count - 1, and an index with no stored title is
    // skipped.
    cachedProperties.clear();
    SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE);
    int count = preferences.getInt("app_property_count", 0);
    for (int index = 0; index < count; index++)
    {
      String title = preferences.getString("app_property_title" + index, null);
      if (title != null)
      {
        String value = preferences.getString("app_property_value" + index, null);
        cachedProperties.put(title, value);
      }
    }
    defaultProperties.clear();
    defaultProperties.put("adDealList", "false");
    defaultProperties.put("adLocalList", "false");
    defaultProperties.put("adSearchList", "false");
    defaultProperties.put("adStoreList", "false");
    defaultProperties.put("adCouponList", "false");
    defaultProperties.put("expressPref", "false");
    defaultProperties.put("lateGPS", "false");
    defaultProperties.put("crashlyticsdebug", "false");
    defaultProperties.put("googleMissingUPC", "false");
    // An empty or missing stored value falls back to the default, and a key with no default
    // returns null.
    if (!TextUtils.isEmpty(cachedProperties.get(key))) {
      return cachedProperties.get(key);
    }
    return defaultProperties.get(key);
  }
}
