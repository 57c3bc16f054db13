/*
 * Opens the app's private SharedPreferences file, named by the preferences_name string resource,
 * so every caller of this helper shares one file.
 */
package com.renritec.cyber_mondayandroid.rest.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.renritec.cyber_mondayandroid.R;

/**
 * {@code SharedPreferences} helper
 */
public final class PreferencesHelper {

  public static SharedPreferences getPreferences( Context ctx ){
    Resources r = ctx.getResources();
    return ctx.getSharedPreferences(r.getString(R.string.preferences_name
    ), Context.MODE_PRIVATE);
  }

}
