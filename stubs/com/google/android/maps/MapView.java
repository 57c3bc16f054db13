// Stand-in for the Google Maps v1 MapView: a plain View that keeps a center and zoom and draws
// its overlays (no map tiles).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint center;
    int zoom = 1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long when = getDrawingTime();
        for (Overlay overlay : overlays) {
            // Only the shadow=false pass is drawn; the real MapView first draws each overlay with
            // shadow true.
            overlay.draw(canvas, this, false, when);
        }
    }
}
