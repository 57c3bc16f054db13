/*
 * Static logging helpers that append the shared tag suffix to the caller's tag and write to
 * android.util.Log; the error methods also pass a throwable to com.crashlytics.android.d.
 */
package com.renritec.cyber_mondayandroid.rest.core;

import android.util.Log;

/**
 * {@code Application} logger
 */
public final class AppLog {

  /**
   * Gates only logMessage; the error methods log whether or not it is set.
   */
  public static boolean loggingEnabled;
  /**
   * Appended to every caller's tag; if it is left null, string concatenation appends the text
   * null.
   */
  public static String tag;

  public static void logMessage(String tag1, String logString) {
	  tag1 = tag1 + tag;
	if( loggingEnabled ){
		com.crashlytics.android.d.c(logString);
	}
  }

  public static void logException(String tag1, String msg, Throwable ex) {
	Log.e(tag1 + tag, msg, ex);
	com.crashlytics.android.d.a(ex);
  }

  public static void logError(String tag1, String msg) {
	Log.e(tag1 + tag, msg);
	// Wraps msg in a new Exception so a throwable can be passed even though no exception occurred.
	com.crashlytics.android.d.a(new Exception(msg));
  }
  
  public static void logErrorWithException(String tag1, String msg, Throwable ex) {
	Log.e(tag1 + tag, msg, ex);
	com.crashlytics.android.d.a(ex);
  }
  
}
