/*
 * Replaces Geocoder.getFromLocationName with a lookup in the stores file that StubServer serves.
 * Every location of every store becomes a comma-joined address string. Each string that equals the
 * asked name, ignoring case, adds an Address with only latitude and longitude set, up to
 * maxResults of them. Nothing goes over the network, and a broken file becomes an IOException.
 */
package com.renritec.cyber_mondayandroid.testing;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/**
 * The device's geocoding service, a part of the host. Robolectric 4.18.1 answers only the
 * listener form of a name lookup (the blocking form that the app calls waits for a service that
 * never answers). This one answers the blocking form with the place of the stub server's store
 * location (data.json) whose "address, city, state, zip code" is the name, and an unknown address
 * with an empty list, as a device's geocoder does (robolectric.properties names it for every test
 * and the start).
 */
@Implements(Geocoder.class)
public class StoreGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> places = new ArrayList<Address>();
        try {
            // The file is read and parsed again on every call, nothing is cached.
            JSONArray stores = new JSONObject(new String(StubServer.read("data.json"), StandardCharsets.UTF_8))
                    .getJSONArray("stores");
            for (int i = 0; i < stores.length(); i++) {
                JSONArray locations = stores.getJSONObject(i).getJSONArray("locations");
                // Reaching maxResults stops each inner loop, so later matches are skipped.
                // maxResults 1 with two matching locations returns only the first, and 0 returns
                // an empty list.
                for (int j = 0; j < locations.length() && places.size() < maxResults; j++) {
                    JSONObject location = locations.getJSONObject(j);
                    // A location {address "12 Elm St", city "Town", state "ST", zipCode "00012"}
                    // gives "12 Elm St, Town, ST, 00012". Case may differ from the asked name, but
                    // commas and spaces must match exactly.
                    String name = String.join(", ", location.getString("address"), location.getString("city"),
                            location.getString("state"), location.getString("zipCode"));
                    if (name.equalsIgnoreCase(locationName)) {
                        Address place = new Address(Locale.getDefault());
                        place.setLatitude(location.getDouble("lat"));
                        place.setLongitude(location.getDouble("lon"));
                        places.add(place);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed file or a missing key becomes the checked IOException that the method
            // declares, so callers handle it as a failed lookup.
            throw new IOException(e);
        }
        return places;
    }
}
