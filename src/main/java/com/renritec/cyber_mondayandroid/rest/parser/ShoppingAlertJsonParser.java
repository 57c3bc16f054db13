/*
 * Parses JSON replies about shopping alerts into a HashMap that the caller reads by key.
 * parseStatusResponse only classifies a reply as Success or Failure, with optional error_code and
 * error_msg. parseShoppingAlerts also turns the Alert array into AlertItem objects stored under
 * shopping_alert_list. Both decide by the top-level status: "500" is a failure, any status other
 * than "200" or "500" sets no response_status, and a "200" reply's outcome depends on its error
 * and Alert keys. Unreadable JSON, a missing status, or a failure reply without an error object
 * makes them throw JSONException.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.os.Bundle;

import com.renritec.cyber_mondayandroid.rest.holders.AlertItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ShoppingAlertJsonParser {

    /**
     * A "200" reply is a success only when it has no error object. Any status other than "200" or
     * "500" returns an empty map. Because the method is static and synchronized, it shares one
     * class lock with parseShoppingAlerts.
     */
    public synchronized static HashMap<String, Object> parseStatusResponse(String response) throws JSONException {

        HashMap<String, Object> outcome = new HashMap<String, Object>();
        JSONObject json_Object_Status_Response = new JSONObject(new JSONTokener(response));

        // getString converts a numeric status to text, so 200 and "200" both match.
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

                // Prefers message over msg; if the error object has neither, the map gets no
                // error_msg.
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
            // getJSONObject throws when a 500 reply lacks an error object, so the caller gets an
            // exception rather than a Failure map.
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

    /**
     * Fills shopping_alert_list on success; on failure it fills the same error keys as
     * parseStatusResponse.
     */
    public synchronized static HashMap<String, Object> parseShoppingAlerts(String response) throws JSONException {

        HashMap<String, Object> outcome = new HashMap<String, Object>();
        Bundle bundleSAlertRes = new Bundle();

        JSONObject json_Object_Response = new JSONObject(new JSONTokener(response));

        String resStatus = json_Object_Response.getString("status");

        if (resStatus.equals("200")) {
            // A reply holding both Alert and error is still treated as success, and the error is
            // ignored; only a 200 with an error and no Alert fails.
            if (json_Object_Response.has("Alert") || !json_Object_Response.has("error")) {

                outcome.put("response_status", "Success");

                // Alert is read as text and tokenized again, which accepts an inline array or a
                // string containing one. If Alert is missing, getString throws JSONException.
                JSONArray json_Array_Alert = new JSONArray(new JSONTokener(json_Object_Response.getString("Alert")));
                ArrayList<AlertItem> list_Alert = new ArrayList<AlertItem>();

                int totalAlerts = json_Array_Alert.length();
                // Builds one AlertItem per array element, in array order. For example, a
                // three-element array gives a three-item list, and an empty array gives an empty
                // list that is still marked Success. getJSONObject throws if an element is not an
                // object.
                for (int i = 0; i < totalAlerts; i++) {
                    JSONObject json_Object_Alert = json_Array_Alert.getJSONObject(i);
                    AlertItem alert = new AlertItem();

                    // Each field is copied only when its key is present, so absent keys leave that
                    // AlertItem field unassigned.
                    if (json_Object_Alert.has("alertId")) {
                        String alertId = json_Object_Alert.getString("alertId");
                        alert.id = alertId;
                    }
                    if (json_Object_Alert.has("keyword")) {
                        String keyword = json_Object_Alert.getString("keyword");
                        alert.keyword = keyword;
                    }
                    // The isNull check keeps a JSON null category from being stored as the text
                    // "null"; upc and manuPartNumber get the same guard below.
                    if (json_Object_Alert.has("category") && !json_Object_Alert.isNull("category")) {
                        String category = json_Object_Alert.getString("category");
                        alert.category = category;
                    }
                    if (json_Object_Alert.has("price")) {
                        String price = json_Object_Alert.getString("price");
                        alert.price = price;
                    }
                    if (json_Object_Alert.has("emailOnStatus")) {
                        String emailOnStatus = json_Object_Alert.getString("emailOnStatus");
                        alert.emailOnStatus = emailOnStatus;
                    }
                    if (json_Object_Alert.has("pushOnStatus")) {
                        String pushOnStatus = json_Object_Alert.getString("pushOnStatus");
                        alert.pushOnStatus = pushOnStatus;
                    }
                    if (json_Object_Alert.has("alertType")) {
                        String type = json_Object_Alert.getString("alertType");
                        alert.alertType = type;
                    }
                    if (json_Object_Alert.has("alertCreateDate")) {
                        String createdDate = json_Object_Alert.getString("alertCreateDate");
                        alert.createdDate = createdDate;
                    }
                    if (json_Object_Alert.has("imageURL")) {
                        String imgUrl = json_Object_Alert.getString("imageURL");
                        alert.imgUrl = imgUrl;
                    }
                    if (json_Object_Alert.has("localDealsOnStatus")) {
                        String localDealsOnStatus = json_Object_Alert.getString("localDealsOnStatus");
                        alert.localDealsOnStatus = localDealsOnStatus;
                    }
                    if (json_Object_Alert.has("upc") && !json_Object_Alert.isNull("upc")) {
                        String upc = json_Object_Alert.getString("upc");
                        alert.upc = upc;
                    }
                    // manuPartNumber from the reply is stored in the mpn field.
                    if (json_Object_Alert.has("manuPartNumber") && !json_Object_Alert.isNull("manuPartNumber")) {
                        String mpn = json_Object_Alert.getString("manuPartNumber");
                        alert.mpn = mpn;
                    }

                    list_Alert.add(alert);
                }

                // The list is stored only on this success path; failure maps have no
                // shopping_alert_list key.
                outcome.put("shopping_alert_list", list_Alert);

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

                // Returning here skips shopping_alert_list_bundle, so a 200 failure map holds only
                // the status and error keys.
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

        // Added on every path except the early return above, including the 500 and unknown-status
        // cases.
        outcome.put("shopping_alert_list_bundle", bundleSAlertRes);

        return outcome;
    }


}
