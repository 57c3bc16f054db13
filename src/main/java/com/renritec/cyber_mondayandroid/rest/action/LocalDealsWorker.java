/*
 * Fetches local deals or stores and replaces the cached rows for one category in the database.
 * fetchLocalDeals reads the mode, category id, link and radius. It then fills the placeholders of
 * one of nine URL templates, chosen by mode (saved location, entered zip code, or neither) and by
 * category (coupons, stores, or store coupons). It sends a GET and copies the parsed status fields
 * to the result. storeLocalDeals then deletes the category's rows and inserts the parsed deals in
 * one batch.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.core.AppState;
import com.renritec.cyber_mondayandroid.rest.data.provider.LocalDealsCategoryTable;
import com.renritec.cyber_mondayandroid.rest.holders.LocalDeal;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.StoreDealParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The worker class for downloading and parsing Local Deal data.
 */
public final class LocalDealsWorker extends BaseWorker {

    public static Bundle fetchLocalDeals(Context context, Bundle actionBundle)
            throws OperationApplicationException, RemoteException, JSONException {

        // Stays null unless one of modes 11 to 13 builds a URL.
        String serverRequestUrl = null;
        StringBuilder requestUrl;
        Bundle resultBundle = new Bundle();
        // requestedDetailId and primaryBundleId read the same key, so they always hold the same
        // value. One picks the URL template; the other is passed to the parser and to the local
        // delete.
        int requestedDetailId= actionBundle.getInt("com.renritec.cyber_mondayandroid.localdeals.bundleId");
        int primaryBundleId= actionBundle.getInt("com.renritec.cyber_mondayandroid.localdeals.bundleId");
        // The mode is read as a byte; when the key is absent getByte gives 0, which matches none
        // of the cases.
        byte downloadMode= actionBundle.getByte("localdealsdownloadmode");
        String link = actionBundle.getString("localdealsdetaillink");

        // The radius comes from the local_deals_miles preference, falling back to the
        // localdeals_default_miles string resource. The stores templates override it with "3".
        String radius = PreferencesHelper.getPreferences(context).getString(
                "local_deals_miles",
                context.getString(R.string.localdeals_default_miles));

        // Mode 11 uses the saved coordinates, 12 the zip code the user entered, and 13 neither.
        // Any other mode skips URL building and leaves serverRequestUrl null.
        switch (downloadMode)
        {

	        // Search by the saved location.
	        case 11:
	        {

	        	// The category id picks the template. localCategoryIndex gets the coupons search,
	        	// storesCategoryIndex gets the stores search with a fixed radius of "3", and id 5
	        	// gets the storecoupons template with the link filled in.
	        	if(primaryBundleId == AppState.localCategoryIndex)
	        	{
	        	 requestUrl = new StringBuilder("http://api.deals.example/local/coupons?lat=lat_val&lon=lon_val&radius=radius_val");
	        	}
	        	else if(primaryBundleId == AppState.storesCategoryIndex)
	        	{
		        	requestUrl = new StringBuilder("http://api.deals.example/local/stores?lat=lat_val&lon=lon_val&radius=radius_val");
		        	radius = "3";
	        	}
	        	else if(primaryBundleId == 5)
	        	{
		        	requestUrl = new StringBuilder("http://api.deals.example/local/storecoupons?lat=lat_val&lon=lon_val&link=link_val&radius=radius_val");

	            	// Search the URL to find the replace value for Link.
	                int pos = requestUrl.indexOf("link_val");
	                // Each placeholder is found with indexOf and replaced over a range of its own
	                // length, so only its first occurrence changes. Here link_val becomes the
	                // localdealsdetaillink string.
	                String searchString = requestUrl.substring(pos, pos
	                        + "link_val".length());
	            	// Replace the search string with actual Link Value.
	            	requestUrl.replace(pos, pos + searchString.length(), link);
	        	}
	        	else
	        	{
	        		requestUrl = null;
	        	}

            	// Pass Lat/Long of User from the LocationHandler
            	double[] latLongArr = LocationHandler.getSavedLocation(context);
            	// getSavedLocation's array is read as latitude at index 0 and longitude at index
            	// 1.
            	double userLat = latLongArr[0];
            	double userLong = latLongArr[1];

            	// Search the URL to find the replace value for Latitude.
            	int pos = requestUrl.indexOf("lat_val");
            	// Coordinates are written through double-to-string concatenation, so lat 40.5, lon
            	// -74.0 and radius "10" give "...coupons?lat=40.5&lon=-74.0&radius=10".
            	String searchString = requestUrl.substring(pos, pos + "lat_val".length());
            	// Replace the search string with actual Value.
            	requestUrl.replace(pos, pos + searchString.length(), userLat + "");

            	// Search the URL to find the replace value for Longitude.
            	pos = requestUrl.indexOf("lon_val");
            	searchString = requestUrl.substring(pos, pos + "lon_val".length());
            	// Replace the search string with actual Value.
            	requestUrl.replace(pos, pos + searchString.length(), userLong + "");

                // Search the URL to find the replace value for Radius.
            	pos = requestUrl.indexOf("radius_val");
                searchString = requestUrl.substring(pos, pos + "radius_val".length());
                // Replace the search string with actual Value.
            	requestUrl.replace(pos, pos + searchString.length(), radius);

            	serverRequestUrl = requestUrl.toString();
            	break;
	        }

	        // Search by the zip code entered by the user.
	        case 12:
	        {
	        	if(primaryBundleId == AppState.localCategoryIndex)
	        	{
	        	 requestUrl = new StringBuilder("http://api.deals.example/local/coupons?zipcode=zip_code&radius=radius_val");
	        	}
	        	else if(primaryBundleId == AppState.storesCategoryIndex)
	        	{
	        	 requestUrl = new StringBuilder("http://api.deals.example/local/stores?zipcode=zip_code&radius=radius_val");
	        	 radius = "3";
	        	}
	        	else if(primaryBundleId == 5)
	        	{
		        	requestUrl = new StringBuilder("http://api.deals.example/local/storecoupons?zipcode=zip_code&link=link_val&radius=radius_val");

	            	// Search the URL to find the replace value for Link.
	                int pos = requestUrl.indexOf("link_val");
	                String searchString = requestUrl.substring(pos, pos
	                        + "link_val".length());
	            	// Replace the search string with actual Link Value.
	                requestUrl.replace(pos, pos + searchString.length(), link);
	        	}
	        	else
	        	{
	        		requestUrl = null;
	        	}

            	// Retrieve the zipCode entered by user.
            	SharedPreferences prefsGLOP = context.getSharedPreferences(
            			context.getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE);
        		// A zip code that was never saved becomes an empty string, giving
        		// "zipcode=&radius=..." in the URL.
        		String zipCodeByUser = prefsGLOP.getString("user_entered_zip", "");

            	// Search the URL to find the replace value for Zip Code.
            	int pos = requestUrl.indexOf("zip_code");
            	// Zip code "12345" with radius "5" gives
            	// ".../local/coupons?zipcode=12345&radius=5".
            	String searchString = requestUrl.substring(pos, pos + "zip_code".length());
            	// Replace the search string with actual zipCode Value.
            	requestUrl.replace(pos, pos + searchString.length(), zipCodeByUser);
                // Search the URL to find the replace value for Radius.
            	pos = requestUrl.indexOf("radius_val");
                searchString = requestUrl.substring(pos, pos + "radius_val".length());
                // Replace the search string with actual Value.
            	requestUrl.replace(pos, pos + searchString.length(), radius);

            	serverRequestUrl = requestUrl.toString();
            	break;
	        }

	        	// Search without location or zip code.
	        	case 13:
	        	{
		        	if(primaryBundleId == AppState.localCategoryIndex)
		        	{
		        	 // With no location, only the radius is filled, plus the link for the store
		        	 // coupons template.
		        	 requestUrl = new StringBuilder("http://api.deals.example/local/coupons?radius=radius_val");
		        	}
		        	else if(primaryBundleId == AppState.storesCategoryIndex)
		        	{
		        	 requestUrl = new StringBuilder("http://api.deals.example/local/stores?radius=radius_val");
		        	 radius = "3";
		        	}
		        	else if(primaryBundleId == 5)
		        	{
			        	requestUrl = new StringBuilder("http://api.deals.example/local/storecoupons?link=link_val&radius=radius_val");

		            	// Search the URL to find the replace value for Link.
		                int pos = requestUrl.indexOf("link_val");
		                String searchString = requestUrl.substring(pos, pos
		                        + "link_val".length());
		            	// Replace the search string with actual Link Value.
		            	requestUrl.replace(pos, pos + searchString.length(), link);
		        	}
		        	else
		        	{
		        		requestUrl = null;
		        	}

	                // Search the URL to find the replace value for Radius.
	            	int pos = requestUrl.indexOf("radius_val");
	                String searchString = requestUrl.substring(pos, pos + "radius_val".length());
	                // Replace the search string with actual Value.
	            	requestUrl.replace(pos, pos + searchString.length(), radius);

	            	serverRequestUrl = requestUrl.toString();
	            	break;
	        	}
	            	default:
	        }

        // The logged URL is the final one, after all placeholders are filled.
        AppLog.logMessage("LocalDealsWorker", "serverRequestUrl"+serverRequestUrl);
        // The NetworkResponse object from the application server.
        NetworkResponse response;
        // Headers for the request
        ArrayList<Header> headers = buildHeaders(context);

        // Download the deals
        response = NetworkConnection.request(serverRequestUrl,
                Method.GET, headers, false, context);
        String locreponse = response.body;

        // Parse the deals
        HashMap<String, Object> responseMap = 	StoreDealParser.
        		parseDeals(response.body, requestedDetailId);

        // The parser receives requestedDetailId along with the body. Only the three status fields
        // go back to the caller; the deals themselves go to the database.
        String responseStatus =  (String) responseMap.get("response_status");
        String status = responseStatus;
        // put the response status into resultBundle
        resultBundle.putString("response_status",status);
        resultBundle.putString("error_code",
                (String) responseMap.get("error_code"));
        resultBundle.putString("error_msg",
                (String) responseMap.get("error_msg"));
        // Insert the parsed deals into database
        storeLocalDeals(responseMap,context, requestedDetailId);

        // storeLocalDeals has already run by this point whatever the response status, so the
        // category's rows now hold whatever the parser returned.
        return resultBundle;
    }

