/*
 * Lists the user's favorite places from FavPlaceController and lets the user pick one, rename it
 * or remove it. The sort flag is kept in the "com.moveme" shared preferences. onCreate reads it,
 * the sort button flips it, and every reload passes it on. A tap returns the place to the caller
 * as the "place" extra with RESULT_OK. A long tap opens a rename/remove menu whose actions write
 * through a controller and then call updateList to rebuild the adapter. The current list is kept
 * across configuration changes through onRetainNonConfigurationInstance, so the controller is not
 * queried again.
 */
package com.evrilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.FavPlaceController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.lists.FavPlaceListAdapter;

import java.util.ArrayList;

public class SelectLocalStoredFavoritePlaceScreen extends SubActivity {
	private ArrayList<FavoritePlace> favPlaces;
	/**
	 * Passed to getStoredPlaces on every load; it mirrors the stored "favsPlacesOrderByCustomName"
	 * preference, which defaults to false when the key is absent.
	 */
	private boolean sortBy;

	private FavPlaceListAdapter placeListArrayAdapter;
	private FavPlaceController favPlaceController;

	/**
	 * displayContextHelp and onCreateDialog must use the same id for the help dialog to appear.
	 */
	private static final int HELP_DIALOG = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectlocalstoredfavoriteplacescreen);

		SharedPreferences sp;
		sp = getSharedPreferences("com.moveme", MODE_PRIVATE);
		sortBy = sp.getBoolean("favsPlacesOrderByCustomName", false);

		final ListView placeList = (ListView) findViewById(R.id.selectLocalStoredPlaceScreenListView);
		final ImageButton sortByButton = (ImageButton) findViewById(R.id.sortByButton);
		// Only the false case sets an icon here; when the flag is true, the button keeps the image
		// the layout gives it.
		if(sortBy==false)
			sortByButton.setImageResource(R.drawable.ic_menu_recent_history);
		
		sortByButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp;
				sp = getSharedPreferences("com.moveme", MODE_PRIVATE);
				// Reads the stored value rather than the field, writes its negation with a
				// synchronous commit and copies that into sortBy. Preference and field therefore
				// agree before updateList queries in the new order.
				boolean savedSortBy = sp
						.getBoolean("favsPlacesOrderByCustomName", false);
				sp.edit().putBoolean("favsPlacesOrderByCustomName", !savedSortBy).commit();
				sortBy = !savedSortBy;
				
				// The icon follows the new value. Example: true before the click means false now,
				// which gets the recent-history icon.
				if(savedSortBy)
					sortByButton.setImageResource(R.drawable.ic_menu_recent_history);
				else
					sortByButton.setImageResource(R.drawable.ic_menu_sort_alphabetically);
				updateList(placeList, favPlaceController);
			}

		});
		

		favPlaceController = new FavPlaceController(getApplicationContext());

		// Non-null only when the activity is recreated after a configuration change; the retained
		// list is then reused as it was.
		final DataToStore data = (DataToStore) getLastNonConfigurationInstance();

		if (data == null) {
			favPlaces = favPlaceController.getStoredPlaces(sortBy);
			// A null or empty result still gets an adapter below, of an empty list; the toast is
			// the only signal.
			if (favPlaces == null || favPlaces.size() <= 0) {
				Toast.makeText(this, getString(R.string.noResultsFoundError),
						Toast.LENGTH_LONG).show();
				favPlaces = new ArrayList<FavoritePlace>();
			}
		} else {
			favPlaces = data.favPlaces;
		}

		placeListArrayAdapter = new FavPlaceListAdapter(this, R.layout.placelistrow,
				favPlaces);

		placeList.setAdapter(placeListArrayAdapter);

		// set action to perform when an item is clicked
		placeList.setClickable(true);
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Object o = placeList.getItemAtPosition(i);
				if (o instanceof FavoritePlace) {
					FavPlaceController placeController = new FavPlaceController(
							getApplicationContext());
					FavoritePlace place = (FavoritePlace) o;
					// The picked place is written to the local DB through a fresh controller
					// before being returned; returnSelectedPlace then finishes the activity.
					placeController.storePlaceInLocalDB(place);
					returnSelectedPlace(place);
				}
			}
		});
		
	placeList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){

		public boolean onItemLongClick(AdapterView<?> a, View v, int position,
				long id) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SelectLocalStoredFavoritePlaceScreen.this);
			builder
					.setTitle(getResources().getString(R.string.favoriteActions));
			
			final CharSequence[] items = {
					getResources().getString(R.string.favoriteActionRename),
					getResources().getString(R.string.favoriteActionRemove) };

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The position captured at long-click time is looked up again when the user
					// chooses an action. Index 0 is rename and 1 is remove, matching the order of
					// items.
					Object o = placeList.getItemAtPosition(position);
					if (o instanceof FavoritePlace) {
						switch (item) {
						case 0:
							android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
									SelectLocalStoredFavoritePlaceScreen.this);

							alert
									.setTitle(getResources()
											.getString(
													R.string.favoriteActionRename));

							alert
									.setMessage(
											getResources().getString(R.string.chooseFavoriteName));

							// Set an EditText view to get user input
							final EditText input = new EditText(
									SelectLocalStoredFavoritePlaceScreen.this);
							input.setHint(((FavoritePlace) o).getCustomName());
							alert.setView(input);

							alert.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											String inputValue = input.getText().toString();
											// Works on a copy so that the unchanged o can still
											// identify the entry to delete. The renamed copy is
											// then stored in its place.
											FavoritePlace place = new FavoritePlace(
													(FavoritePlace) o);
											// Blank input changes nothing: there is no DB write
											// and no refresh, so the old name stays.
											if (!inputValue.equals("")) {
												place
														.setCustomName(inputValue);
												FavPlaceController placeController = new FavPlaceController(
														getApplicationContext());
												placeController.removePlaceInLocalDB((FavoritePlace) o);
												placeController.storePlaceInLocalDB(place);
												updateList(placeList, placeController);
											}
										}
									});
							
							alert.show();
							
							break;
						case 1:
							// Only the yes button touches the DB; no just closes the dialog.
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SelectLocalStoredFavoritePlaceScreen.this);
							builder.setTitle(getResources().getString(R.string.favoriteActionRemove));
							builder.setMessage(getResources().getString(R.string.favoriteActionRemoveConfirmation));
							builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									FavPlaceController placeController = new FavPlaceController(
											getApplicationContext());
									placeController.removePlaceInLocalDB((FavoritePlace) o);
									updateList(placeList, placeController);
								}
							})
							.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
							builder.show();
							break;

						}
					}
				}
			});
			builder.show();

			return true;
		}
	});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		final DataToStore data = new DataToStore();
		// Hands over the field as it stands, including any list rebuilt by updateList.
		data.favPlaces = favPlaces;
		return data;
	}

	private class DataToStore {
		public ArrayList<FavoritePlace> favPlaces;
	}
	
	private void updateList(ListView placeList, FavPlaceController placeController){
		// Reloads with the current sortBy and replaces the field, so later retains keep the fresh
		// list. A null result becomes an empty list, with no toast, unlike onCreate.
		favPlaces = placeController
		.getStoredPlaces(sortBy);
		if (favPlaces == null)
			favPlaces = new ArrayList<FavoritePlace>();
		placeListArrayAdapter = new FavPlaceListAdapter(
				this, R.layout.placelistrow,
				favPlaces);

		placeList.setAdapter(placeListArrayAdapter);
		placeListArrayAdapter.notifyDataSetChanged();
	}

	public void returnSelectedPlace(FavoritePlace place) {
		Intent data = new Intent();

		// With a null place, the screen stays open with an error toast.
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
		// Through showDialog, the activity builds this dialog on the first request and reuses it
		// after that. Other ids go to the superclass.
		case HELP_DIALOG:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text
					.setText(getString(R.string.helpDialogTextSelectLocalStoredFavoritePlaceScreen));
			dialog.setCancelable(true);
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * The View parameter fits the signature Android needs for a handler named in a layout's
	 * onClick attribute.
	 */
	public void displayContextHelp(View v) {
		showDialog(HELP_DIALOG);
	}
}
