/*
 * Builds a local-inventory GET URL for one offer id from a template, fetches and parses the
 * offers, and replaces the cached local offers and store locations in the content provider.
 * fetchLocalOffers picks the template by the download mode byte in params. Mode 11 fills the saved
 * latitude and longitude, mode 12 the user-entered zip, and mode 13 only the id, and all three
 * fill the radius preference. The parsed status strings go back in a Bundle, and storeLocalOffers
 * then writes the parsed lists in one batch whatever the status was.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.PreferencesHelper;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductOffersTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.StoreLocationTable;
import com.renritec.cyber_mondayandroid.rest.holders.Deal;
import com.renritec.cyber_mondayandroid.rest.holders.StoreLocation;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.OfferParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * API request to fetch local offers.
 */
public final class LocalOffersRequest extends BaseWorker {

	/**
	 * Fetches local offers using the local offer id and the download mode stored in params.
	 */
	@SuppressWarnings("unchecked")
	public static Bundle fetchLocalOffers(Context context, Bundle params) throws OperationApplicationException, RemoteException, JSONException {
		Bundle result = new Bundle();
		//url placeholders
		String productId = "local_offer_id";
		String radiusPlaceholder = "radius_val";
		String latitudePlaceholder = "lat_val";
		String longitudePlaceholder = "lon_val";
		//local parameters
		String radiusValue = null;
		double[] locationArray;
		String requestUrl = null;
		String productLocalOfferId = null;
		// This stays 0 when params is null, and getByte also yields 0 when the key is missing.
		byte modeOfDownload = 0;
		
		//available parameters
		if(params != null){
			productLocalOfferId = params.getString("productdetaillocalofferid");
			modeOfDownload = params.getByte("productdetaildownloadmode");
			StringBuilder urlBuffer = new StringBuilder("http://api.dealfinder.example/local/inventory?productId=local_offer_id&radius=radius_val&lat=lat_val&lon=lon_val");
			SharedPreferences pref = PreferencesHelper.getPreferences(context);
			String defaultMiles = context.getString(R.string.localdeals_default_miles);
			// The radius comes from the local_deals_miles preference, falls back to the
			// localdeals_default_miles resource string, and is inserted as text in every mode.
			radiusValue = pref.getString("local_deals_miles", defaultMiles);
			switch (modeOfDownload) {

			case 11:
				// Index 0 fills lat and index 1 fills lon, so the saved location is read as
				// latitude then longitude.
				locationArray = LocationHandler.getSavedLocation(context);
				// Each placeholder's index is looked up again after the previous replace, because
				// replacing changes the length. For example, swapping the 14-character
				// local_offer_id for "123" shifts every later position 11 characters left.
				int productIdPlaceHolderStart = urlBuffer.indexOf(productId);
				int productIdPlaceHolderEnd = productIdPlaceHolderStart + productId.length();
				//replacing productId
				urlBuffer.replace(productIdPlaceHolderStart, productIdPlaceHolderEnd, productLocalOfferId);
				//replacing latitude
				int latPlaceHolderStart = urlBuffer.indexOf(latitudePlaceholder);
				int latPlaceHolderEnd = latPlaceHolderStart + latitudePlaceholder.length();
				// Concatenating with an empty string gives the double's text form, so 40.7 becomes
				// "40.7".
				urlBuffer.replace(latPlaceHolderStart, latPlaceHolderEnd, locationArray[0]+"");
				//replacing longitude
				int lonPlaceHolderStart = urlBuffer.indexOf(longitudePlaceholder);
				int lonPlaceHolderEnd = lonPlaceHolderStart + longitudePlaceholder.length();
				urlBuffer.replace(lonPlaceHolderStart, lonPlaceHolderEnd, locationArray[1]+"");
				//replacing radius
				int radiusPlaceHolderStart = urlBuffer.indexOf(radiusPlaceholder);
				int radiusPlaceHolderEnd = radiusPlaceHolderStart + radiusPlaceholder.length();
				urlBuffer.replace(radiusPlaceHolderStart, radiusPlaceHolderEnd, radiusValue);
				requestUrl = urlBuffer.toString();
				break;
			case 12:
				StringBuilder urlBuf = new StringBuilder("http://api.dealfinder.example/local/inventory?productId=local_offer_id&radius=radius_val&zip=zip_code");
				String zipCodePlaceholder = "zip_code";
				// An empty string is inserted when no zip has been entered.
				String userZip = pref.getString("user_entered_zip", "");
				int productIdStart = urlBuf.indexOf(productId);
				int productIdEnd = productIdStart + productId.length();
				//replacing productId
				urlBuf.replace(productIdStart, productIdEnd, productLocalOfferId);
				//replacing zipcode
				int zipCodeStart = urlBuf.indexOf(zipCodePlaceholder);
				int zipCodeEnd = zipCodeStart + zipCodePlaceholder.length();
				urlBuf.replace(zipCodeStart, zipCodeEnd, userZip);
				//replacing radius
				int radStart = urlBuf.indexOf(radiusPlaceholder);
				int radEnd = radStart + radiusPlaceholder.length();
				urlBuf.replace(radStart, radEnd, radiusValue);
				requestUrl = urlBuf.toString();
				break;
			case 13:
				StringBuilder urlBuff = new StringBuilder("http://api.dealfinder.example/local/inventory?productId=local_offer_id&radius=radius_val");
				int productIdStartIndex = urlBuff.indexOf(productId);
				int productIdEndIndex = productIdStartIndex + productId.length();
				//replacing productId
				urlBuff.replace(productIdStartIndex, productIdEndIndex, productLocalOfferId);
				//replacing radius
				int radiStart = urlBuff.indexOf(radiusPlaceholder);
				int radiEnd = radiStart + radiusPlaceholder.length();
				urlBuff.replace(radiStart, radiEnd, radiusValue+"");
				requestUrl = urlBuff.toString();
				break;
			}
		}
		ArrayList<Header> headers = buildHeaders(context);
		NetworkResponse response = NetworkConnection.request(requestUrl, Method.GET, headers, false, context);
		String responseBody = response.body;
		HashMap<String, Object> status = OfferParser.parseOffers(responseBody);	
		//Sending response status back to requester.
		result.putString("response_status", (String)status.get("response_status"));
		result.putString("error_code", (String)status.get("error_code"));
		result.putString("error_msg", (String)status.get("error_msg"));
		// This runs after the status is copied and regardless of its value, so a failure response
		// whose lists are absent still clears the stored rows.
		storeLocalOffers(status, context);
		return result;
	}

