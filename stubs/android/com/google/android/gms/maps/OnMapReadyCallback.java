/*
 * Stand-in for OnMapReadyCallback of Google's map SDK, a map renderer that no package registry
 * serves. Receives the map of a SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
