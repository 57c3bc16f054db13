// Stand-in for Google Play services' LocationRequest. The stand-in LocationClient takes the best
// enabled provider whatever the priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Ignored here; the real setPriority keeps the value and rejects unknown ones.
        return this;
    }
}
