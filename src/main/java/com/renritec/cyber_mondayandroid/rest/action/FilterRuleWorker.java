/*
 * Downloads the filter rule JSON, keeps the raw body in the app's shared preferences, and records
 * when a download was parsed as successful. fetchFilterRules runs the GET, saves the body, parses
 * it with RuleParser, and stamps the current time only on a Success status.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.RuleParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The worker class for downloading and parsing Filter Rule details.
 */
public final class FilterRuleWorker extends BaseWorker {

	static String cachedData = null;
    /**
     * Returns an empty Bundle in every case. Results are handed on only through
     * FILTER_RULE_JSON_DATA and TIME_STAMP_FILTER_RULE in the preferences file named by
     * preferences_name.
     */
    public static Bundle fetchFilterRules(Context context)
            throws JSONException {

        Bundle resultBundle = new Bundle();

        // Download the filter rules
        ArrayList<Header> headers = buildHeaders(context);
        resetPostData();

        NetworkResponse response = NetworkConnection.requestFull(
                "http://www.deals.example/Filter_Rule.json", Method.GET,
                postData,headers, true, null,
                false,context);

        AppLog.logMessage("FilterRuleWorker","Url is : "+"http://www.deals.example/Filter_Rule.json");
		String responseMessage = "Response is : "+response.body;
		
        SharedPreferences filterPrefs = context.getSharedPreferences(
                context.getResources().getString(R.string.preferences_name),
                Context.MODE_PRIVATE);

        // The body is saved before parsing, so the stored copy is replaced even when the parse
        // throws JSONException or reports a failure.
        filterPrefs.edit().remove("FILTER_RULE_JSON_DATA").commit();

        filterPrefs.edit().putString("FILTER_RULE_JSON_DATA", response.body).commit();

        HashMap<String, Object> responseMap =
                RuleParser.parseRules(response.body);
        String responseStatus =  responseMap.get("response_status").toString();
        String status = responseStatus;
        // The status check ignores case, so "success" also counts. On any other status the
        // previous TIME_STAMP_FILTER_RULE value stays as it was.
        if(status.equalsIgnoreCase("Success"))
        {
            filterPrefs.edit().putLong("TIME_STAMP_FILTER_RULE", System.currentTimeMillis()).commit();
        }

        return resultBundle;
    }
}
