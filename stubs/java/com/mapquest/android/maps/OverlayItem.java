/*
 * Stand-in for the map SDK's OverlayItem (com.mapquest.android.maps), which no registry serves:
 * a titled point with an optional marker of its own.
 */
package com.mapquest.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint point;
	private final String title;
	private final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
