/*
 * Pairs a start time with an ordered list of trip points, optionally tagged with an id. Equality
 * depends only on the trip points.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class RouteRequest implements Serializable {
	
	private static final long serialVersionUID = 9052292351076528168L;
	private Calendar startTime;
	private ArrayList<TripPoint> tripPoints;
	/**
	 * Stays -1 when the two-argument constructor is used.
	 */
	private int id = -1;
	
	public RouteRequest(int id, Calendar startTime, ArrayList<TripPoint> selectedPoints)
	{
		this.id = id;
		this.startTime = startTime;
		this.tripPoints = selectedPoints;
	}
	
	public RouteRequest(Calendar startTime, ArrayList<TripPoint> selectedPoints)
	{
		this.startTime = startTime;
		this.tripPoints = selectedPoints;
	}
	
	public Calendar getStartTime() {
		return startTime;
	}
	public void setStartTime(Calendar start) {
		this.startTime = start;
	}
	public ArrayList<TripPoint> getTripPoints() {
		return tripPoints;
	}
	public void setTripPoints(ArrayList<TripPoint> tripPoints) {
		this.tripPoints = tripPoints;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Compares the trip point lists position by position through TripPoint.equals and stops at the
	 * first mismatch. Lists of sizes 2 and 3 are unequal at once. startTime and id are not
	 * compared, and a null tripPoints list on either side throws NullPointerException.
	 */
	@Override
	public boolean equals(Object object)
	{
		boolean res = false;
		if(object instanceof RouteRequest)
		{
			RouteRequest rr = (RouteRequest) object;
			if(this.tripPoints.size() != rr.getTripPoints().size())
				return res;
			int numPlaces = rr.getTripPoints().size();
			int i=0;
			res = true;
			while(res && i < numPlaces)
			{
				res = this.tripPoints.get(i).equals(rr.getTripPoints().get(i));
				i++;
			}
		}
		return res;
	}
	
}
