// Stand-in for the Google Maps v1 Projection: a Web-Mercator mapping (256-pixel tiles) around the
// map's center at its zoom, so the center lands in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public final class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double worldSize = 256.0 * Math.pow(2, mapView.zoom);
        GeoPoint center = mapView.center != null ? mapView.center : new GeoPoint(0, 0);
        out.x = (int) Math.round((x(point) - x(center)) * worldSize) + mapView.getWidth() / 2;
        out.y = (int) Math.round((y(point) - y(center)) * worldSize) + mapView.getHeight() / 2;
        return out;
    }

    /** Longitude as a fraction of the world's width, 0 at 180 degrees west. */
    private static double x(GeoPoint point) {
        return (point.longitudeE6 / 1E6 + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    private static double y(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.latitudeE6 / 1E6));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
