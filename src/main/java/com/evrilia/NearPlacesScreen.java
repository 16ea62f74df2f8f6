package com.evrilia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.datatype.TripPoint;
import com.evrilia.googlemaps.GoogleMapsAPIManager;
import com.evrilia.googlemaps.datatypes.SimpleGeoPoint;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Tab screen that requests the places near myPlace, then builds a map tab and a list tab from the
 * result. Only the first creation sends the request; after a rotation the retained list is shown
 * again, or the request still loading ends in the recreated activity.
 */
public class NearPlacesScreen extends SubTabActivity{
	
	/**
	 * Constants used to launch different Help Dialogs
	 */	
	private static final int HELP_DIALOG = 999;
	
	/**
	 * Contains the places to show in the List and the Map. Use for persistence when application is rotated
	 */
	private ArrayList<Place> nearPlaces;
	
	/**
	 * Contains the place over which get all near places is used
	 */
	private Place myPlace;
	
	/**
	 * Contains the max distance from place to user defined
	 */
	private int radius;
	
	/**
	 *	Used to know whether loaded places are stops (1) or POIs
	 */
	private int type;
	
	/**
	 * Tab bar used to separate the list of places from the map
	 */
	private TabHost tab;
	
	/**
	 * Loading dialog
	 */
	private ProgressDialog loadingDialog;
	
	/**
	 * Whether the near places request is still loading. Use for persistence when application is rotated
	 */
	private boolean loading;
	
	/**
	 * Controller used to make requests
	 */
	private PlaceController placeController;
	
	/**
	 * Command used to update list	
	 */
	private Command updatePlacesCommand;
	
	/**
	 * Error message directly related with request
	 */
	private ControllerRequestError placeControllerRequestError;
	
	/** 
	 * Lifecycle - called on creation and as a result of rotation
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nearstopsscreen);
		
		placeController = new PlaceController(getApplicationContext());
		
		// The controller runs this command when the request finishes, which calls back into
		// postGetAllNearPlaces on this activity, or on the one recreated after a rotation.
		updatePlacesCommand = new UpdatePlacesCommand(this);
		
		placeControllerRequestError = new ControllerRequestError(getApplicationContext());
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		
		// Non-null only when the activity is recreated after a configuration change. It holds what
		// onRetainNonConfigurationInstance returned.
		DataToStore dataToStore=(DataToStore)getLastNonConfigurationInstance();
		
		if(dataToStore == null) //first time called
		{
			Bundle bundle = this.getIntent().getExtras();
			// The launching intent must carry extras named "place", "radius" and "type".
			myPlace = (Place)bundle.getSerializable("place");
			radius = bundle.getInt("radius");
			type = bundle.getInt("type");
			
			// The request is handed this list, and both tabs are later built from whatever it
			// holds.
			nearPlaces = new ArrayList<Place>();
			
			// Any type other than 1 loads points of interest.
			if (type == 1)
				loadNearStops();
			else
				loadNearPois();
		}
		else
		{
			type = dataToStore.type;
			myPlace = dataToStore.myPlace;
			radius = dataToStore.radius;
			nearPlaces = dataToStore.nearPlaces;
			loading = dataToStore.loading;
			
			// No new request after rotation: a request still loading ends in this activity, with
			// the retained command and error; else the tabs are rebuilt straight from the retained
			// places.
			if (loading)
			{
				placeControllerRequestError = dataToStore.placeControllerRequestError;
				updatePlacesCommand = dataToStore.updatePlacesCommand;
				dataToStore.updatePlacesCommand.setActivity(this);
				loadingDialog.show();
			}
			else
				postGetAllNearPlaces();
		}
	}    
	
	/** 
	 * Lifecycle - the loading dialog goes with the activity, so that a rotation leaks no window
	 */
	@Override
	protected void onDestroy() {
		loadingDialog.dismiss();
		super.onDestroy();
	}
	
	/** 
	 * Lifecycle - called when rotation is done
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore dataToStore=new DataToStore();
		
		dataToStore.myPlace = myPlace;
		dataToStore.nearPlaces = nearPlaces;
		dataToStore.radius = radius;
		dataToStore.type = type;
		dataToStore.loading = loading;
		dataToStore.placeControllerRequestError = placeControllerRequestError;
		dataToStore.updatePlacesCommand = (UpdatePlacesCommand)updatePlacesCommand;
		
		return(dataToStore);
	}

	/**
	 * Get near stops of place defined by user
	 */
	private void loadNearStops() {
		// Dismissed in postGetAllNearPlaces on both the success and the error path.
		loadingDialog.show();
		loading = true;
		placeController.getAllNearStops((float)myPlace.getCoordX(), (float)myPlace.getCoordY(), radius, nearPlaces, placeControllerRequestError, updatePlacesCommand, getApplicationContext());		
	}
	
	/**
	 * Get near points of interest of place defined by user
	 */
	private void loadNearPois() {
		loadingDialog.show();
		loading = true;
		placeController.getAllNearPOIs((float)myPlace.getCoordX(), (float)myPlace.getCoordY(), radius, nearPlaces, placeControllerRequestError, updatePlacesCommand, getApplicationContext());
	}
	
