/*
 * Draws the activity's pin bitmap at its stored location on the map, in both the shadow and normal
 * passes. The bitmap's left edge sits at the point and its top 50 pixels above it, so a point
 * projected to (200, 300) puts the top-left corner at (200, 250).
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

final class StoreOnMapOverlay extends Overlay
{
	final StoreOnMapActivity activity;
	
	StoreOnMapOverlay(StoreOnMapActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean draw(Canvas canvas, MapView mMapView, boolean shadow, long when)
	{
		super.draw(canvas, mMapView, shadow);                   

		Point screenPoint = new Point();
		mMapView.getProjection().toPixels(activity.location, screenPoint);

		canvas.drawBitmap(activity.pinBitmap, screenPoint.x, screenPoint.y-50, null);             

		// Returning true asks the map to call draw again right away.
		return true;
	}
}
