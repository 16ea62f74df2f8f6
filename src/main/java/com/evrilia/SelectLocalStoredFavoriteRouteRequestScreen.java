/*
 * Lists saved favorite route requests from FavoriteRouteRequestController, with a sort toggle kept
 * in the "com.moveme" shared preferences. A tap opens RouteFinderScreen with the chosen request. A
 * long tap offers rename or remove, and both write through a controller and then rebuild the list.
 * updateList is the single refresh path: the sort button, both menu actions and onResume all call
 * it with the current sortBy. Because onResume follows onCreate, the list on screen always comes
 * from that reload, which also picks up changes made while RouteFinderScreen or another screen was
 * in front.
 */
package com.evrilia;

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

import com.evrilia.controller.FavoriteRouteRequestController;
import com.evrilia.datatype.FavoriteRouteRequest;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.lists.FavRouteRequestListAdapter;

import java.util.ArrayList;

public class SelectLocalStoredFavoriteRouteRequestScreen extends SubActivity {

	private FavoriteRouteRequestController routeRequestController;
	private ArrayList<FavoriteRouteRequest> routeRequests;
	/**
	 * Sort flag for getStoredRouteRequests, loaded from "favsRouteRequestsOrderByCustomName" and
	 * defaulting to false.
	 */
	private boolean sortBy;

	private FavRouteRequestListAdapter routeRequestListArrayAdapter;

	/**
	 * Kept as a field, not a local, so that onResume can pass it to updateList.
	 */
	private ListView routeRequestList;