	/**
	 * What to do after getting same near places 
	 */
	public void postGetAllNearPlaces() {
		loading = false;
		if (!placeControllerRequestError.hasError())
		{
			Intent intent = new Intent();
		  	intent.putExtra("nearPlaces", nearPlaces);
		  	intent.putExtra("myPlace", myPlace);
		  	
			intent.setClass(this, NearPlacesScreenSecondTab.class);
			TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
			TabHost.TabSpec spec=tabHost.newTabSpec("tid1");
			
			spec.setIndicator(getString(R.string.list)).setContent(intent);
		  	
			// Adding the map first makes it tab 0, the tab selected when the host opens.
			TabHost.TabSpec mapSpec=tabHost.newTabSpec("tid2");
			mapSpec.setIndicator(getString(R.string.map));
			
			Intent mapIntent = new Intent(getApplicationContext(), NearPlacesScreenFirstTab.class);
			mapIntent.putExtra("nearPlaces", nearPlaces);
			mapIntent.putExtra("myPlace", myPlace);
			mapSpec.setContent(mapIntent);
			
			// The map tab comes first, then the list
			tabHost.addTab(mapSpec);
			tabHost.addTab(spec);

			tab = tabHost;
			// The colours are reapplied on every tab change because only the current tab gets the
			// highlight colour.
			setTabColor(tabHost);
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {		
				@Override
				public void onTabChanged(String tabId) {
					setTabColor(tab);		
				}
			});
		  	
			loadingDialog.dismiss();			
		}
		else
		{
			loadingDialog.dismiss();
	  		Toast.makeText(getApplicationContext(), placeControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
	  		
	  		// Any other error only shows the toast and leaves the screen open with no tabs.
	  		if (placeControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound)
				finish(); // If there is no internet connection the user shouldn't continue
		}  	
	}
	
	/**
	 * Change the color (highlight) and height of the tab bar
	 */
	public void setTabColor(TabHost tabHost) {
		String actionBarHeight = getResources().getString(R.dimen.actionBarHeight);
		// Drops the last five characters of the dimension string and parses the rest as a whole
		// number. Anything that is not an integer after trimming throws NumberFormatException.
		int actionBarHeightValue = Integer.parseInt(actionBarHeight.substring(0, actionBarHeight.length() - 5));
		// Converts dp to pixels, rounding to nearest: 48 at density 1.5 gives 72.5, which is cast
		// to 72.
		int actionBarHeightValueInPixels = (int)(actionBarHeightValue * (getResources().getDisplayMetrics().density) + 0.5f);
		
		if(tabHost != null) 
		{
			for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
			{
			    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tab));
			    TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			    tv.setTextColor(getResources().getColor(R.color.backgroundColor));
			    tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = actionBarHeightValueInPixels;
			}
			// Runs after the loop so the current tab's highlight overrides the base colour set
			// above.
			tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.tabHighlighted));
		}
	}
	
	/** 
	 * Load dialogs
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{
		case HELP_DIALOG:
			Dialog helpDialog = new Dialog(this);
			helpDialog.setContentView(R.layout.helpdialogscreen);
			helpDialog.setTitle(getString(R.string.helpDialogTitle));
			
			TextView helpText = (TextView) helpDialog.findViewById(R.id.text);
			if (type == 1)
				helpText.setText(getString(R.string.helpDialogTextNearStopsScreenStops));
			else
				helpText.setText(getString(R.string.helpDialogTextNearStopsScreenPOIs));
			helpDialog.setCancelable(true);
			
			return helpDialog;
		}
		return super.onCreateDialog(id);  
	}

	/**
	 * Display help dialog when user click on help button
	 * @param view 
	 */
	public void displayContextHelp(View view)
	{
		showDialog(HELP_DIALOG);
	}
	
	/**
	 * Display route search screen, from a position to a point of interest tapped on either tab.
	 * getStreetName waits for the Google Maps Server, so the source point is made off the UI
	 * thread; on the thread pool, as getStreetName's own task takes the serial executor. With no
	 * position the source is an unnamed place at 0,0.
	 */
	static void displayRouteFinderScreen(final Activity tab, final Location from, final Place poi)
	{
		new AsyncTask<Void, Void, TripPoint>() {
			@Override
			protected TripPoint doInBackground(Void... params) {
				if (from == null)
					return new TripPoint(new Place("", "", Place.TypeOfPlace.GPSCoordinates, 0.0, 0.0, ""), 0);
				//Contact Google Maps Server to check street address
				SimpleGeoPoint googleGeoPoint = GoogleMapsAPIManager.getStreetName(from.getLatitude(), from.getLongitude());
				//Create Place with the user's current location
				Place sourcePlace = new Place(googleGeoPoint.getStreetName(), "", Place.TypeOfPlace.GPSCoordinates, from.getLatitude(), from.getLongitude(), "");
				return new TripPoint(sourcePlace, 0);
			}

			@Override
			protected void onPostExecute(TripPoint sourcePoint) {
				// The source point must be added first and the destination second.
				ArrayList<TripPoint> routePoints = new ArrayList<TripPoint>();
				routePoints.add(sourcePoint);
				routePoints.add(new TripPoint(poi, 0));

				Intent intent = new Intent(tab.getApplicationContext(), RouteFinderScreen.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("routeRequest", new RouteRequest(Calendar.getInstance(), routePoints));
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				tab.startActivity(intent);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/** 
	 * Data type used when rotation occurs
	 */
	private class DataToStore {		
		/**
		 * Filled in onRetainNonConfigurationInstance and read back in onCreate. nearPlaces is the
		 * same list object, not a copy.
		 */
		public int type;
		public Place myPlace;
		public int radius;
		public ArrayList<Place> nearPlaces;
		public boolean loading;
		public ControllerRequestError placeControllerRequestError;
		public UpdatePlacesCommand updatePlacesCommand;
	}
	
	/** 
	 * Command class used to call postGetAllNearPlaces
	 */
	public class UpdatePlacesCommand extends PostControllerRequestCommand<NearPlacesScreen>
	{
		public UpdatePlacesCommand(NearPlacesScreen activity) {
			super(activity);
		}

		@Override
		public void execute() {
			activity.postGetAllNearPlaces();
		}
	}	
}
