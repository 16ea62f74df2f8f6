/*
 * Binds route requests to list rows, each row naming where the route starts and ends. getView
 * reuses the recycled row or inflates the layout given to the constructor, then reads the first
 * and last trip point of the request and fills a place label and a provider label for each. Place
 * names pass through RemoveTagNames. The provider label is shown only for stops when
 * ProjectConfiguration.multiProvider is set, and is hidden otherwise.
 */
package com.evrilia.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Place.TypeOfPlace;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.datatype.TripPoint;

import java.util.ArrayList;

public class RouteRequestListAdapter extends ArrayAdapter<RouteRequest> {
	/**
	 * The same list the superclass was built with, read directly by position in getView.
	 */
	private ArrayList<RouteRequest> items;
	/**
	 * Layout resource inflated for each new row; it must contain the startPlaceRoute,
	 * endPlaceRoute, startProviderRoute and endProviderRoute views, or findViewById returns null
	 * and the setText calls fail.
	 */
	private int textViewResourceId;
	
	public RouteRequestListAdapter(Context context, int textViewResourceId, ArrayList<RouteRequest> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.textViewResourceId = textViewResourceId;
	}
	
	/**
	 * Returns the part after the first underscore when that underscore is not the first character,
	 * otherwise the input unchanged; for example "S_Main Square" gives "Main Square", "a_b_c"
	 * gives "b_c", and "_x" or "Plaza" come back as they are. A null input throws
	 * NullPointerException.
	 */
	public String RemoveTagNames(String strPlaceName) {
		String strOutputPlaceName;
		int nPos = strPlaceName.indexOf("_");
		
		if (nPos > 0) {
			strOutputPlaceName = strPlaceName.substring(nPos + 1, strPlaceName.length());
		} else {
			strOutputPlaceName = strPlaceName;
		}
		
		return strOutputPlaceName;
	}
	
	@Override
	public View getView(int nPosition, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		// A recycled row already has the layout, so inflation happens only when the list hands
		// over none; its labels still carry the previous route's text until they are overwritten
		// below.
		if (v == null) {
			LayoutInflater viewInflator;
			viewInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = viewInflator.inflate(textViewResourceId, null);
		}

		TextView startPlace = (TextView) v.findViewById(R.id.startPlaceRoute);
		TextView endPlace = (TextView) v.findViewById(R.id.endPlaceRoute);
		TextView startProvider = (TextView) v.findViewById(R.id.startProviderRoute);
		TextView endProvider = (TextView) v.findViewById(R.id.endProviderRoute);

		RouteRequest route = items.get(nPosition);

		// At least two trip points are required; for a null request or a shorter list the row is
		// returned with its labels untouched.
		if (route != null && route.getTripPoints().size() >= 2) {
			ArrayList<TripPoint> tripPoints = route.getTripPoints();

			// The start label depends on the place type: stops show the provider label only in
			// multi-provider mode, points of interest and events hide it, and GPS points hide it
			// too. A type matching none of these branches leaves both start labels untouched.
			if (tripPoints.get(0).getPlace().getType() == TypeOfPlace.Stop && !ProjectConfiguration.multiProvider) {
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setVisibility(View.GONE);
			} else if (tripPoints.get(0).getPlace().getType() == TypeOfPlace.Stop && ProjectConfiguration.multiProvider){
				startProvider.setVisibility(View.VISIBLE);
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setText(tripPoints.get(0).getPlace().getProvider());
			} else if (tripPoints.get(0).getPlace().getType() == TypeOfPlace.PointOfInterest || tripPoints.get(0).getPlace().getType() == TypeOfPlace.Event) {
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setVisibility(View.GONE);
			} else if (tripPoints.get(0).getPlace().getType() == TypeOfPlace.GPSCoordinates) {
				// A GPS point without a name falls back to its raw coordinates joined by a space,
				// e.g. X 41.38 and Y 2.17 show as "41.38 2.17".
				if(tripPoints.get(0).getPlace().getName().equals(""))
					startPlace.setText(tripPoints.get(0).getPlace().getCoordX() + " " + tripPoints.get(0).getPlace().getCoordY());
				else
					startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setVisibility(View.GONE);
			}

			// The end labels mirror the start logic on the last trip point; the single-provider
			// stop case is a separate if, but it and the following chain test opposite values of
			// multiProvider, so at most one stop branch runs.
			if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == TypeOfPlace.Stop && !ProjectConfiguration.multiProvider) {
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1).getPlace().getName()));
				endProvider.setVisibility(View.GONE);
			}

			if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == TypeOfPlace.Stop && ProjectConfiguration.multiProvider){
				endProvider.setVisibility(View.VISIBLE);
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1).getPlace().getName()));
				endProvider.setText(tripPoints.get(tripPoints.size() - 1).getPlace().getProvider());
			} else if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == TypeOfPlace.PointOfInterest || tripPoints.get(tripPoints.size() - 1).getPlace().getType() == TypeOfPlace.Event) {
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1).getPlace().getName()));
				endProvider.setVisibility(View.GONE);
			} else if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == TypeOfPlace.GPSCoordinates) {
				endProvider.setVisibility(View.GONE);
				if(tripPoints.get(tripPoints.size() - 1).getPlace().getName().equals("")) 
					endPlace.setText(tripPoints.get(tripPoints.size() - 1).getPlace().getCoordX() + " " + tripPoints.get(tripPoints.size() - 1).getPlace().getCoordY());
				else
					endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1).getPlace().getName()));
			}
		}

		return v;
	}
}
