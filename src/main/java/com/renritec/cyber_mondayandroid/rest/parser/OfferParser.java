/*
 * Parses a JSON reply listing offers into two flat lists: one Deal per offer and one StoreLocation
 * per location across all offers. On status "200" with an "offers" array, each offer's id, store
 * name and logo are copied. Its "locations" array is then walked to build StoreLocation entries
 * tied back to the deal by id and to set the deal's price and location count. Both lists go into
 * the map under "localOffers" and "storeLocation" with "Success". An "error" member without
 * "offers", or status "500", yields "Failure" with the error code and text instead.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import android.text.TextUtils;

import com.renritec.cyber_mondayandroid.rest.holders.Deal;
import com.renritec.cyber_mondayandroid.rest.holders.StoreLocation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class OfferParser
{

    public static synchronized HashMap<String, Object> parseOffers(
            final String response) throws JSONException
    {
        HashMap<String, Object> searchResults = new HashMap<String, Object>();
        ArrayList<Deal> localOfferlist = new ArrayList<Deal>();
        ArrayList<StoreLocation> dealStoreLoclist = new ArrayList<StoreLocation>();
        JSONTokener jTokener = new JSONTokener(response);
        JSONObject jObj = new JSONObject(jTokener);
        String searchStatus = jObj.getString("status");
        // Any other status returns an empty map, with no lists and no "response_status" entry.
        if(searchStatus.equals("200"))
        {
            // The error branch is taken only when "offers" is absent, and it returns before either
            // list is put in the map.
            if(!jObj.has("offers") && jObj.has("error"))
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
                else
                {
                    if(jErr.has("msg"))
                        searchResults.put("error_msg", jErr.getString("msg"));
                }
                return searchResults;
            }
            searchResults.put("response_status", "Success");
            // The "offers" value is read back as JSON text and parsed as an array; a reply with
            // neither "offers" nor "error" throws JSONException here.
            final JSONTokener jToken = new JSONTokener(jObj.getString("offers"));
            final JSONArray jArr = new JSONArray(jToken);
            final int size = jArr.length();
            for(int i = 0; i< size; i++){
                final JSONObject jO = jArr.getJSONObject(i);
                Deal localDeal = new Deal();
                String id=null, sName=null, storeLogo=null, price=null;

                // The id is read before the locations loop, which lets every location built below
                // copy it as its deal id.
                if(jO.has("id"))
                {
                    id = jO.getString("id");
                    localDeal.setId(id);
                }
                if(jO.has("storeName"))
                {
                    sName = jO.getString("storeName");
                    localDeal.setStoreName(sName);
                }
                if(jO.has("storeLogoUrl"))
                {
                    storeLogo = jO.getString("storeLogoUrl");
                    localDeal.setStoreLogo(storeLogo);
                }
                if(jO.has("locations"))
                {
                    final JSONTokener PDToken = new JSONTokener(jO.getString("locations"));
                    final JSONArray PDArr = new JSONArray(PDToken);
                    int locationSize = PDArr.length();
                    // The count is the number of location entries, stored as a string; for
                    // example, three locations give "3". Offers without "locations" never have it
                    // set.
                    localDeal.setCount("" + locationSize);
                    for(int l = 0; l < locationSize; l++)
                    {
                        JSONObject locationObj = PDArr.getJSONObject(l);

                        String address=null, city=null, state=null, phone=null, zipCode=null, available=null;
                        StoreLocation location = new StoreLocation();
                        if(locationObj.has("address"))
                        {
                            address = locationObj.getString("address");
                            location.setAddress(address);
                        }
                        if(locationObj.has("available"))
                        {
                            available = locationObj.getString("available");
                            location.setAvailable(available);
                        }
                        if(locationObj.has("city"))
                        {
                            city = locationObj.getString("city");
                            location.setCity(city);
                        }
                        if(locationObj.has("phone"))
                        {
                            phone = locationObj.getString("phone");
                            location.setPhone(phone);
                        }
                        if(locationObj.has("price"))
                        {
                            // The price is set only while the deal's price is still empty. With
                            // location prices "", "9.99" and "8.50", the first sets an empty
                            // price, the second sets "9.99", and the third is skipped.
                            if(TextUtils.isEmpty(localDeal.getPrice()))
                            {
                                price = locationObj.getString("price");
                                localDeal.setPrice(price);
                            }
                        }
                        if(locationObj.has("state"))
                        {
                            state = locationObj.getString("state");
                            location.setState(state);
                        }
                        if(locationObj.has("zipCode"))
                        {
                            zipCode = locationObj.getString("zipCode");
                            location.setZipCode(zipCode);
                        }
                        // Locations from all offers share one list, so this deal id is how a
                        // location is matched back to its offer; it stays unset when the offer has
                        // no non-empty id.
                        if(!TextUtils.isEmpty(localDeal.getId()))
                            location.setDealId(localDeal.getId());
                        dealStoreLoclist.add(location);
                    }
                }
                // Every parsed offer gets the same category label and field tag, whatever the
                // reply contains.
                localDeal.setCatName("Local Offers");
                localDeal.setField("z");
                localOfferlist.add(localDeal);
            }
            searchResults.put("localOffers", localOfferlist);
            searchResults.put("storeLocation", dealStoreLoclist);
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
}
