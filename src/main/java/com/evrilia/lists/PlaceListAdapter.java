package com.evrilia.lists;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Place;
import com.evrilia.googlemaps.GoogleMapsAPIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Custom adapter for each place Item in the list of places found
 * 
 */
public class PlaceListAdapter extends ArrayAdapter<Place> {

	private ArrayList<Place> items;
	private Context context;
	private int textViewResourceId;
	// The places whose street name was asked for, kept by identity, as Place.equals ignores the
	// coordinates.
	private Set<Place> lookedUp = Collections.newSetFromMap(new IdentityHashMap<Place, Boolean>());

	public PlaceListAdapter(Context context, int textViewResourceId,
			ArrayList<Place> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
	}

	/**
	 * Drops everything up to and including the first underscore, so "X_12" becomes "12". A leading
	 * underscore or no underscore leaves the text as is. Null gives "".
	 */
	public String RemoveTagNames(String source) {

		if (source == null)
			return "";

		int occ = source.indexOf("_");

		if (occ > 0)
			source = source.substring(occ + 1, source.length());

		return source;
	}

	/**
	 * Names an unnamed GPS place by reverse geocoding off the UI thread, then redraws the list. The
	 * task runs on the pool, as getStreetName waits on a task of the serial executor.
	 */
	static void nameByStreet(final Place place, final ArrayAdapter<?> list) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return GoogleMapsAPIManager.getStreetName(place.getCoordX(), place.getCoordY()).getStreetName();
			}

			@Override
			protected void onPostExecute(String streetName) {
				place.setName(streetName);
				list.notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflate only when there is no recycled row view to reuse.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(textViewResourceId, null);
		}

		Place place = items.get(position);
		// An unnamed GPS place is named by reverse geocoding off the UI thread, once per list: the
		// row shows its coordinates until the name is stored on the item and the list redrawn. A
		// failed lookup stores "", so the coordinates stay.
		if (place.getType().equals(Place.TypeOfPlace.GPSCoordinates))
		{
			if (place.getName().equals("") && lookedUp.add(place)){
				nameByStreet(place, this);
			}
		}
		
		if (place != null) {

			// Get the references to the TextViews
			TextView placeName = (TextView) v.findViewById(R.id.placeName);
			TextView placeCode = (TextView) v.findViewById(R.id.placeCode);
			TextView placeProvider = (TextView) v
					.findViewById(R.id.providerName);
			TextView typeOfPlace = (TextView) v.findViewById(R.id.typeOfPlace);

			Place.TypeOfPlace typeOfITPlace = place.getType();

			if (typeOfITPlace == Place.TypeOfPlace.Stop) {
				placeCode.setVisibility(View.VISIBLE);
				placeProvider.setVisibility(View.GONE);
				typeOfPlace.setVisibility(View.GONE);

				// The stop name is the title here and the code stands alone, unlike the favorites
				// list.
				placeName.setText(RemoveTagNames(place.getName()));
				placeCode.setText(RemoveTagNames(place.getCode()));
			} else if (typeOfITPlace == Place.TypeOfPlace.PointOfInterest) {
				placeCode.setVisibility(View.GONE);
				placeProvider.setVisibility(View.GONE);
				typeOfPlace.setVisibility(View.VISIBLE);

				placeName.setText(RemoveTagNames(place.getName()));
				typeOfPlace.setText(context
						.getString(R.string.placeTypePointOfInterest));
			} else if (typeOfITPlace == Place.TypeOfPlace.GPSCoordinates) {
				placeCode.setVisibility(View.GONE);
				placeProvider.setVisibility(View.GONE);
				typeOfPlace.setVisibility(View.VISIBLE);

				// With no name, the raw coordinates are shown as "coordX coordY".
				if (place.getName().equals("")) {
					placeName.setText(place.getCoordX() + " "
							+ place.getCoordY());
				} else {
					placeName.setText(RemoveTagNames(place.getName()));
				}

				typeOfPlace.setText(context.getString(R.string.placeTypeGPS));
			} else if (typeOfITPlace == Place.TypeOfPlace.Event) {

				placeCode.setVisibility(View.GONE);
				placeProvider.setVisibility(View.GONE);
				typeOfPlace.setVisibility(View.VISIBLE);
				placeName.setText(RemoveTagNames(place.getName()));
				typeOfPlace.setText(context.getString(R.string.placeTypeEvent));

			}

			// Runs after the branches above hid the provider, and shows it only for stops in
			// multi-provider mode.
			if (typeOfITPlace == Place.TypeOfPlace.Stop) {
				if (ProjectConfiguration.multiProvider) {
					placeProvider.setVisibility(View.VISIBLE);
					placeProvider.setText(place.getProvider());
				}
			}
		}

		return v;
	}
}
