package com.evrilia.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Custom adapter for each place Item in the list of Favorite Places
 * 
 */
public class FavPlaceListAdapter extends ArrayAdapter<FavoritePlace> {

	private ArrayList<FavoritePlace> items;
	private Context context;
	private int textViewResourceId;
	// The places whose street name was asked for, kept by identity, as Place.equals ignores the
	// coordinates.
	private Set<Place> lookedUp = Collections.newSetFromMap(new IdentityHashMap<Place, Boolean>());

	public FavPlaceListAdapter(Context context, int textViewResourceId,
			ArrayList<FavoritePlace> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
	}

	/**
	 * Drops everything up to and including the first underscore, so "X_Central" becomes "Central".
	 * A leading underscore at index 0 or no underscore leaves the text as is. Null gives "".
	 */
	public String RemoveTagNames(String source){	
		
		if (source == null)
			return "";
		
		int occ = source.indexOf("_");

		if (occ > 0)
			source = source.substring(occ + 1, source.length());

		return source;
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

		FavoritePlace place = items.get(position);
		
		// An unnamed GPS place is named by reverse geocoding off the UI thread, once per list: the
		// row shows its coordinates until the name is stored on the item and the list redrawn. A
		// failed lookup stores "", so the coordinates stay.
		if (place.getType().equals(Place.TypeOfPlace.GPSCoordinates))
		{
			if (place.getName().equals("") && lookedUp.add(place)){
				PlaceListAdapter.nameByStreet(place, this);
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

				placeName.setText(place.getCustomName());
				// Name "X_Central" and code "X_12" show as "Central [12]" under the custom name.
				placeCode.setText(RemoveTagNames(place.getName())+ " ["+RemoveTagNames(place.getCode())+"]");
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
				if (place.getName().equals(""))
				{
					placeName.setText(place.getCoordX() + " " + place.getCoordY());
				}else
				{
					placeName.setText(RemoveTagNames(place.getName()));
				}
				
				typeOfPlace.setText(context.getString(R.string.placeTypeGPS));
			} 

			// Runs after the branches above hid the provider, and shows it only for stops in
			// multi-provider mode.
			if (typeOfITPlace == Place.TypeOfPlace.Stop){
				if (ProjectConfiguration.multiProvider) {
					placeProvider.setVisibility(View.VISIBLE);
					placeProvider.setText(place.getProvider());
				}
			}
		}

		return v;
	}
}
