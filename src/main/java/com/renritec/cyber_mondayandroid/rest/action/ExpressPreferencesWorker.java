/*
 * Sends the user's express preferences to the server or reads the saved ones back, as chosen by a
 * mode byte in the action bundle. handleExpressPreferences builds headers and clears the inherited
 * post data. In mode 1 it posts four fields and parses only a status. In mode 2 it issues a GET
 * and parses a nested preferences Bundle. Both modes copy response_status, error_code and
 * error_msg into a fresh result Bundle, and mode 2 also copies three preference strings.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.ExpressPreferencesJsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The worker class for uploading and downloading Express Preferences.
 */
public final class ExpressPreferencesWorker extends BaseWorker {

    static String cachedData = null;

    /**
     * Mode of the current call, held in a static field and overwritten at the start of every
     * handleExpressPreferences call.
     */
    private static byte workerMode;

    /**
     * Returns an empty Bundle for any mode other than 1 or 2, including a missing mode key,
     * because getByte then yields 0.
     */
    public static Bundle handleExpressPreferences(Context context, Bundle actionBundle)
            throws JSONException {

        Bundle resultBundle = new Bundle();
        // NetworkResponse object of the NetworkConnection class for response processing
        NetworkResponse response;
        ArrayList<Header> headers = buildHeaders(context);
        // Called before any addPostData in this method; both branches then hand the same inherited
        // postData to requestFull, the GET in mode 2 included.
        resetPostData();

        workerMode = actionBundle.getByte("expresspreferencesworkermode");

        if (workerMode == 1) {

            // Upload the selected categories, vendors and notification settings to the server.
            String categories = actionBundle.getString("categories");
            String vendors = actionBundle.getString("vendors");
            String emailOn = actionBundle.getString("emailOn");
            String pushOn = actionBundle.getString("pushOn");
            // An empty or null selection is sent as "-1" rather than left out, so categories ""
            // becomes "-1". emailOn and pushOn have no such default and are added as read.
            if (TextUtils.isEmpty(categories)) {
                categories = "-1";
            }
            if (TextUtils.isEmpty(vendors)) {
                vendors = "-1";
            }

            // Set the parameters for the POST request
            addPostData("categories", categories);
            addPostData("vendors", vendors);
            addPostData("emailOn", emailOn);
            addPostData("pushOn", pushOn);

            // Post the preferences to the server
            String url =
                    "http://api.deals.example/register/expprefs";
            response = NetworkConnection.requestFull( url, Method.POST,
                    postData, headers, true,
                    null, false, context);

            // Parse the response status.
            HashMap<String, Object> responseMap =
                    ExpressPreferencesJsonParser.parseStatus(response.body);

            // Add the response status, error code, and error message to the result Bundle.
            resultBundle
                    .putString("response_status",
                            (String) responseMap.get("response_status"));
            resultBundle.putString("error_code",
                    (String) responseMap.get("error_code"));
            resultBundle.putString("error_msg",
                    (String) responseMap.get("error_msg"));

        } else if (workerMode == 2) {
            // Download the saved preferences
            response = NetworkConnection.requestFull("http://api.deals.example/register/getExpprefs",
                    Method.GET, postData, headers, true, null,
                    false, context);
            HashMap<String, Object> responseMap =
                    ExpressPreferencesJsonParser.parseExpressPreferences(response.body);

            // The parsed preferences arrive as a nested Bundle under the EXPRESSPREFERENCES key,
            // and its values are read with get and cast to String.
            Bundle expBundle = ((Bundle)responseMap.get("EXPRESSPREFERENCES"));

            resultBundle
                    .putString("response_status",
                            (String) responseMap.get("response_status"));
            resultBundle.putString("error_code",
                    (String) responseMap.get("error_code"));
            resultBundle.putString("error_msg",
                    (String) responseMap.get("error_msg"));

            // Only vendors, categories and emailOn are copied from the nested Bundle into the
            // result.
            String vendors  = ((String)expBundle.get("vendors"));
            String categories = ((String)expBundle.get("categories"));
            String emailOn = ((String)expBundle.get("emailOn"));

            resultBundle
                    .putString("vendors", vendors);

            resultBundle
                .putString("categories", categories);

            resultBundle
                    .putString("emailOn", emailOn);

        }

        return resultBundle;
    }
}
