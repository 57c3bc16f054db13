// Stand-in for the Google Maps v1 GeoPoint: a latitude and longitude in microdegrees.
package com.google.android.maps;

public final class GeoPoint {
    final int latitudeE6;
    final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
