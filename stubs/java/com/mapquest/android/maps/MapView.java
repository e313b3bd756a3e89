/*
 * Stand-in for the map SDK's MapView (com.mapquest.android.maps), which no registry serves. It
 * draws no tiles: a plain background with the overlays' markers placed by a simple
 * equirectangular projection around the controller's centre and zoom. A tap goes to the
 * overlays, topmost first.
 */
package com.mapquest.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The screen position of a point at the current centre and zoom. */
	Point toPixels(GeoPoint point) {
		double scale = 256 * Math.pow(2, controller.zoom) / 360;
		return new Point((int) (getWidth() / 2 + (point.lng - controller.center.lng) * scale),
				(int) (getHeight() / 2 - (point.lat - controller.center.lat) * scale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger is handled here, so a drag never pans the map, unlike the SDK's
		// MapView, which scrolls the map under the finger.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}
}
