/*
 * Stand-in for BitmapDescriptor of Google's map SDK, a map renderer that no package registry
 * serves. A marker image, kept as the drawable resource it was made from; equal by resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
	}

	@Override
	public int hashCode() {
		return resourceId;
	}
}
