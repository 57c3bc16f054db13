/*
 * Reads two kinds of JSON reply about express preferences into a HashMap keyed by plain strings.
 * Both methods branch on the top-level status, and a failure records "Failure" plus error_code and
 * error_msg taken from the error object. parseExpressPreferences also copies the expprefs fields
 * into an Android Bundle stored under EXPRESSPREFERENCES. Malformed JSON or a missing status
 * reaches the caller as a JSONException.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ExpressPreferencesJsonParser {

    /**
     * A "200" status without an error object counts as success, while a 200 that carries an error,
     * or a "500", counts as failure. Any other status returns an empty map with no response_status
     * key. Because the method is static and synchronized, it shares one class lock with
     * parseExpressPreferences, so the two never run at the same time.
     */
    public synchronized static HashMap<String, Object> parseStatus(String response) throws JSONException {

        HashMap<String, Object> outcome = new HashMap<String, Object>();
        JSONObject json_Object_Status_Response = new JSONObject(new JSONTokener(response));

        // getString also accepts a numeric status and turns 200 into "200", so both forms match
        // the comparisons below.
        String resStatus = json_Object_Status_Response.getString("status");

        if (resStatus.equals("200")) {
            if (!json_Object_Status_Response.has("error")) {

                outcome.put("response_status", "Success");

            } else {

                outcome.put("response_status", "Failure");
                JSONObject json_Object_Error = json_Object_Status_Response.getJSONObject("error");

                if (json_Object_Error.has("code")) {
                    String errorCode = json_Object_Error.getString("code");
                    outcome.put("error_code", errorCode);
                }

                // message wins over msg when both are present; with neither, error_msg is simply
                // absent.
                if (json_Object_Error.has("message")) {
                    String errorMessage = json_Object_Error.getString("message");
                    outcome.put("error_msg", errorMessage);
                } else if (json_Object_Error.has("msg")) {
                    String errorMessage = json_Object_Error.getString("msg");
                    outcome.put("error_msg", errorMessage);
                }
            }

        } else if (resStatus.equals("500")) {

            outcome.put("response_status", "Failure");
            // The error object is required here: a 500 reply without one throws JSONException
            // instead of returning the map.
            JSONObject json_Object_Error = json_Object_Status_Response.getJSONObject("error");

            if (json_Object_Error.has("code")) {
                String errorCode = json_Object_Error.getString("code");
                outcome.put("error_code", errorCode);
            }

            if (json_Object_Error.has("message")) {
                String errorMessage = json_Object_Error.getString("message");
                outcome.put("error_msg", errorMessage);
            } else if (json_Object_Error.has("msg")) {
                String errorMessage = json_Object_Error.getString("msg");
                outcome.put("error_msg", errorMessage);
            }

        }

        return outcome;
    }

    public synchronized static HashMap<String, Object> parseExpressPreferences(String response) throws JSONException {

        HashMap<String, Object> outcome = new HashMap<String, Object>();
        Bundle bundleExpressPreferencesRes = new Bundle();

        JSONObject json_Object_Response = new JSONObject(new JSONTokener(response));

        String resStatus = json_Object_Response.getString("status");

        if (resStatus.equals("200")) {
            // Success is chosen if expprefs exists or error is absent, so a reply holding both
            // still counts as success and its error is ignored.
            if (json_Object_Response.has("expprefs") || !json_Object_Response.has("error")) {

                outcome.put("response_status", "Success");

                // Reading expprefs as text and tokenizing it again accepts either a nested object
                // or a string holding JSON. If expprefs is missing, getString throws
                // JSONException.
                JSONObject json_Object_Expprefs = new JSONObject(new JSONTokener(json_Object_Response.getString("expprefs")));

                if (json_Object_Expprefs.has("vendors")) {
                    // vendors and categories are trimmed, for example " 3,5 " becomes "3,5";
                    // emailOn and pushOn are stored as given.
                    String vendors = json_Object_Expprefs.getString("vendors").trim();
                    bundleExpressPreferencesRes.putString("vendors", vendors);

                }
                if (json_Object_Expprefs.has("categories")) {
                    String categories = json_Object_Expprefs.getString("categories").trim();
                    bundleExpressPreferencesRes.putString("categories", categories);
                }
                if (json_Object_Expprefs.has("emailOn")) {
                    String emailOn = json_Object_Expprefs.getString("emailOn");
                    bundleExpressPreferencesRes.putString("emailOn", emailOn);
                }
                if (json_Object_Expprefs.has("pushOn")) {
                    String pushOn = json_Object_Expprefs.getString("pushOn");
                    bundleExpressPreferencesRes.putString("pushOn", pushOn);
                }

            } else {

                outcome.put("response_status", "Failure");
                JSONObject json_Object_Error = json_Object_Response.getJSONObject("error");

                if (json_Object_Error.has("code")) {
                    String errorCode = json_Object_Error.getString("code");
                    outcome.put("error_code", errorCode);
                }

                if (json_Object_Error.has("message")) {
                    String errorMessage = json_Object_Error.getString("message");
                    outcome.put("error_msg", errorMessage);
                } else if (json_Object_Error.has("msg")) {
                    String errorMessage = json_Object_Error.getString("msg");
                    outcome.put("error_msg", errorMessage);
                }

                // The early return means a 200 failure carries no EXPRESSPREFERENCES bundle,
                // unlike the success and 500 paths.
                return outcome;
            }

        } else if (resStatus.equals("500")) {

            outcome.put("response_status", "Failure");
            JSONObject json_Object_Error = json_Object_Response.getJSONObject("error");

            if (json_Object_Error.has("code")) {
                String errorCode = json_Object_Error.getString("code");
                outcome.put("error_code", errorCode);
            }

            if (json_Object_Error.has("message")) {
                String errorMessage = json_Object_Error.getString("message");
                outcome.put("error_msg", errorMessage);
            } else if (json_Object_Error.has("msg")) {
                String errorMessage = json_Object_Error.getString("msg");
                outcome.put("error_msg", errorMessage);
            }
        }

        // Reached for success, for 500 and for unknown statuses; on every path except success the
        // bundle is empty.
        outcome.put("EXPRESSPREFERENCES", bundleExpressPreferencesRes);

        return outcome;
    }


}
