/*
 * Holds what every worker needs to build a request. The form-parameter map is static, so a worker
 * clears it and then refills it before each call. The header list is rebuilt from shared
 * preferences on every call to buildHeaders. Because all subclasses share one map, a worker must
 * call resetPostData before adding its own parameters, or keys left by the previous request go out
 * with the next one.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Shared parts of the workers: the request headers and the one form-parameter map. The map is
 * static, so WorkerService runs the workers one at a time.
 */
public class BaseWorker {

	/** Sent as platformID when the device registers. */
	protected static final String platformId = "Android";

	/** Form parameters of the next request. */
	protected static HashMap<String, String> postData = new HashMap<String, String>();

	/**
	 * Empties the shared map; call this first when starting a request.
	 */
	protected static void resetPostData() {
		postData.clear();
	}

	/**
	 * A repeated key replaces the earlier value, so each key is sent only once.
	 */
	protected static void addPostData(String key, String value) {
		postData.put(key, value);
	}

	/**
	 * Identifies the user to the server: the device's secret id once the device is registered
	 * (X-Secret-Id) and the login id once the user has signed in (X-Login-Id). Either is left
	 * out while the app does not have it, so the list may be empty.
	 */
	public static ArrayList<Header> buildHeaders(Context context) {
		ArrayList<Header> headers = new ArrayList<Header>();
		SharedPreferences pref = PreferencesHelper.getPreferences(context);
		String secretId = pref.getString("USER_SECRET_ID", null);
		// TextUtils.isEmpty treats null and "" alike, so a stored empty string also leaves the
		// header out.
		if (!TextUtils.isEmpty(secretId)) {
			headers.add(new BasicHeader("X-Secret-Id", secretId));
		}
		String loginId = pref.getString("JALNOZA_LOGIN_ID", null);
		if (!TextUtils.isEmpty(loginId)) {
			headers.add(new BasicHeader("X-Login-Id", loginId));
		}
		return headers;
	}
}
