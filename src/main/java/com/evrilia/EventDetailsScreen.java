/*
 * Shows the details of one event, found by a key taken from the "EventId" extra or from the third
 * path segment of a URI whose host matches the configured web host. onCreate sends the lookup to
 * EventController together with an error holder and an UpdateEventCommand, whose execute calls
 * postSearchEvent to fill the views, start the image download and dismiss the loading dialog, or
 * to show the error and close. The current position comes from GPSTracker, and the two buttons use
 * it and the found event to open either a route list or a route finder.
 */
package com.evrilia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.EventController;
import com.evrilia.controller.RouteRequestController;
import com.evrilia.datatype.Event;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.datatype.Track;
import com.evrilia.datatype.TripPoint;
import com.evrilia.location.GPSTracker;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventDetailsScreen extends SubActivity{
	
	/**
	 * Matched in onCreateDialog; displayContextHelp passes it to showDialog.
	 */
	private static final int HELP_DIALOG = 999;
	/**
	 * Created only when the provider check in onCreate or onActivityResult does not lead to the
	 * settings prompt; it stays null otherwise.
	 */
	private GPSTracker gpstracker;
	private Location location;
	private ProgressDialog loadingDialog;
	
	// Event
	private EventController eventController;
	/**
	 * Shared with the controller; postSearchEvent reads hasError to pick its branch and resets the
	 * holder after each result.
	 */
	private ControllerRequestError eventControllerRequestError;
	/**
	 * Filled through the lookup; postSearchEvent takes only the first entry.
	 */
	ArrayList<Event> events;
	/**
	 * Passed to the Request built in goToEventAction.
	 */
	private static final int NUM_RESULTS = 3;
	private ImageView image;
	
	/**
	 * Null until the retained instance or postSearchEvent sets it; the buttons rely on it.
	 */
	private Event event;
	Command updateEventCommand;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.eventdetailsscreen);
	    Uri data = null;
	    Bundle extras = getIntent().getExtras();
	    String key = null;

		if (extras != null) {
			// An "EventId" extra takes priority; the intent's data URI is read only when that
			// extra is absent and a URI was given.
			key = extras.getString("EventId");
		}
		
		// Example: if the host equals the configured web host and the path segments are a, b, c,
		// the key becomes c; with two or fewer segments the key stays null and the screen closes
		// below.
		if(key==null && getIntent().getData() != null) {
			Intent scannedIntent = getIntent();
	        data = scannedIntent.getData();
	        String host = data.getHost();
	        List<String> path = data.getPathSegments();
	        
	        // initialise configuration values
        	if (ProjectConfiguration.webhost == null) {
        		// Filled only while webhost is still null, so the host comparison below has a
        		// configured value to match.
        		Context context = getApplicationContext();
        		ProjectConfiguration.serverURL = context.getString(R.string.server);
        		ProjectConfiguration.multiProvider = context.getResources().getBoolean(R.bool.multiprovider);
        		ProjectConfiguration.pointsOfInterest = context.getResources().getBoolean(R.bool.pointsofinterest);
        		ProjectConfiguration.aboutAddress = context.getResources().getString(R.string.aboutAddress);
        		ProjectConfiguration.adminArea = context.getResources().getString(R.string.adminArea);
        		ProjectConfiguration.webhost = context.getResources().getString(R.string.webhost);
        	}
	        
	        if (host.equals(ProjectConfiguration.webhost)) {
	        	if(path.size() > 2)
	        	{
	        		key = path.get(2);
	        	}
	        }
		}
	    
	    // With no key from either source, the scan error is shown and the screen finishes.
	    if(key != null)
	    {
	    	// A restored event is shown only until the new lookup's result replaces it in
	    	// postSearchEvent.
	    	final DataToStore dataToStore = (DataToStore) getLastNonConfigurationInstance(); 
	        if (dataToStore != null) {
	        	//only if the activity is restored
	        	event = dataToStore._event;
	        } 
        
	    	// The error holder and command must exist before the lookup call, because the result
	    	// reaches this screen through them rather than through a return value.
	    	eventControllerRequestError = new ControllerRequestError(this);
	    	updateEventCommand = new UpdateEventCommand(this);
	    	
	    	eventController = new EventController();
	    	events = new ArrayList<Event>();
	    	eventController.GetEventByKeyword(key, events, eventControllerRequestError, updateEventCommand, getApplicationContext());
	    	
	    	// Dismissed in both branches of postSearchEvent and in onDestroy.
	    	loadingDialog = new ProgressDialog(this);
	    	loadingDialog.setMessage( getString(R.string.loading));
	    	loadingDialog.setIndeterminate(true);
	    	loadingDialog.show();
	    	
	    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    	List<String> providers = locationManager.getProviders(true);
	    	// With exactly one enabled provider the user is sent to the location settings with
	    	// request code 0, which brings them back through onActivityResult; otherwise the
	    	// tracker is started and the position read once.
	    	if(providers.size() == 1)
	    	{
	    		AlertDialog.Builder gpsAlertDialogBuilder = new AlertDialog.Builder(this);
	    		gpsAlertDialogBuilder.setTitle(R.string.gps_not_found_title);
	    		gpsAlertDialogBuilder.setMessage(R.string.gps_not_found_message);
	    		gpsAlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    					startActivityForResult(intent, 0);
	    				}});
	    		AlertDialog gpsAlertDialog = gpsAlertDialogBuilder.create();
	    		gpsAlertDialog.show();
	    	}
	    	else
	    	{
	    		gpstracker = new GPSTracker(this);
	    		location = gpstracker.getLocation();
	    	}
	        
	        // The default picture stays until DownloadImageTask delivers its bitmap.
	        image = (ImageView) this.findViewById(R.id.eventImage);
	        image.setImageDrawable(getResources().getDrawable(R.drawable.event_default));
	        
	        Button goToEventButton = (Button) findViewById(R.id.goToEventButton);
	        goToEventButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	try {
	            		// Any exception, e.g. from an unset location or event, is logged and told to
	            		// the user.
	            		goToEventAction();
	            	} catch (Exception e) {
	            		Log.d("tag", e.toString());
	            		Toast.makeText(getApplicationContext(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
	            	} 
	            }
	        });
	        
	        Button changeOriginButton = (Button) findViewById(R.id.changeOriginButton);
	        changeOriginButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	try {
	            		Intent i = new Intent(getApplicationContext(), RouteFinderScreen.class);
	            		Bundle bundle = new Bundle();
	    				// event stays null until the search completes, and the catch below then
	    				// logs the exception and tells the user.
	    				bundle.putInt("type", 3);
	    				bundle.putString("coordinatesX", event.getLocationX());
	    				bundle.putString("coordinatesY", event.getLocationY());
	    				bundle.putString("eventName", event.getName());
	    				i.putExtras(bundle);
	                	startActivity(i);
	            	} catch (Exception e) {
	            		Log.d("tag", e.toString());
	            		Toast.makeText(getApplicationContext(), getString(R.string.generalError), Toast.LENGTH_LONG).show();
	            	} 
	            }
	        });	        	      
	    }
	    else
	    {
	    	Toast.makeText(this, getResources().getString(R.string.qrCodeScanError), Toast.LENGTH_LONG).show();
	    	finish();
	    }
	}
		
	@Override
    protected Dialog onCreateDialog(int id) {
        // Only HELP_DIALOG builds the help dialog; it is returned, so the activity keeps and shows it,
        // and the superclass result is returned for any other id.
        if(id == HELP_DIALOG){
            Dialog dialog = new Dialog(EventDetailsScreen.this);
            dialog.setContentView(R.layout.helpdialogscreen);
            dialog.setTitle(this.getString(R.string.helpDialogTitle));
            TextView text=(TextView)dialog.findViewById(R.id.text);
            text.setText(this.getString(R.string.helpDialogTextEventDetailsScreen));
            dialog.setCancelable(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
	
	/**
     * Show Dialog box with Help information.
     */
    public void displayContextHelp(View v)
    {
    	showDialog(HELP_DIALOG);
    }
    
    /**
     * GoToEvent button click.
     * 
     */
    public void goToEventAction() {
    	
		// Builds a two-point trip from the current position to the event: latitude goes to coordX
		// and longitude to coordY, and the event's coordinate strings are parsed, so "41.15"
		// becomes 41.15; an unparsable string throws and ends in the button's catch.
		ArrayList<Track> tracks = new ArrayList<Track>();
		ArrayList<TripPoint> tripPoints = new ArrayList<TripPoint>();

		Place p = new Place("");
		// A position unknown when the screen opened is asked of the tracker again.
		if (location == null)
			location = gpstracker.getLocation();
		p.setCoordX(location.getLatitude());
		p.setCoordY(location.getLongitude());
		p.setType(Place.TypeOfPlace.GPSCoordinates);

		TripPoint start = new TripPoint(p,0);
		tripPoints.add(start);

		// Once the start point is fixed the tracker is stopped; a later click reuses the stored
		// location.
		gpstracker.stopUsingGPS();

		p = new Place(event.getName());
		p.setCode(event.getName());
		p.setCoordX(Double.parseDouble(event.getLocationX()));
		p.setCoordY(Double.parseDouble(event.getLocationY()));
		p.setType(Place.TypeOfPlace.GPSCoordinates);

		TripPoint dest = new TripPoint(p,0);
		tripPoints.add(dest);

		// prepare request
		RouteRequest routeRequest = new RouteRequest(Calendar.getInstance(), tripPoints);
		RouteRequestController routeController = new RouteRequestController(this.getApplicationContext());
		// The route request is stored locally before the trip list opens.
		routeController.storeRouteRequestInLocalDB(routeRequest);
		// One track from start to destination, with the start point's break time of 0.
		Track track = new Track(start.getPlace(), dest.getPlace(), start.getBreakTime(), "", "", 0, 0);
		tracks.add(track);
		Intent intent = new Intent(this, ListTripsScreen.class);
		Bundle b = new Bundle();
		// Carries the current time, the single track, NUM_RESULTS and the application ticket as a
		// string to ListTripsScreen.
		b.putSerializable("request", new Request(Request.Preferences.OptimiseArrivalTime, Calendar.getInstance(), null,
						Request.RequestType.RouteFinder, tracks, NUM_RESULTS, 0, "Android", "", Long.toString(MainMenuScreen.getAppTicket())));
		intent.putExtras(b);
		startActivity(intent);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used only by the settings prompts, so returning from settings repeats
		// the provider check, and the prompt appears again while exactly one provider is enabled.
		if(requestCode == 0)
		{
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    	List<String> providers = locationManager.getProviders(true);
	    	if(providers.size() == 1)
	    	{
	    		AlertDialog.Builder gpsAlertDialogBuilder = new AlertDialog.Builder(this);
	    		gpsAlertDialogBuilder.setTitle(R.string.gps_not_found_title);
	    		gpsAlertDialogBuilder.setMessage(R.string.gps_not_found_message);
	    		gpsAlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    					startActivityForResult(intent, 0);
	    				}});
	    		AlertDialog gpsAlertDialog = gpsAlertDialogBuilder.create();
	    		gpsAlertDialog.show();
	    	}
	    	else
	    	{
	    		gpstracker = new GPSTracker(this);
	    		location = gpstracker.getLocation();
	    	}
		}
	}    
    
    /**
     * Runs through UpdateEventCommand once the lookup has a result. On success the first event
     * fills the title, details and sessions views and its image download starts; on error the
     * message is shown and the screen closes.
     */
    private void postSearchEvent() {        	
    	if(!eventControllerRequestError.hasError())
		{		
			event = events.get(0);
			TextView eventTitle = (TextView) this.findViewById(R.id.EventTitle);
			eventTitle.setText(event.getName());
			TextView eventDetails = (TextView) this.findViewById(R.id.EventDetails);
			eventDetails.setText(event.getDetails());
			TextView eventSessions = (TextView) this.findViewById(R.id.EventSessions);
			eventSessions.setText(event.getSessionsString());

			// The download runs off the main thread, and the bitmap is set in onPostExecute.
			new DownloadImageTask().execute(event.getImageUrl());

			loadingDialog.dismiss();
		}
		else { 
			loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), eventControllerRequestError.getErrorMessageToUser() , Toast.LENGTH_LONG).show();
			finish();
		}    	
		// Cleared so that the holder's next use starts without this result's error.
		eventControllerRequestError.reset();
	}
    
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    	
		/**
		 * Opens the first URL and decodes the stream; any exception is logged and null is
		 * returned, and onPostExecute then sets that null in place of the default picture.
		 */
		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap bMap = null;
			try {
				InputStream in = new URL(url).openStream();
				bMap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

			return bMap;
		}
		
		protected void onPostExecute(Bitmap result) {
			image.setImageBitmap(result);
		}
    }
    
    /**
     * Holds the screen through the superclass's activity field, so execute can call the private
     * postSearchEvent.
     */
    public class UpdateEventCommand extends PostControllerRequestCommand<EventDetailsScreen>
	{		
		public UpdateEventCommand(EventDetailsScreen context) {
			super(context);
		}
		
		@Override
		public void execute()
		{
			activity.postSearchEvent();
		}
	}
    
    /**
     * The tracker and loading dialog are released here whether or not the lookup has finished.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The tracker listens until "go" stops it or the screen closes.
    	if (gpstracker != null)
    		gpstracker.stopUsingGPS();
    	// The loading dialog goes with the screen, so that a rotation while loading leaks no window;
    	// the recreated screen sends the lookup again and shows its own dialog.
    	if (loadingDialog != null)
    		loadingDialog.dismiss();
    }
    
    /**
     * Keeps the found event across a configuration change; onCreate reads it back through
     * getLastNonConfigurationInstance.
     */
    @Override 
    public Object onRetainNonConfigurationInstance() { 
        final DataToStore dataToStore = new DataToStore();
        dataToStore._event = event;
        return dataToStore; 
    } 
      
    /**
     * Holder for the one value kept between instances.
     */
    private class DataToStore { 
        public Event _event; 
    }
    
}
