/*
 * Stand-in for the map SDK's GeoPoint (com.mapquest.android.maps), which no registry serves:
 * a latitude and longitude in degrees.
 */
package com.mapquest.android.maps;

public class GeoPoint {
	final double lat;
	final double lng;

	public GeoPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
