/*
 * Drives a product's local offer through the store-location list to the map screen, and checks the
 * map screen for an address the geocoder cannot resolve. Each test starts from a fresh host
 * process. The first test chains screens by tapping rows and taking each launched activity from
 * Host.nextActivity. It settles loaders before it reads any list rows.
 */
package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.StoreOnMapActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.StoreLocationActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store locations of a product's local offer, and a store on the map (its address
 * geocoded by the host's geocoder, testing/StoreGeocoder).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocationsTest {

    @Before
    public void backend() {
        // A new host process per test means screens and data start from the same backend state,
        // whichever test runs first.
        Host.newProcess();
    }

    @Test
    public void aLocalOfferListsItsStoresLocationsInStockOrNotAndOneOpensOnTheMap() {
        // A search result's product; the user gives neither a location nor a zip code, so every
        // location of the store is listed.
        Activity detail = ProductDetailTest.openRefusingLocation(null);
        ProductDetailTest.openLocalOffers(detail);
        // A row's fields are joined with "|"; row 4 is the offer whose store has two locations.
        assertEquals("Metro Electronics|Metro Electronics|2 Stores|$499.99", ProductDetailTest.row(detail, 4));

        SearchTabTest.tapRow(detail, 4);
        Activity stores = Host.nextActivity();
        // The location list fills from a loader, so its rows are read only after loaders settle.
        Host.settleLoaders();
        assertTrue(stores instanceof StoreLocationActivity);
        assertEquals("350 5th Ave|New York, NY, 10118|212-555-0101|In stock", ProductDetailTest.row(stores, 0));
        assertEquals("1 Market St|San Francisco, CA, 94105|415-555-0101|Out of stock", ProductDetailTest.row(stores, 1));

        SearchTabTest.tapRow(stores, 0);
        Activity map = Host.nextActivity();
        assertTrue(map instanceof StoreOnMapActivity);
        assertFalse(map.isFinishing());
        // The map is centred on the store, with its pin overlay.
        GeoPoint store = ReflectionHelpers.getField(map, "location");
        // GeoPoint keeps degrees times one million, so 40748400 is 40.7484 degrees and -73985700
        // is -73.9857 degrees.
        assertEquals(40748400, (int) ReflectionHelpers.getField(store, "latitudeE6"));
        assertEquals(-73985700, (int) ReflectionHelpers.getField(store, "longitudeE6"));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Exactly one overlay, the store's pin, is added to the map view.
        assertEquals(1, mapView.getOverlays().size());
    }

    @Test
    public void anAddressTheGeocoderDoesNotKnowClosesTheMap() {
        // The store list's intent, for an address that the geocoder doesn't know.
        Intent store = new Intent(Intent.ACTION_VIEW)
                .setType("vnd.android.cursor.item/vnd.cyber_monday.store_location_detail_activity");
        store.putExtra("store_name", "Metro Electronics");
        store.putExtra("store_address", "1 Nowhere Rd");
        store.putExtra("store_city", "Springfield");
        store.putExtra("store_state", "ZZ");
        store.putExtra("store_zip_code", "00000");
        // The application context has no task of its own, so the new-task flag is needed to start
        // an activity from it.
        RuntimeEnvironment.getApplication().startActivity(store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity map = Host.nextActivity();
        assertTrue(map instanceof StoreOnMapActivity);
        // With no point for the address, the map screen is already finishing once it is created,
        // instead of showing a map.
        assertTrue(map.isFinishing());
    }
}
