/*
 * Stand-in for Marker of Google's map SDK, a map renderer that no package registry serves.
 * A marker on the map, keeping the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
