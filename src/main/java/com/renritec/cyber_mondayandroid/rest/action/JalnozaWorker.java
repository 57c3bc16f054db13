/*
 * Registers the user with the server, using login details already kept in shared preferences, or
 * deletes the user's account, as chosen by a mode byte. In mode 1, handleJalnozaLogin posts four
 * stored values and, on a Success reply, writes the returned login id and flags back to the same
 * preferences. Mode 2 sends a DELETE with no body. Both modes copy the parsed status, error code
 * and message into the result Bundle, and any other mode throws.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.AccountParser;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The worker class for Jalnoza.
 */
public final class JalnozaWorker extends BaseWorker {

	static String cachedData = null;
    private static byte workerMode;

    public static Bundle handleJalnozaLogin(Context context, Bundle actionBundle)
            throws URISyntaxException, JSONException {

        // Register the user with the Jalnoza login data stored in the preferences,
        // or delete the account.

        workerMode = actionBundle.getByte("janrainworkermode");

        // Result Bundle to be returned.
        Bundle resultBundle = new Bundle();

        // The NetworkResponse object from the server
        NetworkResponse networkResponse;

        //ArrayList of Header object. A network request can have any number of HTTP headers
        ArrayList<Header> headers;

        // The mode comes from the janrainworkermode key; a missing key yields 0 and reaches
        // default, which throws URISyntaxException.
        switch (workerMode) {
            case 1:
                headers = buildHeaders(context);
                resetPostData();
                SharedPreferences pref = PreferencesHelper.getPreferences(context);
                // Each stored value defaults to an empty string, so a missing value is still
                // passed to addPostData as an empty string rather than skipped.
                String email = pref.getString("JALNOZA_VERIFIED_EMAIL", "");
                String userId = pref.getString("JALNOZA_IDENTIFIRE", "");
                String provider = pref.getString("JALNOZA_PROVIDER_NAME", "");
                String token = pref.getString("JALNOZA_TOKEN", "");

                addPostData("email",email);
                addPostData("userId",userId);
                addPostData("loginAcctType",provider);
                addPostData("accesstoken",token);

                networkResponse = NetworkConnection.requestFull("http://api.deals.example/register/user",Method.POST,
                        postData,headers,true,null,false,context);

                HashMap<String, Object> responseMap = AccountParser.parseLogin(networkResponse.body);
                String status = (String) responseMap.get("response_status");

                resultBundle.putString("response_status",status);
                resultBundle.putString("error_code",
                        (String) responseMap.get("error_code"));
                resultBundle.putString("error_msg",
                        (String) responseMap.get("error_msg"));

                // The Success check ignores case. Only then are the preferences updated, with all
                // three values written through one editor and one commit.
                if(status.equalsIgnoreCase("Success"))
                {
                    SharedPreferences.Editor editor;

                    editor = pref.edit();
                    editor.putString("JALNOZA_LOGIN_ID", (String) responseMap.get("user_login_id"));
                    // is_existing_user is cast to Boolean and unboxed, so the parsed map must
                    // contain it whenever the status is Success.
                    editor.putBoolean("JALNOZA_IS_EXISTING_USER", (Boolean) responseMap.get("is_existing_user"));
                    // enable_ALERT is set to true on every successful registration.
                    editor.putBoolean("enable_ALERT",true);
                    editor.commit();
                }


                break;

            case 2:

                headers = buildHeaders(context);
                resetPostData();

                // Account deletion sends a DELETE with null post data; resetPostData still runs
                // first, as in mode 1.
                networkResponse = NetworkConnection.requestFull("http://api.deals.example/account/delete",Method.DELETE,
                        null,headers,true,null,false,context);

                HashMap<String, Object> response = AccountParser.parseStatus(networkResponse.body);
                resultBundle.putString("response_status",
                        (String) response.get("response_status"));
                resultBundle.putString("error_code",
                        (String) response.get("error_code"));
                resultBundle.putString("error_msg",
                        (String) response.get("error_msg"));

                break;

            default:
                throw new URISyntaxException("Worker mode not set.",
                        "DealFinder: The caller for this method has not set the"
                                + "worker mode.");
        }
        return resultBundle;
    }

}
