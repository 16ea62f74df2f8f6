package com.evrilia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrilia.datatype.Place;
import com.evrilia.lists.PlaceListAdapter;
import com.evrilia.location.GPSTracker;

import java.util.ArrayList;

/**
 * Class which shows a list with all the defined places
 */
public class NearPlacesScreenSecondTab extends SubActivity{

	/**
	 * Contains all the places to show
	 */
	private ArrayList<Place> nearPlaces;
	
	/**
	 * Define what to do when activity is created
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nearstopsscreensecondtab);

		//Check if the activity was dealing a configuration change
		DataToStore dataToStore=(DataToStore)getLastNonConfigurationInstance();

		// On first creation the list comes from the "nearPlaces" extra. After a rotation the
		// retained list is used.
		if(dataToStore == null)
		{
			Bundle bundle = this.getIntent().getExtras();
			//Get the places parsed to the activity by the previous activities using the intent
			nearPlaces = (ArrayList<Place>) bundle.getSerializable("nearPlaces");
		}
		else
		{
			//Data retained across the configuration change
			nearPlaces = dataToStore.nearPlaces;
		}

		ListView nearStopsScreenSecondTabStopList = (ListView) findViewById(R.id.nearStopsScreenSecondTabStopList);
		// The adapter is given the same list object that is retained across rotation.
		PlaceListAdapter adapter = new PlaceListAdapter(this,
				R.layout.placelistrow, nearPlaces);
		nearStopsScreenSecondTabStopList.setAdapter(adapter);

		// Listen for Clicks on the places list
		nearStopsScreenSecondTabStopList.setClickable(true);
		// A final copy is needed so the anonymous listener below can refer to the list.
		final ListView list = nearStopsScreenSecondTabStopList;

		nearStopsScreenSecondTabStopList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Object object = list.getItemAtPosition(position);
				// Rows that do not hold a Place are ignored.
				if (object instanceof Place) {
					Place place = (Place) object;
					displayPlaceDetails(place);
				}
			}
		});
	}

	//Lifecycle: when rotation occurs
	/**
	 * What to do when configuration changes
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore dataToStore=new DataToStore();
		dataToStore.nearPlaces = nearPlaces;
		return(dataToStore);
	}

	/**
	 * Display place details 
	 */
	private void displayPlaceDetails(Place place){
		// Tapping a point of interest opens the route finder from the user's position to it. Any
		// other place opens its details screen.
		if(place.getType().equals(Place.TypeOfPlace.PointOfInterest))
		{//it's a poi
			// Reading the device's location keeps it in MyGPSPosition
			GPSTracker gpsTracker = new GPSTracker(this);
			gpsTracker.getLocation();
			gpsTracker.stopUsingGPS();
			// Uses the shared last known location, not the map's.
			NearPlacesScreen.displayRouteFinderScreen(this, MyGPSPosition.myLastKnowLocation, place);
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(),PlaceDetailsScreen.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("place", place);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Needed data when activity is re-created
	 */
	private class DataToStore{
		/**
		 * Holds the same list object as the activity field.
		 */
		public ArrayList<Place> nearPlaces; 
	}
}
