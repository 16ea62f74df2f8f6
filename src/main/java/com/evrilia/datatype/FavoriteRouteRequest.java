/*
 * RouteRequest that also carries a user-chosen name; the name plays no part in equality.
 */
package com.evrilia.datatype;

import java.util.ArrayList;
import java.util.Calendar;

public class FavoriteRouteRequest extends RouteRequest
{

	private static final long serialVersionUID = 9052292351076528168L;

	private String customName;

	public FavoriteRouteRequest(Calendar startTime, ArrayList<TripPoint> tripPoints, String customName)
	{
		super(startTime, tripPoints);
		this.setCustomName(customName);
	}

	public FavoriteRouteRequest(int id, Calendar startTime, ArrayList<TripPoint> tripPoints, String customName)
	{
		super(id, startTime, tripPoints);
		this.setCustomName(customName);
	}

	/**
	 * Copies id, start time and trip points; the custom name stays null until setCustomName is
	 * called.
	 */
	public FavoriteRouteRequest(RouteRequest request)
	{
		super(request.getId(), request.getStartTime(), request.getTripPoints());
	}

	/**
	 * Requires both sides to be FavoriteRouteRequest, then defers to RouteRequest equality, so two
	 * favourites that differ only in name compare equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FavoriteRouteRequest)
		{
			return super.equals(o);
		}
		else
		{
			return false;
		}
	}

	public String getCustomName()
	{
		return customName;
	}

	public void setCustomName(String customName)
	{
		this.customName = customName;
	}

}
