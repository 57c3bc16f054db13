/*
 * Turns a JSON reply for one news item into a HashMap that callers read by string key. The
 * top-level "status" picks the path. "200" with a "NewsDetails" member fills an Android Bundle
 * with the item's string fields and sets "response_status" to "Success". "200" with only an
 * "error" member, or "500", copies the error code and text and sets "Failure". Every path except
 * the early error return puts the Bundle under "NewsDetails", empty when nothing was parsed, and
 * the static synchronized method lets only one call run at a time.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NewsDetailParser
{

    /**
     * Throws JSONException when the text is not a JSON object, when "status" is absent, or when a
     * branch reads a member it requires, such as "error" under status "500".
     */
    public static synchronized HashMap<String, Object> parseNewsDetails(
            final String response) throws JSONException
    {
        HashMap<String, Object> searchResults = new HashMap<String, Object>();
        // The Bundle is created before the status check so that every path reaching the end of the
        // method returns one, including statuses other than "200" and "500"; it stays empty unless
        // the success branch fills it.
        final Bundle News_detail = new Bundle();
        JSONTokener jTokener = new JSONTokener(response);
        JSONObject jObj = new JSONObject(jTokener);
        // A status other than "200" or "500" sets no "response_status" at all; the map then holds
        // only the empty Bundle.
        String searchStatus = jObj.getString("status");
        if(searchStatus.equals("200"))
        {
            // The error is treated as a failure only when "NewsDetails" is absent, so a reply
            // carrying both members goes down the success path. This early return leaves the
            // "NewsDetails" key out of the map entirely.
            if(!jObj.has("NewsDetails") && jObj.has("error"))
            {
                searchResults.put("response_status", "Failure");
                JSONObject jErr = jObj.getJSONObject("error");
                if(jErr.has("code"))
                {
                    searchResults.put("error_code", jErr.getString("code"));
                }
                // The error text comes from "message" when present and from "msg" otherwise, so
                // "error_msg" is missing when neither member exists.
                if(jErr.has("message"))
                {
                    searchResults.put("error_msg", jErr.getString("message"));
                }
                else
                {
                    if(jErr.has("msg"))
                        searchResults.put("error_msg", jErr.getString("msg"));
                }
                return searchResults;
            }
            searchResults.put("response_status", "Success");
            // getString returns the member's JSON text, which is parsed again here into an object;
            // a "NewsDetails" value that is not an object fails with JSONException.
            JSONTokener jToken = new JSONTokener(jObj.getString("NewsDetails"));
            JSONObject dpObj = new JSONObject(jToken);
            String brand = null, category=null, content=null, expire_date=null, guid=null, link=null, manufact_part_num=null, news_id=null, pict=null, pub_date=null, price=null, ship=null, short_title=null, title=null, upc=null, vendor=null;
            // Each field is copied only when present, so an absent key is simply missing from the
            // Bundle instead of being stored as null.
            if(dpObj.has("brand"))
            {
                brand = dpObj.getString("brand");
                News_detail.putString("brand",brand);
            }
            if(dpObj.has("category"))
            {
                category = dpObj.getString("category");
                News_detail.putString("category",category);
            }
            if(dpObj.has("content"))
            {
                content = dpObj.getString("content");
                News_detail.putString("content",content);
            }
            if(dpObj.has("expirationDate"))
            {
                expire_date = dpObj.getString("expirationDate");
                News_detail.putString("expirationDate",expire_date);
            }
            if(dpObj.has("guid"))
            {
                guid = dpObj.getString("guid");
                News_detail.putString("guid",guid);
            }
            if(dpObj.has("link"))
            {
                link = dpObj.getString("link");
                News_detail.putString("link",link);
            }
            // The Bundle key is "manupartnum", not the JSON name "manuPartNumber", so readers of
            // the Bundle must use that spelling.
            if(dpObj.has("manuPartNumber"))
            {
                manufact_part_num = dpObj.getString("manuPartNumber");
                News_detail.putString("manupartnum",manufact_part_num);
            }
            if(dpObj.has("newsId"))
            {
                news_id = dpObj.getString("newsId");
                News_detail.putString("newsId",news_id);
            }
            if(dpObj.has("picture"))
            {
                pict = dpObj.getString("picture");
                News_detail.putString("picture",pict);
            }
            if(dpObj.has("pubDate"))
            {
                pub_date = dpObj.getString("pubDate");
                News_detail.putString("pubDate",pub_date);
            }
            if(dpObj.has("salePrice"))
            {
                price = dpObj.getString("salePrice");
                News_detail.putString("salePrice",price);
            }
            if(dpObj.has("shipping"))
            {
                ship = dpObj.getString("shipping");
                News_detail.putString("shipping",ship);
            }
            if(dpObj.has("shortTitle"))
            {
                short_title = dpObj.getString("shortTitle");
                News_detail.putString("shortTitle",short_title);
            }
            if(dpObj.has("title"))
            {
                title = dpObj.getString("title");
                News_detail.putString("title",title);
            }
            if(dpObj.has("upcBarCode"))
            {
                upc = dpObj.getString("upcBarCode");
                News_detail.putString("upcBarCode",upc);
            }
            if(dpObj.has("vendor"))
            {
                vendor = dpObj.getString("vendor");
                News_detail.putString("vendor",vendor);
            }

        }
        else
            if(searchStatus.equals("500"))
            {
                // This is the same error extraction as the early-return branch, but execution then
                // falls through so the empty Bundle is still added.
                searchResults.put("response_status", "Failure");
                JSONObject error = jObj.getJSONObject("error");
                if(error.has("code"))
                {
                    searchResults.put("error_code", error.getString("code"));
                }
                if(error.has("message"))
                {
                    searchResults.put("error_msg", error.getString("message"));
                }
                else
                {
                    if(error.has("msg"))
                        searchResults.put("error_msg", error.getString("msg"));
                }
            }

        searchResults.put("NewsDetails", News_detail);
        return searchResults;
    }
}
