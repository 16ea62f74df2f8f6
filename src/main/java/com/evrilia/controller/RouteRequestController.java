package com.evrilia.controller;

import android.content.Context;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.localdatabase.model.RouteRequestLocalModel;

import java.util.ArrayList;

/**
 * The Class RouteRequestController.
 */
public class RouteRequestController {

	/** The route request local model. */
	private RouteRequestLocalModel routeRequestLocalModel;

	/**
	 * Instantiates a new route request controller.
	 * 
	 * @param context
	 *            the Context
	 */
	public RouteRequestController(Context context) {
		routeRequestLocalModel = new RouteRequestLocalModel(context);
		// The shared server address is filled from the string resource only while it is still
		// null, so an existing value is kept.
		if (ProjectConfiguration.serverURL == null) {
			ProjectConfiguration.serverURL = context
					.getString(R.string.server);
		}
	}

	/**
	 * Stores a RouteRequest in the local DB.
	 * 
	 * @param routeRequest
	 *            the route request to store in the local DB
	 * @return true, if successful
	 */
	public boolean storeRouteRequestInLocalDB(
			RouteRequest routeRequest) {
		// Any exception from open or insert yields false, the same as a rejected insert; the model
		// is closed either way.
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.insert(routeRequest);
		} catch (Exception e) {
		} finally {
			routeRequestLocalModel.close();
		}
		return false;
	}

	/**
	 * Gets the stored route requests.
	 * 
	 * @return the stored route requests, or null in case of error.
	 */
	public ArrayList<RouteRequest> getStoredRouteRequests() {
		try {
			routeRequestLocalModel.open();
			return routeRequestLocalModel.fetchAll();
		} catch (Exception e) {
		} finally {
			routeRequestLocalModel.close();
		}
		return null;
	}

	/**
	 * Gets the place name by gps, if place is not found an empty String is
	 * returned.
	 * 
	 * @param coordX
	 *            the place coordX
	 * @param coordY
	 *            the place coordY
	 * @return the place name by gps, empty String if not found.
	 */
	public String getPlaceNameByGPS(double coordX, double coordY) {
		// Returned when no stored trip point matches, or when the stored requests cannot be read.
		String rtn = "";
		ArrayList<RouteRequest> routeRequests = getStoredRouteRequests();
		if (routeRequests == null) {
			return rtn;
		}
		// Every call reopens the local DB and scans all stored requests and their trip points in
		// stored order. The first match wins.
		for (int i = 0; i < routeRequests.size(); i++) {
			for (int j = 0; j < routeRequests.get(i).getTripPoints().size(); j++) {
				// Coordinates are compared with ==, so only exact equality matches. For example,
				// 41.15 and 41.1500001 do not match.
				if (routeRequests.get(i).getTripPoints().get(j)
						.getPlace().getCoordX() == coordX
						&& routeRequests.get(i).getTripPoints()
								.get(j).getPlace().getCoordY() == coordY) {
					return routeRequests.get(i).getTripPoints()
							.get(j).getPlace().getName();
				}
			}
		}
		return rtn;
	}

}
