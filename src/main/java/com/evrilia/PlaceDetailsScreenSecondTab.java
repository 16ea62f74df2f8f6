package com.evrilia;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrilia.datatype.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Map tab that puts one marker on the place and centres the camera on it.
 */
public class PlaceDetailsScreenSecondTab extends SubMapActivity implements OnMapReadyCallback{

	private List<Marker> markers; 
	private Place place;
	private LatLng placePosition;
	private GoogleMap map;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paused before onMapReady: there is no map position to store yet
		if (map == null)
			return;
		
		// Guarda a última posição do mapa para quando
		// entrar novamente no ecrã, estar exatamente
		// no mesmo local
		CameraPosition cameraPosition = map.getCameraPosition();
		// Saves the camera target, zoom, bearing and tilt so the map can reopen where it was left.
		// The coordinates are narrowed from double to float to fit putFloat.
		float lastPositionLatitude = (float) cameraPosition.target.latitude;
		float lastPositionLongitude = (float) cameraPosition.target.longitude;
		float lastPositionZoom = cameraPosition.zoom;
		float lastPositionBearing = cameraPosition.bearing;
		float lastPositionTilt = cameraPosition.tilt;
		
		SharedPreferences mapPreferences = getSharedPreferences("LAST_MAP_POSITION", MODE_PRIVATE);
		SharedPreferences.Editor editor = mapPreferences.edit();
		editor.putFloat("latitude", lastPositionLatitude);
		editor.putFloat("longitude", lastPositionLongitude);
		editor.putFloat("zoom", lastPositionZoom);
		editor.putFloat("bearing", lastPositionBearing);
		editor.putFloat("tilt", lastPositionTilt);
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	private class DataToStore {
		public Place place;
		public List<Marker> overlays;
		private LatLng placePosition;  
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placedetailsscreensecondtab);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Map setup waits for onMapReady, and map stays null until that callback runs.
		mapFragment.getMapAsync(this);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// Restoring data, adding markers and moving the camera happen only when Play services are
		// available. Otherwise the services error dialog is shown.
		int value = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (value == ConnectionResult.SUCCESS) {

			// Verifica se a Activity já existia antes para evitar
			// de reconstruir novamente os dados
			DataToStore data = (DataToStore) getLastNonConfigurationInstance();

			if (data == null) {
				Bundle extras = getIntent().getExtras();
				this.place = (Place) extras.getSerializable("place");
				
				// Poi
				boolean isPointOfInterest = this.place.getProvider().equals("");
				
				// Both coordinates zero means the location is unknown. No marker is added and
				// placePosition stays null.
				if( this.place.getCoordX() ==0 && this.place.getCoordY()==0){
					Toast.makeText(getApplicationContext(), getString(R.string.placeLocationNotFound), Toast.LENGTH_LONG).show();

				}
				
				else{
					this.placePosition = new LatLng(this.place.getCoordX(), this.place.getCoordY());
					
					// Overlays to insert
					this.markers = new ArrayList<Marker>();
					
					// Create overlay pin icon
					MarkerOptions marker; 
					// Create the overlay with both icon and location
					if(isPointOfInterest){
						marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)).position(placePosition);
					}
					else{
						marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.stopimage)).position(placePosition);
					}

					// Insert the overlay in the markers list
					markers.add(this.map.addMarker(marker));
				}


			} else {
				// The retained path reuses the earlier markers and position without adding a new
				// marker.
				this.place = data.place;
				this.markers = data.overlays;
				this.placePosition = data.placePosition;
			}

			// Without either location permission the my-location layer stays off; the camera is
			// still moved to the place.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				this.map.setMyLocationEnabled(true);
			}

			// Places without coordinates have no position to center on
			if (placePosition != null) {
				// Zoom level 17 centres closely on the single marker.
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(placePosition, 17));
			}
		} else {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(value, this, -1);
			dialog.show();
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}



}
