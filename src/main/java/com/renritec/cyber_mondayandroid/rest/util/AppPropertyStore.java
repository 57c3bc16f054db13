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
  
  /**
   * Rereads every stored title/value pair on each call. An empty or missing stored value falls
   * back to the built-in default. A key with neither gives null.
   */
  public static String getProperty(String paramString, Context paramContext)
  {
    cachedProperties.clear();
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(paramContext.getResources().getString(R.string.preferences_name), 0);
    // Pairs are stored as app_property_titleN and app_property_valueN, for N from 0 to count minus
    // one.
    int i = localSharedPreferences.getInt("app_property_count", 0);
    for (int j = 0; j < i; j++)
    {
      String str1 = localSharedPreferences.getString("app_property_title" + j, null);
      if (str1 != null)
      {
        String str2 = localSharedPreferences.getString("app_property_value" + j, null);
        cachedProperties.put(str1, str2);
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
    if (!TextUtils.isEmpty((CharSequence)cachedProperties.get(paramString))) {
      return (String)cachedProperties.get(paramString);
    }
    return (String)defaultProperties.get(paramString);
  }
}
