package com.evrilia;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrilia.datatype.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class which shows a google map with defined places
 */
public class NearPlacesScreenFirstTab extends SubMapActivity implements  GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

	/**
	 * Markers on the map, and the place behind each one keyed by marker position. Two places at
	 * the same coordinates share a key, so the later place wins.
	 */
	List<Marker> markers;
	HashMap<LatLng, Place> placesByGeoPoint;

	private CameraUpdate cameraUpdate;

	private GoogleMap map;

	/**
	 * What to do when activity pauses
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Paused before onMapReady: there is no map position to store yet
		if (map == null)
			return;

		//Store the map last position
		CameraPosition position = map.getCameraPosition();
		// Stored as floats, so latitude and longitude keep only about seven significant digits.
		float latitude = (float)position.target.latitude;
		float longitude = (float)position.target.longitude;
		float zoom = position.zoom;
		float bearing = position.bearing;
		float tilt = position.tilt;

		// commit() writes synchronously before onPause returns.
		SharedPreferences.Editor editor = this.getSharedPreferences("LAST_MAP_POSITION", MODE_PRIVATE).edit();
		editor.putFloat("latitude", latitude);
		editor.putFloat("longitude", longitude);
		editor.putFloat("zoom", zoom);
		editor.putFloat("bearing", bearing);
		editor.putFloat("tilt", tilt);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearstopsscreenfirsttab);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// All marker and camera setup waits for onMapReady.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		LatLng geoPoint = marker.getPosition();
		// Looked up by the marker's own position, which is the key stored when the marker was
		// added.
		Place place = placesByGeoPoint.get(geoPoint);
		
		//check if the user clicked on myPosition or on a POI
		if (place.getType().equals(Place.TypeOfPlace.PointOfInterest))
		{
			NearPlacesScreen.displayRouteFinderScreen(this, map.getMyLocation(), place);
		}
		else
		{
			//Request Place Details Screen
			Intent intent = new Intent(getApplicationContext(), PlaceDetailsScreen.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("place", place);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Method to be called when someone taps at a POI in the map
	 * @param geoPoint
	 */
	public void postTapOnMarker(LatLng geoPoint){
	}

	/**
	 * Allows data to be shared between the activity and other system components
	 * when the device changes its configuration.
	 */
	public class DataToStore {
		public List<Marker> overlays;
		public HashMap<LatLng, Place> placesByGeoPoint;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;

		// Check if Google Play service is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		// Showing status
		if (resultCode == ConnectionResult.SUCCESS) {//Google Play Services are available

			// Check if location permissions are granted
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED || ActivityCompat
					.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED) {
				// Without either location permission only the my-location layer stays off; the
				// info-window listener, the markers and cameraUpdate are set up all the same.
				map.setMyLocationEnabled(true);
			}
			map.setOnInfoWindowClickListener(this);

			final View mapView=getSupportFragmentManager().findFragmentById(R.id.map).getView();

			if (mapView.getViewTreeObserver().isAlive()) 
			{
				// Fitting the camera to bounds needs the map view to have a size, so the camera
				// moves on the first global layout. The listener removes itself so this runs once.
				// cameraUpdate is assigned further down this method, before that layout callback
				// fires; with no places it stays null and the camera stays where it is.
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
				{
					@Override
					public void onGlobalLayout() 
					{
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if (cameraUpdate != null)
							map.animateCamera(cameraUpdate);
					}	
				});
			}

			//Check if the activity was dealing a configuration change
			DataToStore dataToStore=(DataToStore)getLastNonConfigurationInstance();

			if(dataToStore == null) //first time called
			{

				//Get data sent to the Intent
				List<Place> nearPlaces = (ArrayList<Place>)getIntent().getExtras().getSerializable("nearPlaces");

				boolean isPOI = false;
				// The marker style for the whole list is taken from its first element. An empty
				// list counts as stops.
				if (nearPlaces.size()>0 && nearPlaces.get(0).getType().equals(Place.TypeOfPlace.PointOfInterest))
					isPOI = true;

				placesByGeoPoint = new HashMap<LatLng, Place>();
				markers = new ArrayList<Marker>();

				//Process all the near places retrieved
				MarkerOptions markerOptions;
				for (Place place:nearPlaces) 
				{
					double coordX = place.getCoordX();
					double coordY = place.getCoordY();
					// getCoordX is used as latitude and getCoordY as longitude.
					LatLng coordinates = new LatLng(coordX, coordY);

					if(isPOI)
					{
						markerOptions = new MarkerOptions().title(place.RemoveTagNames(place.getName()))
								.snippet(getResources().getString(R.string.placeTypePointOfInterest))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi))
								.position(coordinates);
					}
					else
					{
						markerOptions = new MarkerOptions().title(place.RemoveTagNames(place.getName()))
								.snippet(place.RemoveTagNames(place.getCode()))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.stopimage))
								.position(coordinates);
					}

					Marker marker = map.addMarker(markerOptions);
					placesByGeoPoint.put(marker.getPosition(), place);
					markers.add(marker);
				}
			}
			else
			{
				// Reuses the retained markers instead of adding new ones.
				placesByGeoPoint = dataToStore.placesByGeoPoint;
				markers = dataToStore.overlays;
			}

			// At least one marker is needed here, because LatLngBounds.Builder.build() throws
			// IllegalStateException when nothing was included.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(Marker marker:markers){
				builder.include(marker.getPosition());
			}
			// The 10 is padding in pixels between the bounds and the map edge.
			if (!markers.isEmpty())
				cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),10);
		}
		else
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, -1).show();
	}
}
