/*
 * Stand-in for the map SDK's MapController (com.mapquest.android.maps), which no registry serves:
 * it keeps the map's centre and zoom level and redraws the map when they change.
 */
package com.mapquest.android.maps;

public class MapController {
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 2;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.invalidate();
		}
	}

	public void setZoom(int zoom) {
		this.zoom = Math.max(1, Math.min(18, zoom));
		mapView.invalidate();
	}

	public void zoomIn() {
		setZoom(zoom + 1);
	}

	public void zoomOut() {
		setZoom(zoom - 1);
	}
}
