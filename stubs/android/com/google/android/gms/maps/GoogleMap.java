/*
 * Stand-in for GoogleMap of Google's map SDK, a map renderer that no package registry serves.
 * Nothing is drawn: the map keeps its camera position, the markers and polylines added to it and
 * its listeners, and takes the user's location from the device's LocationManager.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	/** What is on the map, in the order it was added (a renderer would draw it). */
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

	private final LocationManager locationManager;
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
	private boolean myLocationEnabled;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;

	/** Hands the device's location updates to the my-location listener. */
	private final LocationListener locationListener = location -> {
		if (myLocationChangeListener != null)
			myLocationChangeListener.onMyLocationChange(location);
	};

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.change.apply(cameraPosition);
	}

	/**
	 * Nothing is drawn, so the camera gets to the new position at once.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Turns the my-location layer on or off: while on, the device's location updates (of its
	 * enabled providers, on the main thread) reach the my-location listener.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled)
			return;
		myLocationEnabled = enabled;
		if (enabled) {
			for (String provider : locationManager.getProviders(true)) {
				// The passive provider repeats the locations of the others.
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener,
							Looper.getMainLooper());
			}
		} else
			locationManager.removeUpdates(locationListener);
	}

	/**
	 * The newest last known location of the device's enabled providers, or null while the
	 * my-location layer is off or no location is known.
	 */
	public Location getMyLocation() {
		if (!myLocationEnabled)
			return null;
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * What a tap on the marker's info window does on a drawn map.
	 */
	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
