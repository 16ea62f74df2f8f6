/*
 * Shows each saved route request as one list row with its custom name, its start place and its
 * destination. getView reuses the recycled row or inflates textViewResourceId, reads the request
 * at that position, and fills the row from the first and last trip points. Place names pass
 * through RemoveTagNames, unnamed GPS places show their coordinates, and stop rows show the
 * provider only when ProjectConfiguration.multiProvider is set.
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
import com.evrilia.datatype.FavoriteRouteRequest;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.TripPoint;

import java.util.ArrayList;

/**
 * Custom adapter for each Route Request Item in the list of Favorite Route
 * Requests
 * 
 */
public class FavRouteRequestListAdapter extends
		ArrayAdapter<FavoriteRouteRequest> {

	/**
	 * The same list object handed to ArrayAdapter, read by position in getView.
	 */
	private ArrayList<FavoriteRouteRequest> items;
	private int textViewResourceId;

	public FavRouteRequestListAdapter(Context context, int textViewResourceId,
			ArrayList<FavoriteRouteRequest> items) {

		super(context, textViewResourceId, items);
		this.items = items;
		this.textViewResourceId = textViewResourceId;
	}

	/**
	 * Drops everything up to and including the first underscore, so "AB_Central" becomes
	 * "Central". A string with no underscore, or one starting with it such as "_x", is returned
	 * unchanged, and the source must not be null.
	 */
	public String RemoveTagNames(String source){		
		
		int occ = source.indexOf("_");

		if (occ > 0)
			source = source.substring(occ + 1, source.length());

		return source;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a null convertView is inflated, because a recycled row already has this layout.
		// Visibilities are set per place type below because a reused row keeps the state of its
		// last place.
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(textViewResourceId, null);

		}

		TextView routeRequestCustomName = (TextView) v
				.findViewById(R.id.routeRequestCustomName);
		TextView startPlace = (TextView) v
				.findViewById(R.id.startPlaceRoute);
		TextView endPlace = (TextView) v
				.findViewById(R.id.endPlaceRoute);
		TextView startProvider = (TextView) v
				.findViewById(R.id.startProviderRoute);
		TextView endProvider = (TextView) v
				.findViewById(R.id.endProviderRoute);

		FavoriteRouteRequest favRequest = items.get(position);

		// The first trip point is the start and the last is the destination. Points in between are
		// not shown, so at least two points are needed to fill the row.
		if (favRequest != null && favRequest.getTripPoints().size() >= 2) {

			routeRequestCustomName.setText(favRequest.getCustomName());

			ArrayList<TripPoint> tripPoints = favRequest.getTripPoints();

			// get start and destination for the Route Request
			if (tripPoints.get(0).getPlace().getType() == Place.TypeOfPlace.Stop
					&& !ProjectConfiguration.multiProvider) {
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setVisibility(View.GONE);
			} else if (tripPoints.get(0).getPlace().getType() == Place.TypeOfPlace.Stop
					&& ProjectConfiguration.multiProvider) {
				startProvider.setVisibility(View.VISIBLE);
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setText(tripPoints.get(0).getPlace()
						.getProvider());
			} else if (tripPoints.get(0).getPlace().getType() == Place.TypeOfPlace.PointOfInterest || tripPoints.get(0).getPlace().getType() == Place.TypeOfPlace.Event) {
				startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				startProvider.setVisibility(View.GONE);
			}
			
			else if (tripPoints.get(0).getPlace().getType() == Place.TypeOfPlace.GPSCoordinates) {
				// An empty name means the GPS place has no street name yet, so getCoordX and
				// getCoordY are shown joined by a space, for example "41.15 -8.61".
				if (tripPoints.get(0).getPlace().getName().equals(""))
					startPlace.setText(tripPoints.get(0).getPlace().getCoordX() + " "+ tripPoints.get(0).getPlace().getCoordY());
				else
					startPlace.setText(RemoveTagNames(tripPoints.get(0).getPlace().getName()));
				
				startProvider.setVisibility(View.GONE);
			}

			// The destination is checked like the start. This test and the next can never both
			// match, because they differ only in multiProvider.
			if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == Place.TypeOfPlace.Stop
					&& !ProjectConfiguration.multiProvider) {
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1)
						.getPlace().getName()));
				endProvider.setVisibility(View.GONE);
			}

			if (tripPoints.get(tripPoints.size() - 1).getPlace().getType() == Place.TypeOfPlace.Stop
					&& ProjectConfiguration.multiProvider) {
				endProvider.setVisibility(View.VISIBLE);
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1)
						.getPlace().getName()));
				endProvider.setText(tripPoints.get(tripPoints.size() - 1)
						.getPlace().getProvider());
			} else if (tripPoints.get(tripPoints.size() - 1).getPlace()
					.getType() == Place.TypeOfPlace.PointOfInterest || tripPoints.get(tripPoints.size() - 1).getPlace().getType() == Place.TypeOfPlace.Event) {
				endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1)
						.getPlace().getName()));
				endProvider.setVisibility(View.GONE);
			}else if (tripPoints.get(tripPoints.size() - 1).getPlace()
					.getType() == Place.TypeOfPlace.GPSCoordinates) {
				endProvider.setVisibility(View.GONE);
				// Same fallback as the start: the coordinates are shown while the name is empty.
				if (tripPoints.get(tripPoints.size() - 1).getPlace().getName().equals(""))
					endPlace.setText(tripPoints.get(tripPoints.size() - 1).getPlace().getCoordX()+" "+
							tripPoints.get(tripPoints.size() - 1).getPlace().getCoordY());
				else
					endPlace.setText(RemoveTagNames(tripPoints.get(tripPoints.size() - 1).getPlace().getName()));
			}

		}

		return v;
	}
}
