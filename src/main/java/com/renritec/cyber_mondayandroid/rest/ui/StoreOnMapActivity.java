/*
 * Centers a map on a store's street address and marks it with one overlay. onCreate joins the
 * address parts from the intent extras into one string, geocodes it to at most one result, and
 * closes the activity if that fails or finds nothing. The first result's coordinates become a
 * GeoPoint that the map centers on at zoom 17, with a single StoreOnMapOverlay. onDestroy recycles
 * the root view.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.util.UiUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;

public class StoreOnMapActivity extends MapActivity {
	/**
	 * Same extra names that StoreLocationFragment puts on its detail intent.
	 */
	public static String EXTRA_ADDRESS = "store_address";
	public static String EXTRA_CITY = "store_city";
	public static String EXTRA_STATE = "store_state";
	public static String EXTRA_ZIP_CODE = "store_zip_code";
	private MapView mapView;
	private MapController mapController;
	private Geocoder geocoder;
	/**
	 * Both package-visible; this class never reads pinBitmap again after decoding it.
	 */
	Bitmap pinBitmap ;
	GeoPoint location;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_on_map);
		//Get drawable object and pin location
		
		
		pinBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.pin);
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		String address = getIntent().getExtras().getString(EXTRA_ADDRESS);
		String city = getIntent().getExtras().getString(EXTRA_CITY);
		String state = getIntent().getExtras().getString(EXTRA_STATE);
		String zipcode = getIntent().getExtras().getString(EXTRA_ZIP_CODE);
		StringBuilder storeAddress = new StringBuilder();
		// Empty parts are skipped, and each present part except the zip adds ", "; address "1 Main
		// St" and city "Springfield" with no state or zip give "1 Main St, Springfield, ".
		if (!TextUtils.isEmpty(address)) {
			storeAddress.append(address).append(", ");
		}
		if (!TextUtils.isEmpty(city)) {
			storeAddress.append(city).append(", ");
		}
		if (!TextUtils.isEmpty(state)) {
			storeAddress.append(state).append(", ");
		}
		if (!TextUtils.isEmpty(zipcode)) {
			storeAddress.append(zipcode);
		}
		
		final String address1 = storeAddress.toString();
		mapController = mapView.getController();
	
		geocoder = new Geocoder(this);
		List<Address> geocodeResults = null;
		try {
			geocodeResults = geocoder
					.getFromLocationName(address1, 1);
		} catch (IOException e) {
			AppLog.logErrorWithException("StoreOnMapActivity",
					"getFromLocationName()", e);
			// finish() does not stop this method; the null check below returns.
			finish();
		}

		// After an IOException the result is still null, and an address the geocoder doesn't know
		// gives an empty list, so this returns before the map is touched.
		if (geocodeResults == null || geocodeResults.isEmpty()) {
			finish();
			return;
		}
		if(geocodeResults.size() >0)
			location = new GeoPoint(
					(int) (geocodeResults.get(0).getLatitude() * 1E6),
					(int) (geocodeResults.get(0).getLongitude() * 1E6));
		
		mapController.setCenter(location);
		mapController.animateTo(location);
		mapController.setZoom(17);
		
		//Draw pin for the given address
		StoreOnMapOverlay overlay = new StoreOnMapOverlay(this);
		
		List<Overlay> list = mapView.getOverlays();
		// Clearing first leaves exactly one pin overlay on the map.
		list.clear();
		list.add(overlay);
		
		mapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; no route is drawn on this map.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the first search key press and a long menu press, so neither reaches the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
				|| (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()))
			return true;

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtils.recycleView(findViewById(R.id.activity_store_on_map_root_view));
		System.gc();
	}

}
