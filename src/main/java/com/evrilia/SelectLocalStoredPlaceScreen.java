/*
 * Shows places from PlaceController in a plain list, with no sorting or editing, and returns the
 * one tapped to the calling activity. The list is loaded once in onCreate, or taken from the
 * instance retained across a configuration change. A tap goes through returnSelectedPlace, which
 * sets RESULT_OK with the place under "place" and finishes.
 */
package com.evrilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.Place;
import com.evrilia.lists.PlaceListAdapter;

import java.util.ArrayList;

public class SelectLocalStoredPlaceScreen extends SubActivity {
	private ArrayList<Place> places;

	private PlaceListAdapter placeListArrayAdapter;
	private PlaceController placeController;

	private static final int HELP_DIALOG = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectlocalstoredplacescreen);

		final ListView placeList = (ListView) findViewById(R.id.selectLocalStoredPlaceScreenListView);
		placeController = new PlaceController(getApplicationContext());

		// Non-null only after a configuration change; the retained list is then reused without
		// querying the controller.
		final DataToStore data = (DataToStore) getLastNonConfigurationInstance();

		if (data == null) {
			places = placeController.getStoredPlaces();
			// A null or empty result still gets an adapter below, of an empty list; the toast is
			// the only signal.
			if (places == null || places.size() <= 0) {
				Toast.makeText(this, getString(R.string.noResultsFoundError),
						Toast.LENGTH_LONG).show();
				places = new ArrayList<Place>();
			}
		} else {
			places = data.places;
		}

		placeListArrayAdapter = new PlaceListAdapter(this, R.layout.placelistrow,
				places);

		placeList.setAdapter(placeListArrayAdapter);

		// set action to perform when an item is clicked
		placeList.setClickable(true);
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Object o = placeList.getItemAtPosition(i);
				// Entries that are not a Place are ignored, and the screen stays open.
				if (o instanceof Place) {
					Place place = (Place) o;
					returnSelectedPlace(place);
				}
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		final DataToStore data = new DataToStore();
		data.places = places;
		return data;
	}

	private class DataToStore {
		public ArrayList<Place> places;
	}

	/**
	 * A null place leaves the activity running with an error toast instead of returning a result.
	 */
	public void returnSelectedPlace(Place place) {
		Intent data = new Intent();

		if (place != null) {
			data.putExtra("place", place);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.aPlaceMustBeSelectedError),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Built on the first showDialog call with this id and then reused by the activity; other
		// ids go to the superclass.
		case HELP_DIALOG:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text
					.setText(getString(R.string.helpDialogTextSelectLocalStoredPlaceScreen));
			dialog.setCancelable(true);
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Its View parameter fits the signature for a handler named in a layout's onClick attribute.
	 */
	public void displayContextHelp(View v) {
		showDialog(HELP_DIALOG);
	}
}
