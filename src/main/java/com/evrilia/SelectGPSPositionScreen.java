/*
 * Lets the user pick a point on a Google map and returns it to the calling activity as a Place of
 * GPS-coordinate type. onCreate only loads the layout and asks for the map asynchronously, so the
 * camera, the address search and the OK button are all set up in onMapReady, and only when Play
 * services report success. The camera position is saved to the "LAST_MAP_POSITION" preferences in
 * onPause and read back in onMapReady; with nothing saved, the camera jumps to the first
 * my-location fix instead. The address search geocodes typed text off the UI thread and moves the
 * camera, while OK reverse-geocodes the map centre into a street name.
 */
package com.evrilia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.evrilia.datatype.Place;
import com.evrilia.googlemaps.GoogleMapsAPIManager;
import com.evrilia.googlemaps.datatypes.SimpleGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SelectGPSPositionScreen extends SubMapActivity implements OnMapReadyCallback{

	/**
	 * Passed to showDialog and matched in onCreateDialog to build the help dialog.
	 */
	private static final int HELP_DIALOG = 999;
	
	/**
	 * Assigned only in onMapReady, so it stays null until the map is ready; onPause checks for
	 * that.
	 */
	private GoogleMap map;
	
	/**
	 * Starts as a new empty list unless a non-empty list comes back from the retained instance.
	 */
	private List<Marker> markers;
	private List<Marker> mapOverlays; 
	
	/**
	 * Carga y muestra la pantalla de selección de posición GPS
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
       
        setContentView(R.layout.selectgpspositionscreen);
        
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
    			.findFragmentById(R.id.map);
        // onMapReady runs later on this activity, so until then the buttons have no click
        // listeners.
        mapFragment.getMapAsync(this);
    }
    
    /** 
     * When user departs, we store latitude, longitude, zoom, rotation and tilt of the map for next time again.
     */
    @Override
    protected void onPause(){
        super.onPause();
        
        // If the map never became ready, nothing is written and any earlier saved position stays
        // in place.
        if(map != null){
        	CameraPosition cameraPosition = map.getCameraPosition();
			// Coordinates are narrowed from double to float because they are stored with putFloat,
			// which keeps only about seven significant digits.
			float latitude = (float) cameraPosition.target.latitude;
			float longitude = (float) cameraPosition.target.longitude;
			float zoom = cameraPosition.zoom;
			float bearing = cameraPosition.bearing;
			float tilt = cameraPosition.tilt;

			// onMapReady reads the same file and keys.
			SharedPreferences savedPosition = getSharedPreferences("LAST_MAP_POSITION", MODE_PRIVATE);
			SharedPreferences.Editor editor = savedPosition.edit();			
			editor.putFloat("latitude", latitude);
			editor.putFloat("longitude", longitude);
			editor.putFloat("zoom", zoom);
			editor.putFloat("bearing", bearing);
			editor.putFloat("tilt",tilt);
			// commit writes synchronously, so the values are stored before onPause returns.
			editor.commit();
        }        
    }
    
	@Override
	protected Dialog onCreateDialog(int id){
		
		// Any other id falls through to the superclass.
		if(id==HELP_DIALOG){
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView)dialog.findViewById(R.id.text);
			text.setText(getString(R.string.helpDialogTextSelectGPSPositionScreen));	
			dialog.setCancelable(true);
			return dialog;
		}
		
		return super.onCreateDialog(id);
	}	

	/**
	 * showDialog builds the dialog through onCreateDialog the first time and reuses it on later
	 * calls.
	 */
	public void displayContextHelp(View v){
		showDialog(HELP_DIALOG);
	}
	
	/**
	 * Shape expected back from getLastNonConfigurationInstance in onMapReady.
	 */
	private class DataToStore{
		public List<Marker> overlays;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		map = googleMap;
        
        // Any result other than SUCCESS skips all map setup and shows the Play services error
        // dialog instead.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                getApplicationContext());
        if(resultCode == ConnectionResult.SUCCESS){

        	// With neither location permission granted, the map shows no my-location; the camera
        	// and the OK and search buttons are set up all the same.
        	if ((ActivityCompat.checkSelfPermission (this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		    		&& (ActivityCompat.checkSelfPermission (this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
        			
		    	// TODO: Consider calling
		    	//    ActivityCompat#requestPermissions
		    	// here to request the missing permissions, and then overriding
		    	//   public void onRequestPermissionsResult(int requestCode, String[] permissions,
		    	//                                          int[] grantResults)
		    	// to handle the case where the user grants the permission. See the documentation
		    	// for ActivityCompat#requestPermissions for more details.		    	
			}else{
				// Reached when either the fine or the coarse location permission is granted.
				map.setMyLocationEnabled(true);    		
			}
        	
			// If no position has been saved, latitude defaults to -1
			SharedPreferences savedPosition = getSharedPreferences("LAST_MAP_POSITION", MODE_PRIVATE);
			// -1 marks "no saved position", so a saved latitude of exactly -1 takes this branch
			// too.
			if(savedPosition.getFloat("latitude", -1) == -1){

				// Center the map on the user's position once it is known
				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener(){
					@Override
					public void onMyLocationChange(Location location){
						LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
						// Zoom 17 is the same level the address search uses when it moves the
						// camera.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
						// Removing the listener after the first fix stops later location updates
						// from pulling the camera back while the user pans.
						map.setOnMyLocationChangeListener(null);						

					}});
				

			}else{
				// Set map to last position

				LatLng position = new LatLng(savedPosition.getFloat("latitude", -1), savedPosition.getFloat("longitude", -1));
				// Each key falls back on its own if missing: zoom 17, bearing 90, tilt 30, and -1
				// for longitude.
				CameraPosition cameraPosition = new CameraPosition.Builder()
				 .target(position)
				 .zoom(savedPosition.getFloat("zoom", 17))
				 .bearing(savedPosition.getFloat("bearing", 90f))
				 .tilt(savedPosition.getFloat("tilt", 30f))
				 .build(); 
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}

			DataToStore data = (DataToStore) getLastNonConfigurationInstance();
	
			if(data == null)
				markers = new ArrayList<Marker>();
			else{
				// A retained list that is null or empty is replaced with a new empty list.
				markers = data.overlays;
				
				if(markers != null && markers.size() > 0)
					mapOverlays.addAll(markers);
				else
					markers = new ArrayList<Marker>();
			}
			
			// Its listener is attached further down, after the search button's.
			Button button = (Button)findViewById(R.id.selectGPSPositionScreenOKButton);
			
			ImageButton searchAddressButton = (ImageButton)findViewById(R.id.searchAddressButton);
			searchAddressButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v){
					
	                AlertDialog.Builder alert = new AlertDialog.Builder(SelectGPSPositionScreen.this);
	
	                alert.setTitle(getResources().getString(R.string.searchAddress));
	                alert.setMessage(getResources().getString(R.string.searchAddressMessage));
	
	                // Set an EditText view to get user input 
	                final EditText input = new EditText(SelectGPSPositionScreen.this);
	                alert.setView(input);
	
	                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int whichButton){
	                	
	                	String address = input.getText().toString();
	                	
	                	// Filled from a string resource on the first search and kept in the static
	                	// field for later searches.
	                	if(ProjectConfiguration.adminArea == null)
	                		ProjectConfiguration.adminArea = getResources().getString(R.string.adminArea);
	                	
	                	// The lookup runs off this thread, and its result arrives in onPostExecute.
	                	new GoogleMapsAPIManager.SearchAddressTask(){
	                	@Override
	                	protected void onPostExecute(ArrayList<Address> addressList){
	                	// A screen closed or rotated meanwhile has no window left to show the answer on.
	                	if(getSupportFragmentManager().isDestroyed())
	                		return;
	                	
	                	// With more than one match, a spinner dialog lists them after a prompt
	                	// entry, so spinner position p maps to addressListFinal index p - 1;
	                	// position 2, for example, picks the second address.
	                	if(addressList != null && addressList.size() > 1){
	                		
		                	// Display list of possible locations
		                	
		                	final List<String> addresses = new ArrayList<String>();
		                	addresses.add(getResources().getString(R.string.chooseAddress));
		                	
		                	final List<Address> addressListFinal = new ArrayList<Address>();
		                	
		                	for(Address item : addressList){
		                		addressListFinal.add(item);
		                		addresses.add(item.getAddressLine(0));
		                	}
		                	
		                	AlertDialog.Builder builder = new AlertDialog.Builder(SelectGPSPositionScreen.this);
		                	
		                	final Spinner addressListSpinner = new Spinner(SelectGPSPositionScreen.this);		                	
		                	addressListSpinner.setAdapter(new ArrayAdapter(SelectGPSPositionScreen.this, 
		                									android.R.layout.simple_spinner_item, addresses));
		                	
		                	builder.setView(addressListSpinner);
		                	final AlertDialog alert = builder.create();
		                	
		                	addressListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id){ 
									
									// Position 0 is the prompt; selecting it reopens the dropdown
									// instead of moving the camera.
									if(position != 0){
										double latitude = addressListFinal.get(position - 1).getLatitude();
			                    		double longitude = addressListFinal.get(position - 1).getLongitude();

			                    		LatLng searchPoint = new LatLng(latitude, longitude);
			                    		
			                    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(searchPoint, 17));
										// The dialog closes once the camera has started moving to
										// the chosen address.
										alert.cancel();
									}else
										addressListSpinner.performClick();
								}

								public void onNothingSelected(AdapterView<?> parent){}
					        });
		                	
		                	alert.show();
	                	}else if(addressList != null && addressList.size() > 0){
	                		
	                		// With exactly one match, the camera moves straight to it without
	                		// asking the user.
	                		double latitude = addressList.get(0).getLatitude();
	                		double longitude = addressList.get(0).getLongitude();

	                		LatLng searchPoint = new LatLng(latitude, longitude);
	                		
	                		map.animateCamera(CameraUpdateFactory.newLatLngZoom(searchPoint, 17));
	                	}else{
							// Reached when the list is null or empty.
							Toast.makeText(SelectGPSPositionScreen.this, 
									getResources().getString(R.string.addressNotFound), Toast.LENGTH_SHORT).show();
						}
	                	}}.execute(address);
	                }});
	
	                // Only the input dialog is shown here; the lookup starts when its OK button is
	                // pressed.
	                alert.show();
				}
			});
			
			/*
			 * OK Button is pressed. 
			 */
			button.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View view) {
					
					// The point under the centre of the map is what gets returned.
					LatLng mapCenter = map.getCameraPosition().target;
					
					// Called directly in the click handler, and its result supplies both the
					// street name and the coordinates that are returned.
					SimpleGeoPoint simpleGeoPoint = GoogleMapsAPIManager.getStreetName(mapCenter.latitude, mapCenter.longitude);
					
					Intent intent = new Intent();
					// The Place gets the street name, empty strings as its second and last
					// arguments, type GPSCoordinates, and the coordinates from getStreetName
					// rather than the raw map centre.
					intent.putExtra("place", new Place(simpleGeoPoint.getStreetName(),
							"", Place.TypeOfPlace.GPSCoordinates, simpleGeoPoint.getLatitude(), 
							simpleGeoPoint.getLongitude(), ""));
					
					// RESULT_OK together with the "place" extra is what the calling activity
					// receives.
					setResult(RESULT_OK, intent);
					finish();			
				}	        	
	        });
	        
        }else{
        	// -1 is passed as the request code for this dialog.
        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, -1);
			dialog.show();
        }
	}
}
