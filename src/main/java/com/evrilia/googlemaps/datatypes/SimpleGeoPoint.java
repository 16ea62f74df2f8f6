package com.evrilia.googlemaps.datatypes;

/**
 * A coordinate pair with the street name found for it, "" until one is set.
 */
public class SimpleGeoPoint {

	private double latitude;
	private double longitude;
	private String streetName = "";

	public SimpleGeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
}
