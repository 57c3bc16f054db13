/*
 * Fetches a product's details and offers, either by scanned barcode or by search master id, and
 * then caches both in the content provider. fetchProductDetails chooses a URL template from
 * productdetailtype and the download mode byte. Mode 11 adds the saved latitude and longitude,
 * mode 12 the user-entered zip, and mode 13 only the code. The parsed status goes into the
 * returned Bundle, and an empty successful result is turned into a Failure with a local code.
 * storeProductDetails then replaces the detail rows and every offer row in one batch.
 */
package com.renritec.cyber_mondayandroid.rest.action;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductDetailsTable;
import com.renritec.cyber_mondayandroid.rest.data.provider.ProductOffersTable;
import com.renritec.cyber_mondayandroid.rest.holders.Product;
import com.renritec.cyber_mondayandroid.rest.holders.Deal;
import com.renritec.cyber_mondayandroid.rest.location.LocationHandler;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection;
import com.renritec.cyber_mondayandroid.rest.network.NetworkConnection.Method;
import com.renritec.cyber_mondayandroid.rest.network.NetworkResponse;
import com.renritec.cyber_mondayandroid.rest.parser.ProductSearchParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * API call to fetch product details.
 */
public final class ProductDetailRequest extends BaseWorker {

	/**
	 * Fetches product details and its offers.
	 */
	@SuppressWarnings("unchecked")
	public static Bundle fetchProductDetails(Context context, Bundle params) throws OperationApplicationException, RemoteException, JSONException {
		Bundle result = new Bundle();
		String requestUrl = null;
		String productDetailType =  null;
		String productDetailText = null;
		// This stays 0 when params is null, and getByte returns 0 for a missing key.
		byte modeOfDownload = 0;
		//url placeholders
		String upcPlaceHolder = "upc_code";
		String masterIdPlaceHolder = "master_id";
		String zipCodePlaceHolder = "zip_code";
		String latitudePlaceholder = "lat_val";
		String longitudePlaceholder = "lon_val";

		if(params != null) {
			productDetailType = params.getString("productdetailtype");
			productDetailText = params.getString("productdetailtext");
			modeOfDownload = params.getByte("productdetaildownloadmode");
			// The type match ignores case. productdetailbarcode fills the upc_code placeholder of
			// the scan templates with productdetailtext.
			if(productDetailType.equalsIgnoreCase("productdetailbarcode")) {
				switch (modeOfDownload) {
				case 11:
					StringBuilder urlBuffer = new StringBuilder("http://api.dealfinder.example/scan?upccode=upc_code&lat=lat_val&lon=lon_val");
					// Index 0 becomes lat and index 1 becomes lon, the same order as in
					// LocalOffersRequest.
					double[] locationArray = LocationHandler.getSavedLocation(context);
					//replacing upc
					int upcPlaceHolderStart = urlBuffer.indexOf(upcPlaceHolder);
					int upcPlaceHolderEnd = upcPlaceHolderStart + upcPlaceHolder.length();
					urlBuffer.replace(upcPlaceHolderStart, upcPlaceHolderEnd, productDetailText);
					//replacing latitude
					int latPlaceHolderStart = urlBuffer.indexOf(latitudePlaceholder);
					int latPlaceHolderEnd = latPlaceHolderStart + latitudePlaceholder.length();
					urlBuffer.replace(latPlaceHolderStart, latPlaceHolderEnd, locationArray[0]+"");
					//replacing longitude
					int lonPlaceHolderStart = urlBuffer.indexOf(longitudePlaceholder);
					int lonPlaceHolderEnd = lonPlaceHolderStart + longitudePlaceholder.length();
					urlBuffer.replace(lonPlaceHolderStart, lonPlaceHolderEnd, locationArray[1]+"");
					requestUrl = urlBuffer.toString();
					break;
				case 12:
					StringBuilder urlBuf = new StringBuilder("http://api.dealfinder.example/scan?upccode=upc_code&zipcode=zip_code");
					// The zip is read directly from the preferences file named by
					// R.string.preferences_name and defaults to an empty string.
					String userZip = context.getSharedPreferences(context.getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE)
							.getString("user_entered_zip", "");
					//replacing upc
					int upcPlaceHolderStartIndex = urlBuf.indexOf(upcPlaceHolder);
					int upcPlaceHolderEndIndex = upcPlaceHolderStartIndex + upcPlaceHolder.length();
					urlBuf.replace(upcPlaceHolderStartIndex, upcPlaceHolderEndIndex, productDetailText);
					//replacing zipcode
					int zipCodePlaceHolderStart = urlBuf.indexOf(zipCodePlaceHolder);
					int zipCodePlaceHolderEnd = zipCodePlaceHolderStart + zipCodePlaceHolder.length();
					urlBuf.replace(zipCodePlaceHolderStart, zipCodePlaceHolderEnd, userZip);
					requestUrl = urlBuf.toString();
					break;
				case 13:
					StringBuilder urlBuff = new StringBuilder("http://api.dealfinder.example/scan?upccode=upc_code");
					//replacing upc
					int upcPlaceHldrtart = urlBuff.indexOf(upcPlaceHolder);
					int upcPlaceHldrEnd = upcPlaceHldrtart + upcPlaceHolder.length();
					urlBuff.replace(upcPlaceHldrtart, upcPlaceHldrEnd, productDetailText);
					requestUrl = urlBuff.toString();
					break;
				}
			}
			else if(productDetailType.equalsIgnoreCase("productdetailsearch")) {
				switch (modeOfDownload) {
				case 11:
					StringBuilder urlBuffer = new StringBuilder("http://api.dealfinder.example/searchDetail?masterId=master_id&lat=lat_val&lon=lon_val");
					double[] locationArray = LocationHandler.getSavedLocation(context);
					//replacing master id
					int masterIdPlaceHolderStart = urlBuffer.indexOf(masterIdPlaceHolder);
					int masterIdPlaceHolderEnd = masterIdPlaceHolderStart + masterIdPlaceHolder.length();
					urlBuffer.replace(masterIdPlaceHolderStart, masterIdPlaceHolderEnd, productDetailText);
					//replacing latitude
					int latPlaceHolderStart = urlBuffer.indexOf(latitudePlaceholder);
					int latPlaceHolderEnd = latPlaceHolderStart + latitudePlaceholder.length();
					urlBuffer.replace(latPlaceHolderStart, latPlaceHolderEnd, locationArray[0]+"");
					//replacing longitude
					int lonPlaceHolderStart = urlBuffer.indexOf(longitudePlaceholder);
					int lonPlaceHolderEnd = lonPlaceHolderStart + longitudePlaceholder.length();
					urlBuffer.replace(lonPlaceHolderStart, lonPlaceHolderEnd, locationArray[1]+"");
					requestUrl = urlBuffer.toString();
					break;
				case 12:
					StringBuilder urlBuf = new StringBuilder("http://api.dealfinder.example/searchDetail?masterId=master_id&zipcode=zip_code");
					String userZip = context.getSharedPreferences(context.getResources().getString(R.string.preferences_name), Context.MODE_PRIVATE)
					.getString("user_entered_zip", "");
					//replacing master id
					int masterIdPlaceHolderStartIndex = urlBuf.indexOf(masterIdPlaceHolder);
					int masterIdPlaceHolderEndIndex = masterIdPlaceHolderStartIndex + masterIdPlaceHolder.length();
					urlBuf.replace(masterIdPlaceHolderStartIndex, masterIdPlaceHolderEndIndex, productDetailText);
					//replacing zipcode
					int zipCodePlaceHolderStart = urlBuf.indexOf(zipCodePlaceHolder);
					int zipCodePlaceHolderEnd = zipCodePlaceHolderStart + zipCodePlaceHolder.length();
					urlBuf.replace(zipCodePlaceHolderStart, zipCodePlaceHolderEnd, userZip);
					requestUrl = urlBuf.toString();
					break;
				case 13:
					StringBuilder urlBuff = new StringBuilder("http://api.dealfinder.example/searchDetail?masterId=master_id");
					//replacing master id
					int upcPlaceHldrtart = urlBuff.indexOf(masterIdPlaceHolder);
					int upcPlaceHldrEnd = upcPlaceHldrtart + masterIdPlaceHolder.length();
					urlBuff.replace(upcPlaceHldrtart, upcPlaceHldrEnd, productDetailText);
					requestUrl = urlBuff.toString();
					break;
				}
			}
		}
		ArrayList<Header> headers = buildHeaders(context);
		NetworkResponse response = NetworkConnection.request(requestUrl, Method.GET, headers, false, context);
		String responseBody = response.body;
		// ProductSearchParser is called with "productDetails", and the map it returns is read for
		// search_list and offer_list below and in storeProductDetails.
		HashMap<String, Object> status = ProductSearchParser.parseSearch(responseBody, "productDetails")	;	
		//Sending response status back to requester.
		String responseStatus = (String)status.get("response_status");
		result.putString("response_status", responseStatus);
		result.putString("error_code", (String)status.get("error_code"));
		result.putString("error_msg", (String)status.get("error_msg"));
		if(responseStatus.equals("Success")){
			ArrayList<Product> productDetailsList = (ArrayList<Product>)status.get("search_list");
			// A Success with no products, whether the list is missing or empty, is reported to the
			// caller as a Failure.
			if((productDetailsList == null) || (productDetailsList != null && productDetailsList.size() <= 0)) {
				// The type is reread from params to choose the error. Barcode lookups get 500U and
				// a message ending with the code, such as the resource text followed by
				// 012345678905. Other lookups get 501U with the search message.
				String detailType = params.getString("productdetailtype");
				if(detailType.equalsIgnoreCase("productdetailbarcode")) {
					String upcCode = params.getString("productdetailtext");
					result.putString("response_status", "Failure");
					result.putString("error_code", "500U");
					result.putString("error_msg", context.getResources().getString(R.string.response_barcode_error_msg)+upcCode);
				}
				else {
					result.putString("response_status", "Failure");
					result.putString("error_code", "501U");
					result.putString("error_msg", context.getResources().getString(R.string.response_search_error_msg));
				}
			}
		}
		// This runs whatever the status, including after the Failure rewrite, so stale detail rows
		// and offers are cleared even when nothing new arrived.
		storeProductDetails(status, context);
		return result;
	}

