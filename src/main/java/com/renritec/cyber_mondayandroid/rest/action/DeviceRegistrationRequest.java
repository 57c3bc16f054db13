/*
 * Registers this device with the server in one POST and hands the server's status back to the
 * caller. It sends the secure Android id, or a random hex id when that id is unusable, together
 * with the inherited platformId, using the static postData from BaseWorker. The parsed
 * response_status, error_code and error_msg go into the returned Bundle. On success, the returned
 * user_secret_id is also kept in preferences.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.StatusResponseParser;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * API request to register the device.
 */
public final class DeviceRegistrationRequest extends BaseWorker {

	static String deviceId = null;
	
	/**
	 * Registers the device on server.
	 */
	public static Bundle registerDevice(Context context) throws JSONException {
		Bundle result = new Bundle();
		ArrayList<Header> headers = buildHeaders(context);
		// postData is reached from a static method, so it is static shared state, and it is reset
		// before this request adds its two fields.
		resetPostData();
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		// fall back to a random id when the android id is missing, too short or the known shared value
		if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
			SecureRandom random = new SecureRandom();
			// This is a 64-bit random value in hex with leading zeros dropped, so a value of 255
			// would give "ff". A new id is drawn on every call, since nothing here saves it.
			androidId = new BigInteger(64, random).toString(16);
		}
		addPostData("deviceID", androidId);
		addPostData("platformID", platformId);
		NetworkResponse response = NetworkConnection.requestFull("http://api.dealfinder.example/register/subscriber", Method.POST, 
				postData, headers, true, null, false, context);
		String responseBody = response.body;
		HashMap<String, Object> status = StatusResponseParser.parseResponse(responseBody);		
		//Sending response status back to requester.
		String responseStatus = (String)status.get("response_status");
		result.putString("response_status", responseStatus);
		result.putString("error_code", (String)status.get("error_code"));
		result.putString("error_msg", (String)status.get("error_msg"));
		// The match ignores case, so "SUCCESS" also stores the secret, and commit() writes
		// synchronously before the Bundle is returned.
		if(responseStatus.equalsIgnoreCase("Success")){
			SharedPreferences pref = PreferencesHelper.getPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("USER_SECRET_ID", (String)status.get("user_secret_id"));
			edit.commit();
		}		
		return result;
	}
	
}
