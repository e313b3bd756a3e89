/*
 * Stand-in for the map SDK's ItemizedOverlay (com.mapquest.android.maps), which no registry
 * serves: an overlay of items, which tells its listener when one gets the focus.
 */
package com.mapquest.android.maps;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private OnFocusChangeListener listener;

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Focuses an item, as a tap on its marker does, and tells the listener.
	 */
	public void setFocus(Item item) {
		if (listener != null) {
			listener.onFocusChanged(this, item);
		}
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem item);
	}
}
