/*
 * Models one journey parsed from a query result: times, start and end places, number of changes,
 * price, total distance and its ordered legs. The JSON constructor parses the SubTrips array
 * first, handing each element to SubTrip, and then reads the name, the two "/Date(millis)/" times
 * and the two Places. The start and end place getters are not plain reads. When a place lacks a
 * usable name they look it up by coordinates through GoogleMapsAPIManager and store the result in
 * that Place, so the first call changes shared state and later calls return the stored name.
 */
package com.evrilia.datatype;

import com.evrilia.googlemaps.GoogleMapsAPIManager;
import com.evrilia.googlemaps.datatypes.SimpleGeoPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trip implements Serializable{

	private static final long serialVersionUID = 3216091132199255915L;
	private String name;
	private Calendar departureTime;
	private Calendar arrivalTime;
	private Place startPlace;
	private Place endPlace;
	private int changes;
	private float price;
	private ArrayList<SubTrip> subTrips;
	private int totalDistance;
	
	public Trip(String name, Calendar departureTime, 
			Calendar arrivalTime, Place startPlace, Place endPlace, int changes, float price,
			ArrayList<SubTrip> subTrips, int totalDistance)
	{
		this.name = name;
		this.departureTime = departureTime;
		this.arrivalTime = arrivalTime;
		this.startPlace = startPlace;
		this.endPlace = endPlace;
		this.changes = changes;
		this.price = price;
		this.subTrips = subTrips;
		this.totalDistance = totalDistance;
	}
	
	/**
	 * A JSONException from any SubTrip aborts the whole Trip.
	 */
	public Trip(JSONObject jsonTrip) throws JSONException{

		JSONArray subTripOB = jsonTrip.getJSONArray("SubTrips");
		
		this.subTrips =  new ArrayList<SubTrip>();
		
		for (int i = 0; i <  subTripOB.length(); i++)
		{
			SubTrip s = new SubTrip(subTripOB.getJSONObject(i));
			this.subTrips.add(s);
		}
		this.name = jsonTrip.getString("Name");
		
		// Dates arrive as "/Date(<millis>)/"
		String departureTime = jsonTrip.getString("DepartureTime");
		// Uses the same slicing as SubTrip: "/Date(1000)/" becomes "1000" before Long.parseLong.
		departureTime = departureTime.substring(6, departureTime.length() - 2);
		String arrivalTime = jsonTrip.getString("ArrivalTime");
		arrivalTime =arrivalTime.substring(6, arrivalTime.length() - 2);
		
		this.departureTime = Calendar.getInstance();
		this.departureTime.setTimeInMillis(Long.parseLong(departureTime));

		this.arrivalTime = Calendar.getInstance();
		this.arrivalTime.setTimeInMillis(Long.parseLong(arrivalTime));
		
		this.startPlace = new Place(jsonTrip.getJSONObject("StartPlace"));
		this.endPlace = new Place(jsonTrip.getJSONObject("EndPlace"));
		this.changes = jsonTrip.getInt("Changes");
		this.price = (float) jsonTrip.getDouble("Price");
		this.totalDistance = jsonTrip.getInt("TotalDistance");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Calendar departureTime) {
		this.departureTime = departureTime;
	}

	public Calendar getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Calendar arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * Requires startPlace and its name to be non-null. An empty name is replaced with the street
	 * name for its coordinates. If that street name is empty, the name becomes latitude and
	 * longitude joined by a space, so 1.5 and 2.5 give "1.5 2.5". Once set, the name is non-empty,
	 * so the lookup runs only on the first such call.
	 */
	public Place getStartPlace() {
		if (startPlace.getName().equals(""))
		{
			SimpleGeoPoint sgp = GoogleMapsAPIManager.getStreetName(startPlace.getCoordX(), startPlace.getCoordY());
			if (!sgp.getStreetName().equals(""))
				startPlace.setName(sgp.getStreetName());
			else
				startPlace.setName(Double.toString(sgp.getLatitude()) + " " + Double.toString(sgp.getLongitude()) );
		}
		return startPlace;
	}

	public void setStartPlace(Place startPlace) {
		this.startPlace = startPlace;
	}

	/**
	 * Unlike getStartPlace, this also treats the exact text "Your GPS Location" as needing a
	 * lookup by coordinates.
	 */
	public Place getEndPlace() {
		if (endPlace.getName().equals("") || endPlace.getName().equals("Your GPS Location"))
		{
			SimpleGeoPoint sgp = GoogleMapsAPIManager.getStreetName(endPlace.getCoordX(), endPlace.getCoordY());
			if (!sgp.getStreetName().equals(""))
				endPlace.setName(sgp.getStreetName());
			else
				endPlace.setName(Double.toString(sgp.getLatitude()) + " " + Double.toString(sgp.getLongitude()) );
		}
		return endPlace;
	}

	public void setEndPlace(Place endPlace) {
		this.endPlace = endPlace;
	}

	public int getChanges() {
		return changes;
	}

	public void setChanges(int changes) {
		this.changes = changes;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
	
	public ArrayList<SubTrip> getSubTrips(){
		return this.subTrips;
	}
	
	public void setSubTrips(ArrayList<SubTrip> subtrips){
		this.subTrips = subtrips;
	}

	public int getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}
	
}
