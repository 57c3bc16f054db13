package com.renritec.cyber_mondayandroid.rest.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All methods are static synchronized, so parseLogin, parseStatus and parseAlerts share one lock
 * on this class and never run concurrently.
 */
public final class AccountParser {
/**
 * The parseLogin method is used for parsing the account related DB backend web service response.
 *
 *
 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
 * @throws JSONException
 */
	public static synchronized HashMap<String, Object> parseLogin(String strData) throws JSONException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		JSONObject json;

		
		json = new JSONObject(new JSONTokener(strData));
		
		// "status" is required; getString throws JSONException if it is missing. Only "200" and
		// "500" are handled, and any other value yields an empty map.
		String statusCode = json.getString("status");
		
		if(statusCode.equals("200"))
		{
			
			// A 200 carrying an error object is reported as Failure.
			if(json.has("error"))
			{
				hashMap.put("response_status", "Failure");
				
				JSONObject errObj = json.getJSONObject("error");
				
				if(errObj.has("code"))
				{
					hashMap.put("error_code", errObj.getString("code"));
				}
				
				// When both keys are present, "message" wins over "msg".
				if(errObj.has("message"))
				{
					hashMap.put("error_msg", errObj.getString("message"));
				}
				
				else if(errObj.has("msg"))
				{
					hashMap.put("error_msg", errObj.getString("msg"));
				}
				
			}
			
			else
			{
								
				if(json.has("loginId"))
				{
					// json.get keeps the raw JSON value type (for example a String or a Number)
					// without conversion, so readers of user_login_id and is_existing_user must
					// handle whatever type the server sent.
					hashMap.put("user_login_id", json.get("loginId"));
				}
				
				if(json.has("existing"))
				{
					hashMap.put("is_existing_user", json.get("existing"));
				}
				
				hashMap.put("response_status", "Success");
			}
		}
		
		else if(statusCode.equals("500"))
		{
			hashMap.put("response_status", "Failure");
			
			// A 500 must include an "error" object, or getJSONObject throws JSONException.
			JSONObject errObj = json.getJSONObject("error");
			
			if(errObj.has("code"))
			{
				hashMap.put("error_code", errObj.getString("code"));
			}
			
			if(errObj.has("message"))
			{
				hashMap.put("error_msg", errObj.getString("message"));
			}
			
			else if(errObj.has("msg"))
			{
				hashMap.put("error_msg", errObj.getString("msg"));
			}
		}
		
		return hashMap;
	}
	
	/**
	 * The parseStatus method is used for parsing the account related DB backend web service response.
	 *
	 *
	 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
	 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
	 * @throws JSONException
	 */
	
	public static synchronized HashMap<String, Object> parseStatus(String strData) throws JSONException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		JSONObject json;
		
		json = new JSONObject(new JSONTokener(strData));
		
		String statusCode = json.getString("status");
		
		if(statusCode.equals("200"))
		{
			
			if(json.has("error"))
			{
				hashMap.put("response_status", "Failure");
				
				JSONObject errObj = json.getJSONObject("error");
				
				if(errObj.has("code"))
				{
					hashMap.put("error_code", errObj.getString("code"));
				}
				
				if(errObj.has("message"))
				{
					hashMap.put("error_msg", errObj.getString("message"));
				}
				
				else if(errObj.has("msg"))
				{
					hashMap.put("error_msg", errObj.getString("msg"));
				}
				
			}
			
			else
			{
				// Success here carries no keys besides response_status.
				hashMap.put("response_status", "Success");
			}
		}
		
		else if(statusCode.equals("500"))
		{
			hashMap.put("response_status", "Failure");
			
			JSONObject errObj = json.getJSONObject("error");
			
			if(errObj.has("code"))
			{
				hashMap.put("error_code", errObj.getString("code"));
			}
			
			if(errObj.has("message"))
			{
				hashMap.put("error_msg", errObj.getString("message"));
			}
			
			else if(errObj.has("msg"))
			{
				hashMap.put("error_msg", errObj.getString("msg"));
			}
		}
		
		return hashMap;
	}
	
	/**
	 * The parseAlerts method is used for parsing the account related DB backend web service response.
	 *
	 *
	 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
	 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
	 * @throws JSONException
	 */
	
	public static synchronized HashMap<String, Object> parseAlerts(String strData) throws JSONException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		JSONObject json;
		
		json = new JSONObject(new JSONTokener(strData));
		
		String statusCode = json.getString("status");
		
		if(statusCode.equals("200"))
		{
			
			if(json.has("error"))
			{
				hashMap.put("response_status", "Failure");
				
				JSONObject errObj = json.getJSONObject("error");
				
				if(errObj.has("code"))
				{
					hashMap.put("error_code", errObj.getString("code"));
				}
				
				if(errObj.has("message"))
				{
					hashMap.put("error_msg", errObj.getString("message"));
				}
				
				else if(errObj.has("msg"))
				{
					hashMap.put("error_msg", errObj.getString("msg"));
				}
				
			}
			
			else
			{
				
				if(json.has("alerts"))
				{
					// alert_status holds the raw "alerts" value and is present only when the
					// server sent it. Success is reported either way.
					hashMap.put("alert_status", json.get("alerts"));
				}
				hashMap.put("response_status", "Success");
			}
		}
		
		else if(statusCode.equals("500"))
		{
			hashMap.put("response_status", "Failure");
			
			JSONObject errObj = json.getJSONObject("error");
			
			if(errObj.has("code"))
			{
				hashMap.put("error_code", errObj.getString("code"));
			}
			
			if(errObj.has("message"))
			{
				hashMap.put("error_msg", errObj.getString("message"));
			}
			
			else if(errObj.has("msg"))
			{
				hashMap.put("error_msg", errObj.getString("msg"));
			}
		}
		
		return hashMap;
	}
	
	}