    /**
     * The method inserts the parsed local deals into the database, replacing the existing
     * deals of the requested category.
     */
    private static void storeLocalDeals(HashMap<String, Object> localDealsMap,
                                        Context context, int requestedDetailId) throws OperationApplicationException, RemoteException {

        ArrayList<LocalDeal> localDealsList =
                (ArrayList<LocalDeal>)(localDealsMap.get(
                		"localDeals"));
        int localDealsListSize = 0;
        // A missing localDeals list leaves the size at 0, so the batch holds only the delete and
        // the category ends with no rows.
        if(localDealsList != null)
        {
        	localDealsListSize = localDealsList.size();
        }

        // The delete selects by LOCAL_DEALS_CATEGORY_ID built into the SQL text, so id 7 gives
        // "LOCAL_DEALS_CATEGORY_ID=7". It is queued first so the inserts that follow refill the
        // category.
        LocalDeal localDealPOJO;

        // Create a ArrayList of ContentProviderOperation to hold the batch operation.
        ArrayList<ContentProviderOperation> batchOperations =
                new ArrayList<ContentProviderOperation>();

        // Downloading a new list so remove the existing deals of the category
        batchOperations.add(ContentProviderOperation.newDelete(
        		LocalDealsCategoryTable.CONTENT_URI).
                withSelection("LOCAL_DEALS_CATEGORY_ID" +
                        "=" + requestedDetailId, null).build());

        // Create the batch operation for inserting the local deals.
        for (int i = 0; i < localDealsListSize; i++) {
            // Get the downloaded deal.
        	localDealPOJO = localDealsList.get(i);
        	// LocalDealsCategoryTable.addInsertOperation receives the shared batch list with each
        	// deal, in list order.
        	LocalDealsCategoryTable.addInsertOperation(LocalDealsCategoryTable.CONTENT_URI,
                    batchOperations, localDealPOJO);
        }

        // Apply the operations in the batch.
       context.getContentResolver().applyBatch(
               "com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider",
                batchOperations);
    }
}
