/*
 * Stand-in for PolylineOptions of Google's map SDK, a map renderer that no package registry
 * serves. A line through points in a colour; width and geodesic shape are drawing details, so
 * they are not kept.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points)
			this.points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
