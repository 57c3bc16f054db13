package com.renritec.cyber_mondayandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.ui.StoreOnMapActivity;
import com.renritec.cyber_mondayandroid.rest.ui.phone.StoreLocationActivity;
import com.renritec.cyber_mondayandroid.testing.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: the store locations of a product's local offer, and a store on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreLocationsTest.PlaceGeocoder.class)
public class StoreLocationsTest {

    /**
     * The device's geocoding service. Robolectric 4.18.1 answers only the listener form of a name
     * lookup (the blocking form the app calls waits for a service that never answers): this one
     * answers the blocking form with the places the test knows by name.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static final Map<String, Address> places = new HashMap<String, Address>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address place = places.get(name);
            return place == null ? new ArrayList<Address>() : Collections.singletonList(place);
        }
    }

    @Before
    public void backend() {
        Host.newProcess();
    }

    @Test
    public void aLocalOfferListsItsStoresLocationsInStockOrNotAndOneOpensOnTheMap() {
        // A search result's product; the user gives neither a location nor a zip code, so every
        // location of the store is listed.
        Activity detail = ProductDetailTest.openRefusingLocation(null);
        ProductDetailTest.openLocalOffers(detail);
        assertEquals("Metro Electronics|Metro Electronics|2 Stores|$499.99", ProductDetailTest.row(detail, 4));

        SearchTabTest.tapRow(detail, 4);
        Activity stores = Host.nextActivity();
        Host.settleLoaders();
        assertTrue(stores instanceof StoreLocationActivity);
        assertEquals("350 5th Ave|New York, NY, 10118|212-555-0101|In stock", ProductDetailTest.row(stores, 0));
        assertEquals("1 Market St|San Francisco, CA, 94105|415-555-0101|Out of stock", ProductDetailTest.row(stores, 1));

        Address place = new Address(Locale.US);
        place.setLatitude(40.7484);
        place.setLongitude(-73.9857);
        PlaceGeocoder.places.put("350 5th Ave, New York, NY, 10118", place);
        SearchTabTest.tapRow(stores, 0);
        Activity map = Host.nextActivity();
        assertTrue(map instanceof StoreOnMapActivity);
        assertFalse(map.isFinishing());
        // The map is centred on the store, with its pin overlay.
        GeoPoint store = ReflectionHelpers.getField(map, "location");
        assertEquals(40748400, (int) ReflectionHelpers.getField(store, "latitudeE6"));
        assertEquals(-73985700, (int) ReflectionHelpers.getField(store, "longitudeE6"));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        assertEquals(1, mapView.getOverlays().size());
    }
}
