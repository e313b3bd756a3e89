package com.briberix.wayou.entity;

/**
 * An entry with a place on the map.
 */
public class PositionEntity {
	protected double lat;
	protected double lng;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
