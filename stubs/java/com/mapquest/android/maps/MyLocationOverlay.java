/*
 * Stand-in for the map SDK's MyLocationOverlay (com.mapquest.android.maps), which no registry
 * serves. The device's location comes from Android's LocationManager; the compass is only
 * switched on and off.
 */
package com.mapquest.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * No draw is overridden here, so the device's position never shows on the map, unlike the SDK's
 * overlay, which draws a marker there.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager locationManager;
	private final MapView mapView;
	private GeoPoint myLocation;
	private Runnable firstFix;
	private boolean following;
	private boolean compass;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enableMyLocation() {
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && myLocation == null) {
				onFix(last);
			}
		}
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
	}

	public void enableCompass() {
		compass = true;
	}

	public void disableCompass() {
		compass = false;
	}

	/**
	 * Runs the runnable on a thread of its own once a location is known.
	 */
	public synchronized void runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			new Thread(runnable).start();
		} else {
			firstFix = runnable;
		}
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	private synchronized void onFix(Location location) {
		myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
		if (following) {
			mapView.getController().animateTo(myLocation);
		}
		if (firstFix != null) {
			new Thread(firstFix).start();
			firstFix = null;
		}
	}
}
