package com.evrilia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.Place;
import com.evrilia.lists.PlaceListAdapter;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Lets the user type a stop or POI name, filters the results, and returns the tapped Place to the
 * caller as the "place" extra with RESULT_OK.
 */
public class SearchSelectScreen extends SubActivity {

	private static final int HELP_DIALOG = 999;
	private static final int MIN_NUM_CHARS_TO_SEARCH = 3;
	
	private EditText nameEditText;
	
	private PlaceController placeController;
	
	private int type; //1=Stops, otherwise POIs. Which data we are searching: stops or points of interest
	
	private PlaceListAdapter placeListArrayAdapter;	
	private ArrayList<Place> places;
	/**
	 * allPlaces holds the last server result. places is the filtered subset the adapter shows, so
	 * longer text can narrow it without a new request.
	 */
	private ArrayList<Place> allPlaces;
	
	/** Latest place name string that has been fetched. */
	private String fetchedWord = "";
	
	private ProgressDialog loadingDialog;
	
	// Used to manage error messages
	private ControllerRequestError placeControllerRequestError;
	private Command updatePlacesCommand;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.searchplacescreen);
    	
    	nameEditText = (EditText) findViewById(R.id.searchPlaceScreenStopNameEditText);
    	
    	ListView placeList = (ListView)findViewById(R.id.searchPlaceScreenListView);
    	
    	placeController = new PlaceController(getApplicationContext());
    	updatePlacesCommand = new UpdatePlacesCommand(this);
    	placeControllerRequestError = new ControllerRequestError(getApplicationContext());
    	
    	loadingDialog = new ProgressDialog(this);
    	loadingDialog.setMessage(getString(R.string.loading));
    	loadingDialog.setIndeterminate(true);
		
		DataToStore data = (DataToStore) getLastNonConfigurationInstance();
		
		if(data == null){
			// The launching intent must carry extras. Type defaults to 1 (stops) when the key is
			// missing.
			type = getIntent().getExtras().getInt("type", 1);
			places = new ArrayList<Place>(); 
			allPlaces = new ArrayList<Place>();
		}else{
			nameEditText.setText(data.textEditText);
			places = data.places;
			allPlaces = data.allPlaces;
			fetchedWord = data.fetchedWord;
			type = data.type;
		}
    	    	
		// On restore, setText runs before this listener is attached, so it neither fetches nor
		// reaches the adapter created below.
		nameEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){

				// Each branch rebuilds the visible list from scratch.
				if(places.size() > 0)
					places.clear();
				
				// Local filtering needs more than 3 characters, text containing the last fetched
				// word, and a non-empty cache. For example, after fetching "cen", typing "cent"
				// filters locally. Exactly 3 characters, or text without the fetched word, fetches
				// again.
				if(s.length() > MIN_NUM_CHARS_TO_SEARCH && s.toString().contains(fetchedWord)
																&& allPlaces.size() > 0){
					for(Place place : allPlaces){
						
						String name = place.getName();
						String code = place.getCode();
						
						// Codes with an underscore are matched on their second
						// underscore-separated segment only, so "AB_123" is searched as "123".
						// Codes without one are matched whole.
						String [] split = code.split("_");
						if(split.length > 1)
							code = split[1];
						
						// Case-insensitive substring match on name, then code. The else keeps a
						// place from being added twice.
						if(name.toLowerCase().contains(s.toString().toLowerCase()))
							places.add(place);
						else if(code.toLowerCase().contains(s.toString().toLowerCase()))
							places.add(place);	
					}
				}else if(s.length() >= MIN_NUM_CHARS_TO_SEARCH){

					// Kept so later text containing it can filter locally instead of fetching.
					fetchedWord = s.toString();
					
					try {
						// The result arrives through updatePlacesCommand, which calls
						// postSearchPlaces. Exceptions are only logged.
						searchPlaces();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}else{
					// Below 3 characters the cache is dropped, so the next 3-character input
					// fetches again.
					fetchedWord = "";
					allPlaces.clear();
					places.clear();
				}
				
				placeListArrayAdapter.notifyDataSetChanged();
			}
		});    	
    	
		// The adapter wraps places itself, so changing that list and calling notifyDataSetChanged
		// updates the view.
		placeListArrayAdapter = new PlaceListAdapter(this, R.layout.placelistrow, places);
		
		placeList.setAdapter(placeListArrayAdapter);
    	placeList.setClickable(true);  
    	
    	/**
    	 * When an item is clicked, we return the selected Place
    	 */
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id){

				Object object = placeList.getItemAtPosition(position);

				if(object instanceof Place){
					Place selectedPlace = (Place)object;
					returnSelectedPlace(selectedPlace);					
				}
			}
		});
    }
	
	/** Retain places, the last server result, its word, search text and type when the screen is rotated.*/
	@Override
	public Object onRetainNonConfigurationInstance(){
		DataToStore data = new DataToStore();
		data.places = places;
		data.allPlaces = allPlaces;
		data.fetchedWord = fetchedWord;
		data.textEditText = nameEditText.getText().toString();
		data.type = type;
		
		return data;
	}
	
	/** Searches places according to given name.*/
	private void searchPlaces() throws InterruptedException, ExecutionException{
		// Cleared before fetching so postSearchPlaces adds only the new results.
		allPlaces.clear();		
		
		// Checked again after trimming, because the raw text may reach 3 characters only through
		// spaces.
		String placeName = nameEditText.getText().toString().trim();
		
		if(placeName.length() >= MIN_NUM_CHARS_TO_SEARCH){
			// places is the list the controller fills with results.
			if(type == 1)
				placeController.searchStops(placeName, places, placeControllerRequestError, updatePlacesCommand, 
													getApplicationContext());
			else
				placeController.searchPOIs(placeName, places, placeControllerRequestError, updatePlacesCommand, 
													getApplicationContext());
		}
	}
	
	/**
	 * Runs when a search request finishes. On success the fetched places become the cache for
	 * local filtering. On error both lists are emptied and the message is shown, and a missing
	 * connection closes the screen.
	 */
	private void postSearchPlaces(){
		
		// The result replaces the cache: after a rotation while fetching, the old screen ends the
		// request sent before it on these same lists, and the restored text sends another one.
		if(!placeControllerRequestError.hasError()){
			allPlaces.clear();
			allPlaces.addAll(places);
		}else{
			allPlaces.clear();
			places.clear();
			Toast.makeText(getApplicationContext(), placeControllerRequestError.getErrorMessageToUser(), 
					Toast.LENGTH_LONG).show();
			
			if(placeControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound)
				finish();
		}
		
		placeListArrayAdapter.notifyDataSetChanged();
		
		// Reset so the next search does not see this request's error.
		placeControllerRequestError.reset();
	}
	
	/*
	 * Returns the selected place to the calling activity.
	 */
	public void returnSelectedPlace(Place place){

		Intent intent = new Intent();
		
		if(place != null){
			intent.putExtra("place", place);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// Display a message asking the user to select a place (stop or POI)
			Toast.makeText(getApplicationContext(), getString(R.string.aPlaceMustBeSelectedError), 
					Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Create dialog / overlay for display help message.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		
		if(id==HELP_DIALOG){
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView)dialog.findViewById(R.id.text);
			
			// Help text follows type: 1 is stops, anything else POIs.
			if(type == 1)
				text.setText(getString(R.string.helpDialogTextSearchSelectScreenStop));
			else
				text.setText(getString(R.string.helpDialogTextSearchSelectScreenPOI));
			
			dialog.setCancelable(true);
			return dialog;
		}
		
		return super.onCreateDialog(id);
	}	
	
	/**
	 * When HELP button is clicked, help message is showed over context.
	 */
	public void displayContextHelp(View v){
		showDialog(HELP_DIALOG);
	}
	
	/** 
	 * Inner class for store data when the device is rotated.
	 * */
	private class DataToStore{
		public ArrayList<Place> places;
		public ArrayList<Place> allPlaces;
		public String fetchedWord;
		public String textEditText;	
		public int type;
	}
	
	/**
	 * Inner class run after a place search finishes.
	 */
	public class UpdatePlacesCommand extends PostControllerRequestCommand<SearchSelectScreen>{
		
		public UpdatePlacesCommand(SearchSelectScreen searchSelectScreenInstance) {
			super(searchSelectScreenInstance);
		}

		@Override
		public void execute() {
			activity.postSearchPlaces();
		}
	}
}
