/*
 * Stand-in for the map SDK's Overlay (com.mapquest.android.maps), which no registry serves:
 * something drawn over the map.
 */
package com.mapquest.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at (x, y) of the map; true when this overlay took it. */
	boolean onTap(int x, int y, MapView mapView) {
		return false;
	}

	/**
	 * Sets the marker's bounds around its anchor; Gravity.CENTER centres it.
	 */
	public static Drawable setAlignment(Drawable marker, int alignment) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		if (alignment == Gravity.CENTER) {
			marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		} else {
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	public interface Snappable {
		boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}
}
