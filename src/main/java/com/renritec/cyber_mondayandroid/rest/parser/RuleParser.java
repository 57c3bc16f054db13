package com.renritec.cyber_mondayandroid.rest.parser;

import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.holders.Banner;
import com.renritec.cyber_mondayandroid.rest.holders.Option;
import com.renritec.cyber_mondayandroid.rest.holders.SearchResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * parseRules is static synchronized, so calls serialize on this class and two parses never
 * interleave their clear and add steps on AppState.filterRules.
 */
public final class RuleParser {
/**
 * The parseRules method is used for parsing the rule related DB backend web service response.
 *
 *
 * @param  strData      a string representation of the DB backend web service JSON response to be parsed
 * @return              HashMap representation of the DB backend web service JSON response parsed into Java objects
 * @throws JSONException
 */
	public static synchronized HashMap<String, Object> parseRules(String strData) throws JSONException
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		JSONObject json;
		JSONObject categoryJson;

		// Cleared before anything is parsed, so filterRules only ever reflects the latest response.
		// If a JSONException is thrown part way, it keeps whatever items were added before the
		// throw.
		AppState.filterRules.clear();

    			json = new JSONObject(strData);
    			
    			// Without "rule" the result is Failure and filterRules stays empty.
    			if(json.has("rule"))
    			{
    				JSONObject ruleJson = new JSONObject(json.getString("rule"));
    				
    				JSONObject combinationJson = new JSONObject(ruleJson.getString("combination"));
    				
    				JSONArray combinationItemArray = new JSONArray(new JSONTokener(combinationJson.getString("item")));

					// Success is recorded before the items are read. A later JSONException
					// propagates out, so this map is never returned in that case.
					hashMap.put("response_status", "Success");

					for (int i = 0, count = combinationItemArray.length(); i < count; i++) {

    					SearchResult item = new SearchResult();

						categoryJson = combinationItemArray.getJSONObject(i);

						// Only combination items with "category" are marked enabled. Items without
						// it are still added, with enabled and banners left untouched.
						if(categoryJson.has("category"))
						{
							item.enabled = true;

							JSONArray childArray = new JSONArray(new JSONTokener(categoryJson.getString("category")));

							// One Banner per category entry, with name as key and cid as value. A
							// missing field leaves that part of the banner unset.
							item.banners = new Banner[childArray.length()];

							for(int j = 0; j < childArray.length(); j++)
							{
								item.banners[j] = new Banner();

								JSONObject childJson = childArray.getJSONObject(j);

								if(childJson.has("name"))
								{
									item.banners[j].key = childJson.getString("name");
								}

								if(childJson.has("cid"))
								{
									item.banners[j].value = childJson.getString("cid");
								}
							}
						}

						if(categoryJson.has("id"))
						{
							JSONArray childArray = new JSONArray(new JSONTokener(categoryJson.getString("id")));

							item.ids = new int[childArray.length()];

							for(int j = 0; j < childArray.length(); j++)
							{
								int idValue = childArray.getInt(j);

								item.ids[j] = idValue;

							}
						}

						if(categoryJson.has("range"))
						{
							JSONArray childArray = new JSONArray(new JSONTokener(categoryJson.getString("range")));

							// Each range entry becomes an Option, with start as key and end as
							// value.
							item.options = new Option[childArray.length()];

							for(int j = 0; j < childArray.length(); j++)
							{
								item.options[j] = new Option();

								JSONObject childJson = childArray.getJSONObject(j);

								if(childJson.has("start"))
								{
									String value = childJson.getString("start");

									item.options[j].key = childJson.getString("start");
								}

								if(childJson.has("end"))
								{
									String value = childJson.getString("end");

									item.options[j].value = childJson.getString("end");
								}
							}
						}

						// Combination items are added first, so they always precede the individual
						// items in filterRules.
						AppState.filterRules.add(item);

					}

					// Once "rule" is present, "Individual" is required: getString throws
					// JSONException if it is absent, after the combination items were already
					// added.
					JSONObject individualJson = new JSONObject(ruleJson.getString("Individual"));
					
					JSONArray individualItemArray = new JSONArray(new JSONTokener(individualJson.getString("item")));

					for(int i = 0, count = individualItemArray.length(); i < count; i++)
					{
						SearchResult item = new SearchResult();

						// Individual items always carry exactly one banner, built from their own
						// name and cid, and are never enabled.
						item.banners = new Banner[1];

						item.banners[0] = new Banner();

						item.enabled = false;
						
						categoryJson = individualItemArray.getJSONObject(i);
						
						if(categoryJson.has("name"))
						{
							item.banners[0].key = categoryJson.getString("name");
						}

						if(categoryJson.has("cid"))
						{
							item.banners[0].value = categoryJson.getString("cid");
						}
						
						if(categoryJson.has("id"))
						{
							JSONArray childArray = new JSONArray(new JSONTokener(categoryJson.getString("id")));

							item.ids = new int[childArray.length()];

							for(int j = 0; j < childArray.length(); j++)
							{
							   int idValue = childArray.getInt(j);
							   
							   item.ids[j] = idValue;

							}
						}
						
						if(categoryJson.has("range"))
						{
							JSONArray childArray = new JSONArray(new JSONTokener(categoryJson.getString("range")));

							item.options = new Option[childArray.length()];

							for(int j = 0; j < childArray.length(); j++)
							{
								item.options[j] = new Option();

								JSONObject childJson = childArray.getJSONObject(j);
								
								if (childJson.has("start")) {
									item.options[j].key = childJson.getString("start");
								}
	
								if (childJson.has("end")) {
									item.options[j].value = childJson.getString("end");
								}
							}
						}

						AppState.filterRules.add(item);
					}
					
				}
    			else {

				hashMap.put("response_status", "Failure");

			}

		return hashMap;
	}
}
