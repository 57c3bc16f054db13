/*
 * Parses a reply of local stores or local coupons into a flat list of LocalDeal rows stored under
 * "localDeals". The category argument picks the shape. 5 reads the "localCoupons" array with one
 * row per coupon. Any other value reads "localStores" and expands each store into one row per
 * entry of its "localDeals" array, or into a single row when that array is missing or empty.
 * fillValues copies the store or category fields that a store's rows share and derives the
 * one-letter index used to group names. Error replies produce "Failure" with the error code and
 * text instead.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.holders.LocalDeal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class StoreDealParser
{

    /**
     * Throws JSONException for text that is not a JSON object, for a missing "status", or when the
     * array for the chosen category is absent and no early error return applies.
     */
    public static synchronized HashMap<String, Object> parseDeals(
            final String response, final int category) throws JSONException
    {
        HashMap<String, Object> searchResults = new HashMap<String, Object>();
        // These holders are reused across all loop iterations, but each one reaches a setter only
        // right after it is read, so a value never carries over to a row whose item lacks the key.
        String dealName = null;
        String expiryDate = null;
        String couponCode = null;
        String dealUrl = null;
        String dealDesc = null;
        String dealId = null;
        String dealImg = null;
        String saveTxt = null;
        ArrayList<LocalDeal> localDealist = new ArrayList<LocalDeal>();
        JSONTokener jTokener = new JSONTokener(response);
        JSONObject jObj = new JSONObject(jTokener);
        String searchStatus = jObj.getString("status");
        if(searchStatus.equals("200"))
        {
            // This check looks for "localStores" even when category 5 will read "localCoupons", so
            // a coupon reply with "error" and no "localStores" returns here.
            if(!jObj.has("localStores") && jObj.has("error"))
            {
                searchResults.put("response_status", "Failure");
                JSONObject jErr = jObj.getJSONObject("error");
                if(jErr.has("code"))
                {
                    searchResults.put("error_code", jErr.getString("code"));
                }
                if(jErr.has("message"))
                {
                    searchResults.put("error_msg", jErr.getString("message"));
                }
                return searchResults;
            }
            searchResults.put("response_status", "Success");
            String type = "localStores";
            // Category 5 is the only value that switches to the coupon array; coupon rows get no
            // store fields from fillValues.
            if(category == 5)
                type = "localCoupons";
            final JSONTokener jToken = new JSONTokener(jObj.getString(type));
            final JSONArray jArr = new JSONArray(jToken);
            final int size = jArr.length();
            if(category == 5){
                for(int i = 0; i< size; i++)
                {
                    final JSONObject jO = jArr.getJSONObject(i);
                    LocalDeal localDeal = new LocalDeal();
                    // The category is stored as text; for example, 5 becomes "5".
                    localDeal.setCategory("" + category);
                    if(jO.has("title"))
                    {
                        dealName=jO.getString("title");
                        localDeal.setDealName(dealName);
                    }
                    if(jO.has("dealID"))
                    {
                        dealId = jO.getString("dealID");
                        localDeal.setDealId(dealId);
                    }
                    if(jO.has("description"))
                    {
                        dealDesc = jO.getString("description");
                        localDeal.setDealDesc(dealDesc);
                    }
                    if(jO.has("expiryDate"))
                    {
                        expiryDate = jO.getString("expiryDate");
                        localDeal.setExpiryDate(expiryDate);
                    }
                    if(jO.has("url"))
                    {
                        dealUrl = jO.getString("url");
                        localDeal.setDealUrl(dealUrl);
                    }
                    if(jO.has("picture"))
                    {
                        dealImg = jO.getString("picture");
                        localDeal.setDealImgUrl(dealImg);
                    }
                    if(jO.has("couponCode"))
                    {
                        couponCode = jO.getString("couponCode");
                        localDeal.setCouponCode(couponCode);
                    }
                    localDealist.add(localDeal);
                }
            }
            else{
                for(int i = 0; i< size; i++)
                {
                    final JSONObject jOb = jArr.getJSONObject(i);
                    if(jOb.has("localDeals"))
                    {
                        final JSONTokener dTokener = new JSONTokener(jOb.getString("localDeals"));
                        final JSONArray dArr = new JSONArray(dTokener);
                        int dSize = dArr.length();
                        if(dSize > 0)
                        {
                            for(int j=0; j<dSize; j++)
                            {
                                final JSONObject jAOb = dArr.getJSONObject(j);
                                LocalDeal localDeal = new LocalDeal();
                                // Every row of one store carries the same count, for example "3"
                                // on each of a store's three deals, so the count can be read from
                                // any of them.
                                localDeal.setDealCount("" + dSize);
                                // Store fields are applied first and the deal's own fields after;
                                // the two sets use different setters, so neither overwrites the
                                // other.
                                fillValues(jOb, category, localDeal);
                                if(jAOb.has("title"))
                                {
                                    dealName=jAOb.getString("title");
                                    localDeal.setDealName(dealName);
                                }
                                if(jAOb.has("dealID"))
                                {
                                    dealId = jAOb.getString("dealID");
                                    localDeal.setDealId(dealId);
                                }
                                if(jAOb.has("description"))
                                {
                                    dealDesc = jAOb.getString("description");
                                    localDeal.setDealDesc(dealDesc);
                                }
                                if(jAOb.has("expiryDate"))
                                {
                                    expiryDate = jAOb.getString("expiryDate");
                                    localDeal.setExpiryDate(expiryDate);
                                }
                                if(jAOb.has("url"))
                                {
                                    dealUrl = jAOb.getString("url");
                                    localDeal.setDealUrl(dealUrl);
                                }
                                if(jAOb.has("picture"))
                                {
                                    dealImg = jAOb.getString("picture");
                                    localDeal.setDealImgUrl(dealImg);
                                }
                                if(jAOb.has("saveText"))
                                {
                                    saveTxt = jAOb.getString("saveText");
                                    localDeal.setSaveTxt(saveTxt);
                                }
                                localDealist.add(localDeal);
                            }
                        }
                        else
                        {
                            // A store whose "localDeals" array is empty still appears once, with
                            // store fields but no deal fields and no deal count; the branch below
                            // does the same when the key is missing.
                            LocalDeal localDeal = new LocalDeal();
                            fillValues(jOb, category, localDeal);
                            localDealist.add(localDeal);
                        }
                    }
                    else
                    {
                        LocalDeal localDeal = new LocalDeal();
                        fillValues(jOb, category, localDeal);
                        localDealist.add(localDeal);
                    }
                }
            }
            // The list is put in the map only on the "200" success path; failures and other
            // statuses return without it.
            searchResults.put("localDeals", localDealist);
        }
        else
            if(searchStatus.equals("500"))
            {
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

        return searchResults;
    }

    /**
     * Copies the store fields and then the category fields into localDeal, so when one object
     * holds both kinds, the category name, link and key replace the store ones.
     */
    private static void fillValues(JSONObject jOb, int category, LocalDeal localDeal) throws JSONException {
        String StoreName;
        String storeKey;
        localDeal.setCategory("" + category);
        if(jOb.has("storeName"))
        {
            StoreName = jOb.getString("storeName");
            localDeal.setStoreName(StoreName);
            // An empty name gets no index letter. Otherwise the first character, upper-cased,
            // becomes the index; for example, "apple" gives "A".
            if(!TextUtils.isEmpty(StoreName)) {
                String firstChar = StoreName.substring(0, 1).toUpperCase();
                localDeal.setAlphaName(firstChar);
                // The first byte of the encoded character decides the punctuation case. Bytes 33
                // to 47 are the ASCII characters "!" to "/", so "7-Eleven" (a digit) and "&Co"
                // (byte 38) both become "#". Under UTF-8, the Android default, a non-ASCII first
                // character encodes to a lead byte outside that range and keeps its letter.
                byte[] lBytes = firstChar.getBytes();
                // names starting with a digit or punctuation are grouped under "#"
                if (Character.isDigit(firstChar.charAt(0)) || (lBytes[0] >= 33 && lBytes[0] <= 47)) {
                    localDeal.setAlphaName("#");
                }
            }
        }
        if(jOb.has("storeLogo"))
        {
            StoreName = jOb.getString("storeLogo");
            localDeal.setStoreLogo(StoreName);
        }
        if(jOb.has("storeLink"))
        {
            StoreName = jOb.getString("storeLink");
            localDeal.setStoreLink(StoreName);
        }
        if(jOb.has("storeKey"))
        {
            storeKey = jOb.getString("storeKey");
            localDeal.setStoreKey(storeKey);
        }

        if(jOb.has("categoryName"))
        {
            StoreName = jOb.getString("categoryName");
            // Category names reuse the store-name field and the same index rule, so category rows
            // sort into the same letter groups as stores.
            localDeal.setStoreName(StoreName);
            if(!TextUtils.isEmpty(StoreName)) {
                String firstChar = StoreName.substring(0, 1).toUpperCase();
                localDeal.setAlphaName(firstChar);
                byte[] lBytes = firstChar.getBytes();
                if (Character.isDigit(firstChar.charAt(0)) || (lBytes[0] >= 33 && lBytes[0] <= 47)) {
                    localDeal.setAlphaName("#");
                }
            }

        }

        // Like the name, the category link and key overwrite any store link and key set above.
        if(jOb.has("categoryLink"))
        {
            StoreName = jOb.getString("categoryLink");
            localDeal.setStoreLink(StoreName);
        }

        if(jOb.has("categoryKey"))
        {
            storeKey = jOb.getString("categoryKey");
            localDeal.setStoreKey(storeKey);
        }

    }
}
