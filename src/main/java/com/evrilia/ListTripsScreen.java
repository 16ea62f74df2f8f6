/*
 * Shows the trips found for a request that arrives in the launching intent under "request", in a
 * list whose adapter wraps the `trips` list. On a fresh start, `onCreate` hands that same list, an
 * error holder and an `UpdateTripsCommand` to `TripController`. When the command's `execute` runs,
 * it calls `postCalculateTrip`, which reads the list's size, refreshes the adapter or shows the
 * error, and dismisses the loading dialog. After a configuration change, the retained list is
 * reused, along with any pending command and its error holder, instead of sending the request
 * again. Tapping a row opens `ViewTripDetailsScreen` with that trip.
 */
package com.evrilia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.TripController;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Trip;
import com.evrilia.lists.TripListAdapter;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.util.ArrayList;

public class ListTripsScreen extends SubActivity
{
	/**
	 * Dialog id that `displayContextHelp` passes to `showDialog` and `onCreateDialog` recognises;
	 * any other id goes to the superclass.
	 */
	private static final int HELP_DIALOG = 999;
	Command updateTripsCommand;
	TripController tripController;
	ControllerRequestError tripControllerRequestError;
	TripListAdapter tripListAdapter;
	ArrayList<Trip> trips;
	ProgressDialog loadingDialog;
	TableLayout table;
	
	
	private long initTime;
	private long endTime;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtripsscreen);
		// Start of the time `postCalculateTrip` logs; a recreated instance resets it, so after
		// rotation the log covers only the time since recreation.
		initTime = System.currentTimeMillis();
		updateTripsCommand = new UpdateTripsCommand(this);
		tripControllerRequestError = new ControllerRequestError(getApplicationContext());
		tripController = new TripController();

		final ListView tripList = (ListView)findViewById(R.id.listTripsScreenList);
				
		// Built but not shown here; `calculateTrip` and the retained-request branch replace it
		// with a shown dialog, and `onDestroy` dismisses whichever one is current, so the field
		// must never be null.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(this.getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		
		
		DataToStore dataToStore = (DataToStore)getLastNonConfigurationInstance();
		if(dataToStore == null)
		{
			trips = new ArrayList<Trip>();	
			tripListAdapter = new TripListAdapter(this, R.layout.triplistrow, trips);
			tripList.setAdapter(tripListAdapter);
			// The intent must carry extras with a "request" entry; without extras, `getExtras`
			// returns null and this line throws.
			Request requestToSendToController = (Request)getIntent().getExtras().getSerializable("request");
			calculateTrip(requestToSendToController);
		}
		else
		{
			// Reusing the retained list keeps the rows already found, so no new request is needed
			// after rotation.
			trips = dataToStore.trips;
			tripListAdapter = new TripListAdapter(this, R.layout.triplistrow, trips);
			tripList.setAdapter(tripListAdapter);
			// A request still running reports to this instance, with the error it fills.
			if(dataToStore.updateTripsCommand != null)
			{
				tripControllerRequestError = dataToStore.tripControllerRequestError;
				updateTripsCommand = dataToStore.updateTripsCommand.setActivity(this);
				// The previous instance dismissed its dialog in `onDestroy`, so a new one is shown
				// for the pending request; `postCalculateTrip` dismisses it.
				loadingDialog = ProgressDialog.show(ListTripsScreen.this, "", this.getString(R.string.loading), true);
			}
		}

		tripList.setClickable(true);
		tripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final Object o = tripList.getItemAtPosition(position);
				// Only `Trip` items open the details screen; any other item is ignored.
				if(o instanceof Trip)
				{
					ListTripsScreen.this.displayViewTripScreen((Trip)o);
				}
			}
		});

		
	}

	
	/**
	 * Hands the current list, and a request still running (its dialog showing), to the next
	 * instance so a rotation does not repeat the request.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		DataToStore dataToStore = new DataToStore();
		dataToStore.trips = trips;
		dataToStore.updateTripsCommand = loadingDialog.isShowing() ? (UpdateTripsCommand)updateTripsCommand : null;
		dataToStore.tripControllerRequestError = tripControllerRequestError;
		return dataToStore;
	}
	/**
	 * Plain holder passed from `onRetainNonConfigurationInstance` to the next `onCreate` via
	 * `getLastNonConfigurationInstance`.
	 */
	private class DataToStore
	{
		public ArrayList<Trip> trips;
		public UpdateTripsCommand updateTripsCommand;
		public ControllerRequestError tripControllerRequestError;
	}
	
	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps a showing dialog from outliving its window when the activity is
		// destroyed, for example on rotation.
		loadingDialog.dismiss();
		super.onDestroy();
	}
	
	
	private void calculateTrip(Request requestToSendToController)
	{
		loadingDialog = ProgressDialog.show(ListTripsScreen.this, "", 
                this.getString(R.string.loading), true);
		// The list, error holder and command passed here are the same objects `postCalculateTrip`
		// later reads through the fields.
		tripController.calculateTrip(requestToSendToController, trips, tripControllerRequestError, updateTripsCommand, getApplicationContext());
	}
	
	public void postCalculateTrip()
	{
		if(!tripControllerRequestError.hasError())
		{
			TextView tripsFoundTextView = (TextView)findViewById(R.id.numberOfTripsFound);
			// For example, 0 trips shows the not-found text, 1 shows "1 " plus `tripFound`, and 3
			// shows "3 " plus `tripsFound`.
			if(trips.size() == 0)	{tripsFoundTextView.setText(R.string.tripNotFound);}
			else if(trips.size() == 1)	{tripsFoundTextView.setText("1 " + this.getString(R.string.tripFound));}
			else 					{tripsFoundTextView.setText(Integer.toString(trips.size()) + " " + this.getString(R.string.tripsFound));}
			// Needed because the list was changed outside the adapter, which holds the same list
			// object.
			tripListAdapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}
		else
		{
			loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), tripControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
			// Only a missing internet connection closes the screen; other errors leave it open
			// after the toast.
			if(tripControllerRequestError.getError().equals(ControllerRequestError.TypeOfError.InternetConnectionNotFound))
			{
				finish();
			}
		}
		
		// Logged on both the success and the error path.
		endTime = System.currentTimeMillis();
		Log.i("ListTripsScreen", "Time: " + (endTime-initTime));

	}
	
	
	/**
	 * Connects request completion to the activity: `execute` calls `postCalculateTrip` on
	 * whichever instance `activity` currently points to.
	 */
	public class UpdateTripsCommand extends PostControllerRequestCommand<ListTripsScreen>
	{
		public UpdateTripsCommand(ListTripsScreen activity) 
		{
			super(activity);
		}

		@Override
		public void execute()
		{
			activity.postCalculateTrip();
		}	
	}

	private void displayViewTripScreen(Trip trip)
	{
		Intent intent = new Intent(ListTripsScreen.this, ViewTripDetailsScreen.class);
		Bundle bundle = new Bundle();
		// Key "trip" is the one the details screen must read.
		bundle.putSerializable("trip", trip);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		if(id == HELP_DIALOG) 
		{
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(this.getString(R.string.helpDialogTitle));
			TextView textLabel = (TextView) dialog.findViewById(R.id.text);
			textLabel.setText(this.getString(R.string.helpDialogTextListTripsScreen));
			dialog.setCancelable(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	/**
	 * The single `View` parameter matches the signature Android requires for a click handler named
	 * in a layout.
	 */
	public void displayContextHelp(final View v) 
	{
		showDialog(HELP_DIALOG);
	}	
}
