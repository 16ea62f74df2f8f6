/*
 * Stand-in for BitmapDescriptorFactory of Google's map SDK, a map renderer that no package
 * registry serves. Makes marker images from drawable resources.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
