/*
 * Pairs a Place with a break time and defines text, equality and hashing on those two values.
 */
package com.evrilia.datatype;

import java.io.Serializable;

public class TripPoint implements Serializable{

	private static final long serialVersionUID = -1920607317726662244L;
	private Place place;
	private int breakTime;

	public TripPoint(Place place, int breakTime)
	{
		this.place = place;
		this.breakTime = breakTime;
	}
	
	public Place getPlace() {
		return place;
	}
	
	public void setPlace(Place place) {
		this.place = place;
	}
	
	public int getBreakTime() {
		return breakTime;
	}
	
	public void setBreakTime(int breakTime) {
		this.breakTime = breakTime;
	}
	
	/**
	 * A point whose place has code "A" and break time 10 prints as "A - 10". A null place prints
	 * "not defined".
	 */
	@Override
	public String toString() {
		if(place != null)
			return place.getCode() + " - " + breakTime;
		return "not defined";
	}
	
	/**
	 * Requires this.place to be non-null. hashCode below combines the same two fields.
	 */
	@Override
	public boolean equals(Object object)
	{
		boolean res = false;
		
		if(object instanceof TripPoint)
		{
			TripPoint tp = (TripPoint) object;
			if(this.breakTime == tp.getBreakTime() && this.place.equals(tp.getPlace()))
				res = true;
		}
		return res;
	} 

	@Override
	public int hashCode() {
		return 31 * place.hashCode() + breakTime;
	}
}
