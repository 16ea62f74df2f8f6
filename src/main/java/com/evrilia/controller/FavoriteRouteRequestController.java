/*
 * Wraps a local store of favorite route requests. Each public call opens the model, does one
 * operation and closes it in a finally block, so the model is closed even after an exception.
 * Failures come back as false or null instead of being thrown. The constructor also sets the
 * shared static ProjectConfiguration.serverURL from a string resource when it is still null.
 * getPlaceNameByGPS builds on the ordered fetch to look up a place name among the stored trip
 * points.
 */
package com.evrilia.controller;

import android.content.Context;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.FavoriteRouteRequest;
import com.evrilia.datatype.TripPoint;
import com.evrilia.localdatabase.model.FavoriteRouteRequestLocalModel;

import java.util.ArrayList;

/**
 * Controller that handles some logic regarding Favorite Route Requests.
 * Responsible to manage an instance of a FavoriteRouteRequestLocalModel
 */

public class FavoriteRouteRequestController {

	private FavoriteRouteRequestLocalModel routeRequestLocalModel;

	public FavoriteRouteRequestController(Context context) {
		routeRequestLocalModel = new FavoriteRouteRequestLocalModel(context);
		// Only fills the server URL when it is unset, so a value set earlier elsewhere is kept.
		if (ProjectConfiguration.serverURL == null)
			ProjectConfiguration.serverURL = context.getString(R.string.server);
	}

	/**
	 * Opens and closes the local model around a single insert. Any exception from open or insert is
	 * reported as false.
	 */
	public boolean storeRouteRequestInLocalDB(FavoriteRouteRequest routeRequest) {
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.insert(routeRequest);
		} catch (Exception e) {
			return false;
		} finally {
			routeRequestLocalModel.close();
		}
	}

	public ArrayList<FavoriteRouteRequest> getStoredRouteRequests(boolean ordered) {
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.fetchAll(ordered);
		} catch (Exception e) {
			return null;
		} finally {
			routeRequestLocalModel.close();
		}
	}

	public String getPlaceNameByGPS(double gpsLatitude, double gpsLongitude) {
		
		// Reads the stored requests in ordered form, so the first matching trip point in that
		// order wins.
		ArrayList<FavoriteRouteRequest> favoriteRequests = this.getStoredRouteRequests(true);
		// A null list means the fetch failed, and that case returns the same empty string as no
		// match.
		if (favoriteRequests == null)
			return "";
		
		for (int i = 0; i < favoriteRequests.size(); i++) {
			for (int j = 0 ; j < favoriteRequests.get(i).getTripPoints().size() ; j++)
			{
				// Latitude is compared with getCoordX and longitude with getCoordY using exact
				// double equality, so a stored point (38.7, -9.1) matches only a call with exactly
				// 38.7 and -9.1.
				if ((favoriteRequests.get(i).getTripPoints().get(j).getPlace().getCoordX() == gpsLatitude) && (favoriteRequests.get(i).getTripPoints().get(j).getPlace().getCoordY() == gpsLongitude))
				{
					return favoriteRequests.get(i).getTripPoints().get(j).getPlace().getName();
				}
			}
		}
		return "";
	}
	
	

	public boolean removeRouteRequestInLocalDB(FavoriteRouteRequest routeRequest) {
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.deleteWithId(routeRequest);
		} catch (Exception e) {
			return false;
		} finally {
			routeRequestLocalModel.close();
		}
	}

	public FavoriteRouteRequest getRouteRequestInLocalDB(ArrayList<TripPoint> trippoints) {
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.getRouteRequest(trippoints);
		} catch (Exception e) {
			return null;
		} finally {
			routeRequestLocalModel.close();
		}
	}

}
