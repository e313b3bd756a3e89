/*
 * Stand-in for the map SDK's DefaultItemizedOverlay (com.mapquest.android.maps), which no
 * registry serves: a list of items drawn with their own marker or the default one; a tap on a
 * marker focuses its item.
 */
package com.mapquest.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final Drawable defaultMarker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public DefaultItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = setAlignment(defaultMarker, 17);
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}

	private Drawable markerOf(OverlayItem item) {
		return item.marker == null ? defaultMarker : item.marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (OverlayItem item : items) {
			Point p = mapView.toPixels(item.point);
			Drawable marker = markerOf(item);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/** The first item whose marker covers (x, y), or null. */
	private OverlayItem itemAt(int x, int y, MapView mapView) {
		for (OverlayItem item : items) {
			Point p = mapView.toPixels(item.point);
			if (markerOf(item).getBounds().contains(x - p.x, y - p.y)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * True when (x, y) falls on an item's marker; snapPoint is then set to that item's point.
	 */
	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		OverlayItem item = itemAt(x, y, mapView);
		if (item != null) {
			Point p = mapView.toPixels(item.point);
			snapPoint.set(p.x, p.y);
		}
		return item != null;
	}

	@Override
	boolean onTap(int x, int y, MapView mapView) {
		OverlayItem item = itemAt(x, y, mapView);
		if (item != null) {
			setFocus(item);
		}
		return item != null;
	}
}
