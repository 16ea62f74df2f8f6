/*
 * Represents one leg of a trip, flagged as walking or not, built either from explicit values or
 * from a JSON object. The JSON constructor reads PascalCase keys and turns each Passings entry
 * into a PassingInfo and each entry of the Message string into a Message. It then converts the two
 * "/Date(millis)/" strings into Calendars. Trip's JSON constructor creates one SubTrip per element
 * of its SubTrips array, so parsing errors for a single leg surface here.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTrip implements Serializable{

	private static final long serialVersionUID = -4565248943891202559L;
	private long id;
	private int tramId;
	private int infoPubId;
	private String line;
	private ArrayList<Message> msg;
	private String provider;
	private float stayMinutes;
	private int order;
	private ArrayList<PassingInfo> passings;
	private Calendar departureTime;
	private Calendar arrivalTime;
	private Boolean isWalking;
	private int distance;
	
	/**
	 * The code parameter is stored as line.
	 */
	public SubTrip(long id, int tramId, int infoPubId, String code, ArrayList<Message> msg, String provider, 
			float stayMinutes, int order, ArrayList<PassingInfo> passings, Calendar departureTime, Calendar arrivalTime, Boolean isWalking, int distance)
	{
		this.id = id;
		this.tramId = tramId;
		this.infoPubId = infoPubId;
		this.line = code;
		this.msg = msg;
		this.provider = provider;
		this.stayMinutes = stayMinutes;
		this.order = order;
		this.passings = passings;
		this.departureTime = departureTime;
		this.arrivalTime = arrivalTime;
		this.isWalking = isWalking;
		this.distance = distance;
	}
	
	/**
	 * A missing key or a wrong type makes org.json throw JSONException, so the caller never
	 * receives a partly built object.
	 */
	public SubTrip(JSONObject subTripObject) throws JSONException{
		
		JSONArray passArray = subTripObject.getJSONArray("Passings");
		
		this.passings = new ArrayList<PassingInfo>();
		
		for (int i = 0; i < passArray.length(); i++)
		{
			PassingInfo p = new PassingInfo(passArray.getJSONObject(i));
			passings.add(p);
		}
		
		this.id = subTripObject.getLong("Id");
		this.tramId = subTripObject.getInt("TramId");
		this.infoPubId = subTripObject.getInt("InfoPubId");
		this.line = subTripObject.getString("Line");
		
		// Message arrives as a string holding JSON array text, not as an array, so it is parsed a
		// second time. An empty array text gives an empty msg list.
		String messages = subTripObject.getString("Message");

		JSONArray msgAr = new JSONArray(messages);
		
		this.msg = new ArrayList<Message>();
		
		for (int i = 0; i < msgAr.length(); i++)
		{
			Message m = new Message(msgAr.getJSONObject(i));
			msg.add(m);
		}
		
		this.provider = subTripObject.getString("Provider");
		// StayMinutes is read as a double and narrowed to float.
		this.stayMinutes = (float) subTripObject.getDouble("StayMinutes");
		this.order = subTripObject.getInt("Order");
		
		// Dates arrive as "/Date(<millis>)/"
		String departureTime = subTripObject.getString("DepartureTime");
		// Drops the 6-character "/Date(" prefix and the 2-character ")/" suffix, so "/Date(1000)/"
		// becomes "1000". A shorter or differently shaped string throws
		// StringIndexOutOfBoundsException or NumberFormatException.
		departureTime = departureTime.substring(6, departureTime.length() - 2);
		String arrivalTime = subTripObject.getString("ArrivalTime");
		arrivalTime = arrivalTime.substring(6, arrivalTime.length() - 2);
		
		// Calendar.getInstance uses the default time zone, but setTimeInMillis fixes the instant.
		// Only field views such as the hour depend on the zone.
		this.departureTime = Calendar.getInstance();
		this.departureTime.setTimeInMillis(Long.parseLong(departureTime));

		this.arrivalTime = Calendar.getInstance();
		this.arrivalTime.setTimeInMillis(Long.parseLong(arrivalTime));
		
		this.isWalking = subTripObject.getBoolean("IsWalking");
		
		this.distance = subTripObject.getInt("Distance");
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getTramId() {
		return tramId;
	}
	public void setTramId(int tramId) {
		this.tramId = tramId;
	}
	public int getInfoPubId() {
		return infoPubId;
	}
	public void setInfoPubId(int infoPubId) {
		this.infoPubId = infoPubId;
	}
	public String getLine() {
		return line;
	}
	public void setLine(String code) {
		this.line = code;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public float getStayMinutes() {
		return stayMinutes;
	}
	public void setStayMinutes(float stayMinutes) {
		this.stayMinutes = stayMinutes;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public ArrayList<PassingInfo> getPassings() {
		return passings;
	}
	public void setPassings(ArrayList<PassingInfo> passings) {
		this.passings = passings;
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
	public Boolean getIsWalking() {
		return isWalking;
	}
	public void setIsWalking(Boolean isWalking) {
		this.isWalking = isWalking;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}

	public ArrayList<Message> getMsg() {
		return msg;
	}

	public void setMsg(ArrayList<Message> msg) {
		this.msg = msg;
	}

}
