package com.evrilia.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evrilia.MyGPSPosition;

/**
 * Listens to every enabled location provider from its creation until stopUsingGPS, and answers
 * the newest location known.
 */
public class GPSTracker implements LocationListener
{
	/** Minimum time between updates, in milliseconds. */
	private static final long MIN_TIME_BETWEEN_UPDATES = 10000;

	/** Minimum distance between updates, in metres. */
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private LocationManager locationManager;

	/** The newest location the listener received, or null. */
	private Location location;

	public GPSTracker(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true))
		{
			locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		}
	}

	/**
	 * @return the newest of the received location and the enabled providers' last known ones,
	 *         also kept in MyGPSPosition; null when none is known.
	 */
	public Location getLocation()
	{
		Location newest = location;
		for (String provider : locationManager.getProviders(true))
		{
			newest = newer(newest, locationManager.getLastKnownLocation(provider));
		}
		if (newest != null)
		{
			MyGPSPosition.myLastKnowLocation = newest;
		}
		return newest;
	}

	public void stopUsingGPS()
	{
		locationManager.removeUpdates(this);
	}

	private static Location newer(Location a, Location b)
	{
		if (a == null)
		{
			return b;
		}
		if (b == null)
		{
			return a;
		}
		return b.getTime() > a.getTime() ? b : a;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = newer(this.location, location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
