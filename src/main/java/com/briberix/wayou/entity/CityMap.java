package com.briberix.wayou.entity;

import java.util.List;

/**
 * A city's map: its centre and its flags.
 */
public class CityMap {
	private double lat;
	private double lng;
	private List<MapFlag> flags;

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

	public List<MapFlag> getFlags() {
		return flags;
	}

	public void setFlags(List<MapFlag> flags) {
		this.flags = flags;
	}
}
