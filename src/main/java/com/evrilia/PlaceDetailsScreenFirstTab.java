/*
 * Shows the details of a Place passed in the launching Intent as the serializable extra "place":
 * its name, code, type, latitude, longitude and, for stops only, its provider.
 * onRetainNonConfigurationInstance keeps the place across a configuration change, and onCreate
 * reads it back, so the extras are read only on first creation. Before display, empty or "null"
 * values and zero coordinates are replaced with the unavailable-information text. A button opens
 * turn-by-turn directions to the coordinates when both are nonzero.
 */
package com.evrilia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.datatype.Place;

public class PlaceDetailsScreenFirstTab extends SubActivity {

	private Place place;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placedetailsscreenfirsttab);
		
		// Verifica se a Activity já existia antes para evitar
		// de reconstruir novamente os dados
		DataToStore data = (DataToStore) getLastNonConfigurationInstance();
		// On a fresh start the extras must hold a "place". After a configuration change the
		// retained DataToStore supplies it instead.
		if (data == null) {
			Bundle extras = getIntent().getExtras();
			this.place = (Place) extras.getSerializable("place");
		} else {
			this.place = data.place;
		}

		TextView nameTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabNameTextView);
		TextView codeTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabCodeTextView);
		TextView typeTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabTypeTextView);
		TextView latitudeTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabLatitudeTextView);
		TextView longitudeTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabLongitudeTextView);
		TextView providerTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabProviderTextView);
		Button turnByTurnButton = (Button) findViewById(R.id.placeDetailsScreenFirstTabTurnByTurnDirectionsButton);

		// Obtém todas as informações
		String name = this.RemoveTagNames(this.place.getName());
		// RemoveTagNames drops everything up to and including the first underscore. For example,
		// "AB_Central" becomes "Central".
		String code = this.RemoveTagNames(this.place.getCode());
		// type stays null for any TypeOfPlace not matched below, and is then shown as unavailable.
		String type = null;

		Place.TypeOfPlace typeOfPlace = this.place.getType();
		if (typeOfPlace == Place.TypeOfPlace.Stop) {
			type = getString(R.string.placeTypeStop);
		} else if (typeOfPlace == Place.TypeOfPlace.PointOfInterest) {
			type = getString(R.string.placeTypePointOfInterest);
		} else if (typeOfPlace == Place.TypeOfPlace.GPSCoordinates) {
			type = getString(R.string.placeTypeGPS);
		} else if (typeOfPlace == Place.TypeOfPlace.Event) {
			type = getString(R.string.placeTypeEvent);
		}

		// getCoordX is shown as latitude and getCoordY as longitude, the same order the directions
		// URL uses.
		String latitude = Double.toString(this.place.getCoordX());
		String longitude = Double.toString(this.place.getCoordY());
		String provider = this.place.getProvider();
		
		String informationUnavailable = getString(R.string.informationUnavailable);
		if (name == null || name.equals("null") || name.equals(""))	
			name = informationUnavailable;
		if (code == null || code.equals("null") || code.equals(""))	
			code = informationUnavailable;
		if (type == null || type.equals("null") || typeOfPlace.equals(""))	
			type = informationUnavailable;
		// A coordinate of exactly 0 prints as "0.0", so it is treated as missing here.
		if (latitude == null || latitude.equals("null") || latitude.equals("") || latitude.equals("0.0"))	
			latitude = informationUnavailable;
		if (longitude == null || longitude.equals("null") || longitude.equals("") || longitude.equals("0.0"))	
			longitude = informationUnavailable;
		if (provider == null || provider.equals("null") || provider.equals(""))	
			provider = informationUnavailable;
		
		// Preenche cada campo
		nameTextView.setText(name);
		codeTextView.setText(code);
		typeTextView.setText(type);
		latitudeTextView.setText(latitude);
		longitudeTextView.setText(longitude);
		// For anything but a stop, both the provider value and its label are hidden.
		if (typeOfPlace == Place.TypeOfPlace.Stop) {
			providerTextView.setText(provider);
		} else {
			TextView providerLabelTextView = (TextView) findViewById(R.id.placeDetailsScreenFirstTabProviderLabelTextView);
			providerTextView.setVisibility(View.GONE);
			providerLabelTextView.setVisibility(View.GONE);
		}
		
		turnByTurnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initiateTurnByTurnToPlace();  
			}
		});
		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore data = new DataToStore();
		data.place = this.place;
		
		return data;
	}

	/**
	 * Directions start only when both coordinates are nonzero. The coordinates go into an
	 * ACTION_VIEW URL as a "lat,lng" destination. Otherwise a toast reports that the location was
	 * not found.
	 */
	private void initiateTurnByTurnToPlace() {
		Double latitude = place.getCoordX();
		Double longitude = place.getCoordY();
		if (latitude!=0 && longitude!=0) {	
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, getString(R.string.placeLocationNotFound), Toast.LENGTH_LONG).show();
		}
	}
	
	
	//=========================
	// AUXILIAR METHODS
	//=========================
	public String RemoveTagNames(String _name) {
		// Null becomes the empty string, which onCreate then replaces with the unavailable text.
		if (_name == null) {
			return "";
		}
		int n = _name.indexOf("_");

		// n <= 0 covers both no underscore (-1) and a leading underscore (0). In either case the
		// name is returned unchanged, so "_x" stays "_x".
		if (n <= 0) {
			return _name;
		} else {
			return (_name.substring(n + 1, _name.length()));
		}
	}
	
	/**
	 * Holder returned by onRetainNonConfigurationInstance and read back in onCreate.
	 */
	private class DataToStore {
		public Place place;
	}
	

}
