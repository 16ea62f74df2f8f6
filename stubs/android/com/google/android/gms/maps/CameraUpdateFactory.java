/*
 * Stand-in for CameraUpdateFactory of Google's map SDK, a map renderer that no package registry
 * serves. Builds the camera changes this app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	/**
	 * Moves the camera to the given position.
	 */
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(current -> position);
	}

	/**
	 * Centres the camera on latLng at the given zoom, keeping bearing and tilt.
	 */
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(current -> new CameraPosition.Builder().target(latLng).zoom(zoom)
				.bearing(current.bearing).tilt(current.tilt).build());
	}

	/**
	 * Centres the camera on the centre of the bounds. Fitting the zoom to the bounds and the
	 * padding (in pixels) needs the renderer's projection, so the zoom is kept.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate(current -> new CameraPosition.Builder().target(bounds.getCenter())
				.zoom(current.zoom).bearing(current.bearing).tilt(current.tilt).build());
	}
}
