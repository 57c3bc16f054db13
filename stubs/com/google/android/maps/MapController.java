// Stand-in for the Google Maps v1 MapController: moves and zooms its MapView at once.
package com.google.android.maps;

public final class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setZoom(int zoomLevel) {
        // Stored unclamped; the real setZoom keeps the level within the map's range and returns
        // the level set.
        mapView.zoom = zoomLevel;
        mapView.invalidate();
    }
}
