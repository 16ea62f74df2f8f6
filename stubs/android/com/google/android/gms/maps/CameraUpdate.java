/*
 * Stand-in for CameraUpdate of Google's map SDK, a map renderer that no package registry serves.
 * A change of the camera position, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

	/** Gives the new camera position from the current one. */
	final UnaryOperator<CameraPosition> change;

	CameraUpdate(UnaryOperator<CameraPosition> change) {
		this.change = change;
	}
}
