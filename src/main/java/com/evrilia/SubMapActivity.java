package com.evrilia;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * This class contains a method to handle the home button onClick event and another method to handle camera movements.
 */

public abstract class SubMapActivity extends FragmentActivity {

	/**
	 * This zoom level is used for every camera move made by animateToPosition. Larger values show
	 * a smaller area.
	 */
	private static final float zoom = 15.0f; //Changes the google map interface camera zoom
	
	/** 
	 * Handles the home button onClick event
	 */
	public void onClickHome(View v) {
		Intent intent = new Intent(this, MainMenuScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}
	
	/**
	 * Animates the camera to the location 
	 * @param map
	 * @param loc
	 */
	public void animateToPosition(GoogleMap map, LatLng loc) {
		// The camera animates rather than jumps. Only target and zoom are set, so the other camera
		// fields take the builder's defaults.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder()
						.target(loc).zoom(zoom).build()));
	}
	
	/**
	 * Checks if a route is being displayed
	 * @return
	 */
	protected boolean isRouteDisplayed () {
		// Returns false for every subclass that does not override it.
		return false;
	};

}