	/**
	 * Store local offers in the database.
	 */
	@SuppressWarnings("unchecked")
	private static void storeLocalOffers(HashMap<String, Object> status,
			Context context) throws OperationApplicationException, RemoteException {
		// The parser's map is untyped, hence the unchecked casts, and a missing list counts as
		// zero items.
		ArrayList<Deal> localOfferList = (ArrayList<Deal>)status.get("localOffers");
		ArrayList<StoreLocation> storeLocationList = (ArrayList<StoreLocation>)status.get("storeLocation");
		int localOfferCount = (localOfferList != null) ? localOfferList.size() : 0;
		int storeLocationCount = (storeLocationList != null) ? storeLocationList.size() : 0;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// The deletes come first in the batch, so old rows are gone before the new ones are
		// inserted. Only offers with OFFERS_PRIORITY 'z' are removed, while the StoreLocationTable
		// delete has no selection and empties that table.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ProductOffersTable.CONTENT_URI);
		String selection = "OFFERS_PRIORITY='z'";
		builder.withSelection(selection, null);
		operations.add(builder.build());
		builder = ContentProviderOperation.newDelete(StoreLocationTable.CONTENT_URI);
		operations.add(builder.build());
		// Each Deal appends its own insert operation, through ProductOffersTable, to the same
		// list.
		for(int i=0; i<localOfferCount; i++){
			Deal product = localOfferList.get(i);
			ProductOffersTable.addInsertOperation(ProductOffersTable.CONTENT_URI, operations, product);
		}
		for(int i=0; i<storeLocationCount; i++){
			StoreLocation location = storeLocationList.get(i);
			StoreLocationTable.addInsertOperation(StoreLocationTable.CONTENT_URI, operations, location);
		}
		// All queued operations go to the provider authority in one applyBatch call. Its
		// OperationApplicationException or RemoteException propagates to the caller of
		// fetchLocalOffers.
		context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
	}

}