	/**
	 * Store product details and offers in database.
	 */
	@SuppressWarnings("unchecked")
	private static void storeProductDetails(HashMap<String, Object> status,
			Context context) throws OperationApplicationException, RemoteException {
		// Missing lists count as zero, so the batch may hold only the two deletes.
		ArrayList<Product> productList = (ArrayList<Product>)status.get("search_list");
		ArrayList<Deal> offerList = (ArrayList<Deal>)status.get("offer_list");
		int productCount = (productList != null) ? productList.size() : 0;
		int offerCount = (offerList != null) ? offerList.size() : 0;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		//delete prev rows
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ProductDetailsTable.CONTENT_URI);
		String selection = "PRODUCT_TYPE='detail'";
		builder.withSelection(selection, null);
		operations.add(builder.build());
		// A null selection deletes every offer row, including the local offers that
		// LocalOffersRequest stores in the same table.
		builder = ContentProviderOperation.newDelete(ProductOffersTable.CONTENT_URI);
		builder.withSelection(null, null);
		operations.add(builder.build());
		for(int i=0; i<productCount; i++){
			Product product = productList.get(i);
			// Each product is inserted with the detail tag, so the next fetch's delete finds it.
			ProductDetailsTable.addInsertOperation(ProductDetailsTable.CONTENT_URI, operations, product, "detail");
		}
		for(int i=0; i<offerCount; i++){
			Deal offer = offerList.get(i);
			ProductOffersTable.addInsertOperation(ProductOffersTable.CONTENT_URI, operations, offer);
		}
		// The deletes precede the inserts in the list, so the provider clears old rows before
		// writing new ones. Failures propagate as OperationApplicationException or
		// RemoteException.
		context.getContentResolver().applyBatch("com.renritec.cyber_mondayandroid.rest.data.provider.DatabaseProvider", operations);
	}
}