	/**
	 * displayContextHelp and onCreateDialog must agree on this id.
	 */
	private static final int HELP_DIALOG = 999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectlocalstoredfavoriterouterequestscreen);

		routeRequestList = (ListView) findViewById(R.id.selectLocalStoredFavoriteRouteRequestScreenListView);
		routeRequestController = new FavoriteRouteRequestController(
				getApplicationContext());

		SharedPreferences sp;
		sp = getSharedPreferences("com.moveme", MODE_PRIVATE);
		sortBy = sp.getBoolean("favsRouteRequestsOrderByCustomName", false);

		final ImageButton sortByButton = (ImageButton) findViewById(R.id.sortByButton);
		// When the flag is true, the button keeps the image set by the layout.
		if (sortBy == false)
			sortByButton.setImageResource(R.drawable.ic_menu_recent_history);

		sortByButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp;
				sp = getSharedPreferences("com.moveme", MODE_PRIVATE);
				// The stored value is read fresh, negated, committed and copied into sortBy, so
				// the refresh below already uses the new order.
				boolean savedSortBy = sp.getBoolean(
						"favsRouteRequestsOrderByCustomName", false);
				sp
				.edit()
				.putBoolean("favsRouteRequestsOrderByCustomName",
						!savedSortBy).commit();
				sortBy = !savedSortBy;

				// Example: stored true becomes false, shown with the recent-history icon; stored
				// false becomes true, shown with the alphabetical icon.
				if (savedSortBy)
					sortByButton
					.setImageResource(R.drawable.ic_menu_recent_history);
				else
					sortByButton
					.setImageResource(R.drawable.ic_menu_sort_alphabetically);

				updateList(routeRequestList, routeRequestController);
			}
		});

		// Set only when the activity is recreated after a configuration change. onResume reloads
		// from the controller soon after anyway.
		final DataToStore data = (DataToStore) getLastNonConfigurationInstance();

		if (data == null) {
			routeRequests = routeRequestController
			.getStoredRouteRequests(sortBy);
			// A null or empty result still gets an adapter below, of an empty list; the toast is
			// the only signal.
			if (routeRequests == null || routeRequests.size() <= 0) {
				Toast.makeText(this, getString(R.string.noResultsFoundError),
						Toast.LENGTH_LONG).show();
				routeRequests = new ArrayList<FavoriteRouteRequest>();
			}
		} else {
			routeRequests = data.routeRequests;
		}

		routeRequestListArrayAdapter = new FavRouteRequestListAdapter(this,
				R.layout.favoriterouterequestlistrow, routeRequests);

		routeRequestList.setAdapter(routeRequestListArrayAdapter);

		// set action to perform when an item is clicked
		routeRequestList.setClickable(true);

		routeRequestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				Object o = routeRequestList.getItemAtPosition(position);
				// The item must be a RouteRequest; anything else is ignored and no screen opens.
				if (o instanceof RouteRequest) {
					RouteRequest routeRequest = (RouteRequest) o;
					displayRouteFinderScreen(routeRequest);
				}
			}

		});

		routeRequestList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v,
					int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SelectLocalStoredFavoriteRouteRequestScreen.this);
				builder.setTitle(getResources().getString(
						R.string.favoriteActions));

				final CharSequence[] items = {
						getResources()
						.getString(R.string.favoriteActionRename),
						getResources()
						.getString(R.string.favoriteActionRemove) };

				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The position comes from the long click and is resolved again when an
						// action is chosen. Index 0 renames and 1 removes, following the items
						// array.
						Object o = routeRequestList
						.getItemAtPosition(position);
						if (o instanceof FavoriteRouteRequest) {
							switch (item) {
							case 0:
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
										SelectLocalStoredFavoriteRouteRequestScreen.this);

								alert
								.setTitle(getResources()
										.getString(
												R.string.favoriteActionRename));

								alert
								.setMessage(getResources().getString(
										R.string.chooseFavoriteName));

								// Set an EditText view to get user
								// input
								final EditText input = new EditText(
										SelectLocalStoredFavoriteRouteRequestScreen.this);
								// The current custom name is shown only as a hint; the field
								// itself starts empty.
								input
								.setHint(((FavoriteRouteRequest) o)
										.getCustomName());
								alert.setView(input);

								alert
								.setPositiveButton(
										getResources().getString(
										R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String inputValue = input
												.getText()
												.toString();
												// A copy carries the new name while the original o
												// still identifies the stored entry to remove. The
												// copy is then stored in its place.
												FavoriteRouteRequest routeRequest = new FavoriteRouteRequest(
														(FavoriteRouteRequest) o);
												// Confirming with an empty field does nothing: no
												// remove, no store and no refresh.
												if (!inputValue
														.equals("")) {
													routeRequest
													.setCustomName(inputValue);
													FavoriteRouteRequestController favoriteRouteRequestController = new FavoriteRouteRequestController(
															getApplicationContext());
													favoriteRouteRequestController
													.removeRouteRequestInLocalDB((FavoriteRouteRequest) o);
													favoriteRouteRequestController
													.storeRouteRequestInLocalDB(routeRequest);
													updateList(
															routeRequestList,
															favoriteRouteRequestController);
												}
											}
										});

								alert.show();

								break;
							case 1:
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
										SelectLocalStoredFavoriteRouteRequestScreen.this);
								builder
								.setTitle(getResources().getString(
										R.string.favoriteActionRemove));
								builder
								.setMessage(getResources().getString(
										R.string.favoriteActionRemoveConfirmation));
								// Removal needs a confirmation; only the yes handler deletes and
								// refreshes, while no cancels the dialog.
								builder
								.setPositiveButton(
										getResources().getString(
										R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												FavoriteRouteRequestController favoriteRequestController = new FavoriteRouteRequestController(
														getApplicationContext());
												favoriteRequestController
												.removeRouteRequestInLocalDB((FavoriteRouteRequest) o);
												updateList(
														routeRequestList,
														favoriteRequestController);
											}
										})
										.setNegativeButton(
												getResources().getString(
												R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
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

	private void updateList(ListView listView,
			FavoriteRouteRequestController controller) {

		// Queries with the current sortBy and replaces the field. A null result becomes an empty
		// list without the toast that onCreate shows.
		routeRequests = controller
		.getStoredRouteRequests(sortBy);
		if (routeRequests == null)
			routeRequests = new ArrayList<FavoriteRouteRequest>();
		// A new adapter is made over the new list and set on the given view, rather than the old
		// adapter being changed.
		routeRequestListArrayAdapter = new FavRouteRequestListAdapter(this,
				R.layout.favoriterouterequestlistrow, routeRequests);

		listView.setAdapter(routeRequestListArrayAdapter);
		routeRequestListArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground as well as right after onCreate, so the list
		// matches the controller's current data.
		updateList(routeRequestList, routeRequestController);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		final DataToStore data = new DataToStore();
		// The list saved here is whatever updateList last loaded.
		data.routeRequests = routeRequests;

		return data;
	}

	private class DataToStore {
		public ArrayList<FavoriteRouteRequest> routeRequests;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Through showDialog, the activity creates this dialog once and reuses it for later
		// requests; other ids fall through to the superclass.
		case HELP_DIALOG:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text
			.setText(getString(R.string.helpDialogTextSelectLocalStoredFavoriteRouteRequestScreen));
			dialog.setCancelable(true);
			return dialog;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Matches the signature used for handlers named in a layout's onClick attribute.
	 */
	public void displayContextHelp(View v) {
		showDialog(HELP_DIALOG);
	}

	public void displayRouteFinderScreen(RouteRequest routeRequest) {
		Intent intent = new Intent(getApplicationContext(),
				RouteFinderScreen.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("routeRequest", routeRequest);
		// RouteFinderScreen reads the request under "routeRequest" along with this "type" value;
		// the request must be Serializable to go into the bundle.
		bundle.putInt("type", 2);

		intent.putExtras(bundle);
		startActivity(intent);
	}
}
