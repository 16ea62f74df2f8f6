/*
 * Holds the parameters of a trip query and turns them into a JSONObject for sending. toJSONObject
 * writes the scalar fields and encodes the two Calendar bounds as "/Date(millis)/" strings. It
 * builds the route array by calling Track.toJSONObject on each element, so the request JSON nests
 * one object per Track. Both enums are sent by ordinal position, not by name.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request implements Serializable {

	private static final long serialVersionUID = 1706892015776584078L;
	
	private Preferences preference; 
	private Calendar startTime;
	private Calendar endTime;
	private RequestType type;
	private ArrayList<Track> route;
	private int maxResultTrips;
	private int savedTripId;
	private String username;
	private String iP;
	private String ticket;

	public Request(Preferences preference, Calendar startTime,
			Calendar endTime, RequestType type, ArrayList<Track> route,
			int maxResultTrips, int savedTripId, String username,
			String iP, String ticket) {
		super();
		this.preference = preference;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.route = route;
		this.maxResultTrips = maxResultTrips;
		this.savedTripId = savedTripId;
		this.username = username;
		this.iP = iP;
		this.ticket = ticket;
	}
	
	public Preferences getPreference() {
		return preference;
	}
	
	public void setPreference(Preferences preference) {
		this.preference = preference;
	}
	
	public Calendar getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	
	public Calendar getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
	
	public RequestType getType() {
		return type;
	}
	
	public void setType(RequestType type) {
		this.type = type;
	}
	
	public ArrayList<Track> getRoute() {
		return route;
	}
	
	public void setRoute(ArrayList<Track> route) {
		this.route = route;
	}
	
	public int getMaxResultTrips() {
		return maxResultTrips;
	}
	
	public void setMaxResultTrips(int maxResultTrips) {
		this.maxResultTrips = maxResultTrips;
	}
	
	public int getSavedTripId() {
		return savedTripId;
	}
	
	public void setSavedTripId(int savedTripId) {
		this.savedTripId = savedTripId;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getiP() {
		return iP;
	}
	
	public void setiP(String iP) {
		this.iP = iP;
	}
	
	public String getTicket() {
		return ticket;
	}
	
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	/**
	 * Requires preference, type and route to be non-null, because the ordinal() calls and the loop
	 * dereference them. startTime and endTime may be null.
	 */
	public JSONObject toJSONObject() throws JSONException{
		
		JSONObject requestObject = new JSONObject();
		requestObject.accumulate("ticket", this.ticket);
		requestObject.accumulate("preference", this.preference.ordinal());
		
		// A set time becomes "/Date(<millis>)/" built from its epoch milliseconds, so 1000 ms
		// gives "/Date(1000)/". A null time is sent as an empty string rather than being left out.
		if (this.startTime != null)
			requestObject.accumulate("startTime", "/Date(" + this.startTime.getTime().getTime() + ")/");
		else
			requestObject.accumulate("startTime", "");
		if (this.endTime != null)
			requestObject.accumulate("endTime", "/Date(" + this.endTime.getTime().getTime() + ")/");
		else
			requestObject.accumulate("endTime", "");
		requestObject.accumulate("type", this.type.ordinal());
		requestObject.accumulate("maxResultTrips", this.maxResultTrips);
		requestObject.accumulate("savedTripId", this.savedTripId);
		requestObject.accumulate("username", this.username);

		JSONArray routeObject = new JSONArray();

		// An empty route yields an empty "route" array, not a missing key.
		for (Track t : this.route)
		{
			routeObject.put(t.toJSONObject());
		}
		
		requestObject.accumulate("route", routeObject);
		
		return requestObject;
	}
	
	/**
	 * Sent as an ordinal, so OptimiseArrivalTime is 0 and OptimiseDuration is 2. Inserting or
	 * reordering constants changes the numbers the receiver sees.
	 */
	public enum Preferences {
		OptimiseArrivalTime,
		OptimiseChanges,
		OptimiseDuration,
		OptimiseWaitTime,
		OptimiseWalkTime
	}
	
	/**
	 * Also sent as an ordinal: RouteFinder 0, RouteBuilder 1, RealTimeTracking 2.
	 */
	public enum RequestType {
		RouteFinder,
		RouteBuilder,
		RealTimeTracking
		
	}
	
}
