/*
 * Lets the user pick a provider, then one of its lines, then a place on that line in one of two
 * directions, and returns the chosen Place to the caller under the extra "place" with RESULT_OK.
 * Each level is a spinner over a list whose position 0 holds a shared prompt object. Choosing a
 * new entry empties the lists below it and calls a load method, which shows the loading dialog and
 * hands a controller the list to fill, an error holder and a command. The command's execute calls
 * the matching post method, which reads the error, puts the prompts back at position 0 and
 * refreshes the adapters. Lists, selected indices and any pending request cross a rotation through
 * onRetainNonConfigurationInstance.
 */
package com.evrilia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.inscription.ChangeLogDialog;
import com.evrilia.controller.LineController;
import com.evrilia.controller.PlaceController;
import com.evrilia.controller.ProviderController;
import com.evrilia.datatype.Line;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.Provider;
import com.evrilia.localdatabase.model.MessageLocalModel;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.util.ArrayList;

public class SelectPlaceScreen extends SubActivity {
	
	/**
	 * The controllers are built anew in every onCreate. Only the commands and errors of a pending
	 * request are carried across a rotation, not the controllers.
	 */
	private ProviderController providerController;
	private LineController lineController;
	private PlaceController placeController;
	
	/**
	 * Each list backs one ArrayAdapter, which keeps a reference to that list. So the list is
	 * changed in place and then notifyDataSetChanged is called, rather than being replaced by a
	 * new list.
	 */
	private ArrayList<Provider> providers;
	private ArrayList<Line> linesByProvider;
	/**
	 * Holds the raw places of a line as handed to the place controller, marker entries included.
	 * postGetAllPlacesByLine splits it into the go and return lists.
	 */
	private ArrayList<Place> allPlacesByLine;
	private ArrayList<Place> goPlacesByLine;
	private ArrayList<Place> returnPlacesByLine;
	
	private ArrayAdapter<Provider> providerSpinnerArrayAdapter;
	private ArrayAdapter<Line> lineSpinnerArrayAdapter;
	private ArrayAdapter<Place> goPlaceSpinnerArrayAdapter;
	private ArrayAdapter<Place> returnPlaceSpinnerArrayAdapter;
	
	/**
	 * The listeners and returnSelectedPlace test for these prompt entries by identity (==), not
	 * equals. They are static and are rebuilt only on a first load, so after a rotation the
	 * retained lists still hold these same objects and the identity checks still match.
	 */
	private static Provider selectProviderOption;
	private static Line selectLineOption;
	private static Place selectPlaceOption;
	
	private Spinner providerSpinner;
	private Spinner lineSpinner;
	private Spinner goPlaceSpinner;
	private Spinner returnPlaceSpinner;
	private ImageView warningSignProvider;
	private ImageView warningSignLine;
	private ImageView warningSignGoStop;
	private ImageView warningSignReturnStop;
	private TextView providerTxt;
	private TextView goPlacesLabel;
	private TextView returnPlacesLabel;
	private LinearLayout lineAndPlacesLayout;
	
    /**
     * -1 means nothing is chosen at that level; any other value is a spinner position, where 0 is
     * the prompt. The listeners compare against these values so that a repeat report of the
     * current choice is ignored.
     */
    private int selectedProviderIndex = -1;
	private int selectedLineIndex = -1;
	private int selectedGoPlaceIndex = -1;
	private int selectedReturnPlaceIndex = -1;
	
	/**
	 * There is one error holder and one command for each kind of request, and each pair goes to
	 * its controller with the request. The post method reads the error, and the command's execute
	 * is what calls that post method.
	 */
	ControllerRequestError providerControllerRequestError;
	Command updateProvidersCommand;
	 
	ControllerRequestError lineControllerRequestError;
	Command updateLinesCommand;
	
	ControllerRequestError placeControllerRequestError;
	Command updatePlacesCommand;
	
	ProgressDialog loadingDialog;

    /**
     * Id that displayContextHelp passes to showDialog, and that onCreateDialog switches on.
     */
    private static final int HELP_DIALOG = 999;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectplacescreen);
		
		providerController = new ProviderController();
		lineController = new LineController();
		placeController = new PlaceController(this.getApplicationContext());
		
		updateProvidersCommand = new UpdateProvidersCommand(this);
		updateLinesCommand = new UpdateLinesCommand(this);
		updatePlacesCommand = new UpdatePlacesCommand(this);
		
		providerControllerRequestError = new ControllerRequestError(this.getApplicationContext());
		lineControllerRequestError = new ControllerRequestError(this.getApplicationContext());
		placeControllerRequestError = new ControllerRequestError(this.getApplicationContext());

		providerSpinner = (Spinner)findViewById(R.id.selectStopScreenProviderSpinner);
		lineSpinner = (Spinner)findViewById(R.id.selectStopScreenLineSpinner);
		// The line spinner stays disabled until a provider is chosen. The two direction spinners
		// stay hidden until places have been split into them.
		lineSpinner.setEnabled(false);
		goPlaceSpinner = (Spinner)findViewById(R.id.selectStopScreenGoPlaceSpinner);
		goPlaceSpinner.setVisibility(View.GONE);

		returnPlaceSpinner = (Spinner)findViewById(R.id.selectStopScreenReturnPlaceSpinner);
		returnPlaceSpinner.setVisibility(View.GONE);
		lineAndPlacesLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		
		providerTxt = (TextView) findViewById(R.id.textView1);
		goPlacesLabel = (TextView) findViewById(R.id.goPlaceLabel);
		returnPlacesLabel = (TextView) findViewById(R.id.returnPlaceLabel);
		// The direction labels keep their text across a rotation, as the places they name do.
		goPlacesLabel.setFreezesText(true);
		returnPlacesLabel.setFreezesText(true);
		
		warningSignProvider = (ImageView) findViewById(R.id.warningProvider);
		warningSignLine = (ImageView) findViewById(R.id.warningLine);
		warningSignGoStop = (ImageView) findViewById(R.id.warningGoStop);
		warningSignReturnStop = (ImageView) findViewById(R.id.warningReturnStop);
		
		Button okButton = (Button)findViewById(R.id.selectStopScreenOKButton);
		
		// One indeterminate dialog serves all three requests. Each load method shows it, and each
		// post method dismisses it on both the success and the error branch.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		
		// This is non-null only when the activity is recreated after a configuration change, and
		// it then holds the DataToStore that onRetainNonConfigurationInstance returned.
		DataToStore dataStore = (DataToStore) getLastNonConfigurationInstance();
		
		if (dataStore == null){//first time load (not orientation change)
			
			// Fresh prompt objects are made and placed in each spinner's list, so every spinner
			// shows a prompt before anything loads. allPlacesByLine gets no prompt, because it is
			// only ever split and never shown.
			selectProviderOption = new Provider(getString(R.string.selectOneProvider), new ArrayList<Message>());
			selectLineOption = new Line(getString(R.string.selectOneLine),new ArrayList<Message>());
			selectPlaceOption = new Place(getString(R.string.selectOnePlace));
			
			providers = new ArrayList<Provider>();
			linesByProvider = new ArrayList<Line>();
			allPlacesByLine = new ArrayList<Place>();
			goPlacesByLine = new ArrayList<Place>();
			returnPlacesByLine = new ArrayList<Place>();
			
			providers.add(selectProviderOption);
			linesByProvider.add(selectLineOption);
			goPlacesByLine.add(selectPlaceOption);
			returnPlacesByLine.add(selectPlaceOption);

			providerSpinnerArrayAdapter = new ArrayAdapter<Provider>(this, android.R.layout.simple_spinner_item, providers);
			providerSpinner.setAdapter(providerSpinnerArrayAdapter);
			lineSpinnerArrayAdapter = new ArrayAdapter<Line>(this, android.R.layout.simple_spinner_item, linesByProvider);
			lineSpinner.setAdapter(lineSpinnerArrayAdapter);
			goPlaceSpinnerArrayAdapter = new ArrayAdapter<Place>(this, android.R.layout.simple_spinner_item, goPlacesByLine);
			goPlaceSpinner.setAdapter(goPlaceSpinnerArrayAdapter);
			returnPlaceSpinnerArrayAdapter = new ArrayAdapter<Place>(this, android.R.layout.simple_spinner_item, returnPlacesByLine);
			returnPlaceSpinner.setAdapter(returnPlaceSpinnerArrayAdapter);
			
			// In single-provider mode, postGetAllProviders then selects the first provider by
			// itself.
			loadProviders();
		
		} else {//orientation change detected -> restore the spinners values (screen state)
		
			//Create the ArrayLists from the spinners data which have survived the orientation change
			providers = new ArrayList<Provider>();
			linesByProvider = new ArrayList<Line>();
			allPlacesByLine = new ArrayList<Place>();
			goPlacesByLine = new ArrayList<Place>();
			returnPlacesByLine = new ArrayList<Place>();
			
			selectedProviderIndex = dataStore.selectedProviderIndex;
			selectedLineIndex = dataStore.selectedLineIndex;
			selectedGoPlaceIndex = dataStore.selectedGoPlaceIndex;
			selectedReturnPlaceIndex = dataStore.selectedReturnPlaceIndex;
			
			// addAll copies the retained entries into new lists. allPlacesByLine stays empty
			// unless the loading branch below takes over the retained list that a pending request
			// is filling.
			providers.addAll(dataStore.providers);
			linesByProvider.addAll(dataStore.linesByProvider);
			goPlacesByLine.addAll(dataStore.goPlacesByLine);
			returnPlacesByLine.addAll(dataStore.returnPlacesByLine);
			
			// A request still loading fills the retained lists and ends in this activity, through
			// the retained commands and errors, with its loading dialog shown again.
			if (dataStore.loading){
				providers = dataStore.providers;
				linesByProvider = dataStore.linesByProvider;
				allPlacesByLine = dataStore.allPlacesByLine;
				providerControllerRequestError = dataStore.providerControllerRequestError;
				lineControllerRequestError = dataStore.lineControllerRequestError;
				placeControllerRequestError = dataStore.placeControllerRequestError;
				updateProvidersCommand = dataStore.updateProvidersCommand.setActivity(this);
				updateLinesCommand = dataStore.updateLinesCommand.setActivity(this);
				updatePlacesCommand = dataStore.updatePlacesCommand.setActivity(this);
				loadingDialog.show();
			}

			providerSpinnerArrayAdapter = new ArrayAdapter<Provider>(this, android.R.layout.simple_spinner_item, providers);
			providerSpinner.setAdapter(providerSpinnerArrayAdapter);
			lineSpinnerArrayAdapter = new ArrayAdapter<Line>(this, android.R.layout.simple_spinner_item, linesByProvider);
			lineSpinner.setAdapter(lineSpinnerArrayAdapter);
			goPlaceSpinnerArrayAdapter = new ArrayAdapter<Place>(this, android.R.layout.simple_spinner_item, goPlacesByLine);
			goPlaceSpinner.setAdapter(goPlaceSpinnerArrayAdapter);
			returnPlaceSpinnerArrayAdapter = new ArrayAdapter<Place>(this, android.R.layout.simple_spinner_item, returnPlacesByLine);
			returnPlaceSpinner.setAdapter(returnPlaceSpinnerArrayAdapter);
			
			//Update the spinner with the selected elements, and show them as the loads did
			if (providers.size() > 1){
				lineAndPlacesLayout.setVisibility(View.VISIBLE);
			}
			// The views come fresh from the layout, so single-provider mode has to hide the
			// provider row again here.
			if (!ProjectConfiguration.multiProvider){
				providerSpinner.setVisibility(View.GONE);
				providerTxt.setVisibility(View.GONE);
			}
			// Selections and indices are restored before the listeners below are attached. When a
			// spinner then reports its restored position, the listener finds the index equal to
			// the stored one and starts no reload.
			if (selectedProviderIndex > -1){
				providerSpinner.setSelection(selectedProviderIndex);
				lineSpinner.setEnabled(true);
			}
			if (selectedLineIndex > -1){
				lineSpinner.setSelection(selectedLineIndex);
			}
			if (selectedGoPlaceIndex > -1){
				goPlaceSpinner.setSelection(selectedGoPlaceIndex);
			}
			if (selectedReturnPlaceIndex > -1){
				returnPlaceSpinner.setSelection(selectedReturnPlaceIndex);
			}
			showDirectionsWithPlaces();
		}
		
		providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, final int index, long id) {
				
				final Provider provider = (Provider) providerSpinner.getItemAtPosition(index);
				
				// The prompt cannot be chosen: the spinner jumps back to the previously chosen
				// provider.
				if(provider == selectProviderOption){
					
					providerSpinner.setSelection(selectedProviderIndex);

				} else {
					//If the provider is different from the previous selected
					if (index != selectedProviderIndex){ 
						
						// The lists are emptied before loadLines, so the controller fills an empty
						// lines list. The place lists stay empty until postGetAllLinesByProvider
						// puts their prompts back.
						linesByProvider.clear();
						lineSpinnerArrayAdapter.notifyDataSetChanged();
						goPlacesByLine.clear();
						goPlaceSpinnerArrayAdapter.notifyDataSetChanged();
						returnPlacesByLine.clear();
						returnPlaceSpinnerArrayAdapter.notifyDataSetChanged();
						
						loadLines(provider);

						lineSpinner.setEnabled(true);
						goPlaceSpinner.setVisibility(View.GONE);
						goPlacesLabel.setVisibility(View.GONE);
						returnPlaceSpinner.setVisibility(View.GONE);
						returnPlacesLabel.setVisibility(View.GONE);
						warningSignLine.setVisibility(View.GONE);
						warningSignGoStop.setVisibility(View.GONE);
						warningSignReturnStop.setVisibility(View.GONE);
						selectedProviderIndex = index;
						selectedLineIndex = -1;
						selectedGoPlaceIndex = -1;
						selectedReturnPlaceIndex = -1;

						// When the provider has messages, the auto-show ones not seen before pop
						// up at once, and a tap on the warning icon opens all of them. Otherwise
						// the icon is hidden, so the warning of an earlier provider does not
						// linger.
						if (provider.getMsg().size() != 0){
							showAutoMessages(view.getContext(), provider.getMsg());

							warningSignProvider.setVisibility(View.VISIBLE);
							warningSignProvider.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									new ChangeLogDialog(v.getContext()).show(provider.getMsg());
									
								}
							});
						}
						else {
							warningSignProvider.setVisibility(View.GONE);
						}

					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		lineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    
			public void onItemSelected(AdapterView<?> parent, View view, final int index, long id) {
				
				final Line line = (Line) lineSpinner.getItemAtPosition(index);

				if(line == selectLineOption){
					
					lineSpinner.setSelection(selectedLineIndex);
				
				} else {
					//If the line is different from the previous selected
					if (index != selectedLineIndex){ 
						
						goPlaceSpinner.setVisibility(View.GONE);
						
						goPlacesLabel.setVisibility(View.GONE);
						
						returnPlaceSpinner.setVisibility(View.GONE);
						returnPlacesLabel.setVisibility(View.GONE);
						warningSignGoStop.setVisibility(View.GONE);
						warningSignReturnStop.setVisibility(View.GONE);
						
						goPlacesByLine.clear();
						goPlaceSpinnerArrayAdapter.notifyDataSetChanged();
						
						returnPlacesByLine.clear();
						returnPlaceSpinnerArrayAdapter.notifyDataSetChanged();
						
						loadPlaces(line);
						
						// Same message handling as for providers, using the line's messages and
						// the line warning icon.
						if (line.getMsg().size() != 0){
							showAutoMessages(view.getContext(), line.getMsg());

							warningSignLine.setVisibility(View.VISIBLE);
							warningSignLine.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									new ChangeLogDialog(v.getContext()).show(line.getMsg());
									
								}
							});
							
						}
						else {
							warningSignLine.setVisibility(View.GONE);
						}
						
						selectedLineIndex = index;
					}
				}
			} 
			
			public void onNothingSelected(AdapterView<?> parent) {
			} 
	    });
		
		goPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	 		
			public void onItemSelected(AdapterView<?> parent, View view, final int index, long id) {
				
				final Place place = (Place) goPlaceSpinner.getItemAtPosition(index);
				
				// The prompt cannot be chosen: the go spinner jumps back to the previous go place.
				if(place == selectPlaceOption){
					
					goPlaceSpinner.setSelection(selectedGoPlaceIndex);
							
				} else {
					selectedGoPlaceIndex = index;
					
			        // Choosing a go place moves the return spinner back to its prompt and sets the
			        // return index to -1. That leaves only the go index set, which is how
			        // returnSelectedPlace knows which spinner to read.
			        selectedReturnPlaceIndex = 0;
			        returnPlaceSpinner.setSelection(selectedReturnPlaceIndex);
			        selectedReturnPlaceIndex = -1;
					
			        if (place.getMsg().size() != 0){
						showAutoMessages(parent.getContext(), place.getMsg());

						warningSignGoStop.setVisibility(View.VISIBLE);
						warningSignGoStop.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								new ChangeLogDialog(v.getContext()).show(place.getMsg());
								
							}
						});
					}
					else {
						warningSignGoStop.setVisibility(View.GONE);
					}
					
				} 
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}	
		});
		
		returnPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, final int index, long id) {
				
				final Place place = (Place) returnPlaceSpinner.getItemAtPosition(index);
				
				if(place == selectPlaceOption){
					
					returnPlaceSpinner.setSelection(selectedReturnPlaceIndex);
							
				} else {
					selectedReturnPlaceIndex = index;
					
			        // This mirrors the go listener: choosing a return place moves the go spinner
			        // to its prompt and sets the go index to -1.
			        selectedGoPlaceIndex = 0;
					goPlaceSpinner.setSelection(selectedGoPlaceIndex);
					selectedGoPlaceIndex = -1;
		
					if (place.getMsg().size() != 0){
						showAutoMessages(parent.getContext(), place.getMsg());

						warningSignReturnStop.setVisibility(View.VISIBLE);
						warningSignReturnStop.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								new ChangeLogDialog(v.getContext()).show(place.getMsg());
								
							}
						});
					}
					else {
						warningSignReturnStop.setVisibility(View.GONE);
					}
					
				} 
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}	
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					
					returnSelectedPlace();
				}
			});
	} 

	/**
	 * Holder passed across a rotation. Its four indices start at -1 like the activity's own.
	 * loading decides in onCreate whether the pending request's lists, errors and commands are
	 * taken over, or only copies of the lists are used.
	 */
	private class DataToStore {
		public ArrayList<Provider> providers;
		public ArrayList<Line> linesByProvider;
		public ArrayList<Place> goPlacesByLine;
		public ArrayList<Place> returnPlacesByLine;
		public ArrayList<Place> allPlacesByLine;
		
		public int selectedProviderIndex = -1;
		public int selectedLineIndex = -1;
		public int selectedGoPlaceIndex = -1;
		public int selectedReturnPlaceIndex = -1;
		
		public boolean loading;
		public ControllerRequestError providerControllerRequestError;
		public ControllerRequestError lineControllerRequestError;
		public ControllerRequestError placeControllerRequestError;
		/**
		 * onCreate calls setActivity on each retained command so that, when the request ends, its
		 * post method runs on the new activity.
		 */
		public UpdateProvidersCommand updateProvidersCommand;
		public UpdateLinesCommand updateLinesCommand;
		public UpdatePlacesCommand updatePlacesCommand;
	}
	
	/**
	 * The same list references are handed over, not copies; onCreate copies them into fresh lists,
	 * or, while a request is loading (its dialog showing), takes the lists it fills, with its
	 * command and error. Places already split into go and return survive only through those two
	 * lists.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore dataToStore = new DataToStore();
		dataToStore.providers = providers;
		dataToStore.linesByProvider =  linesByProvider;
		dataToStore.goPlacesByLine = goPlacesByLine;
		dataToStore.returnPlacesByLine = returnPlacesByLine;
		
		dataToStore.selectedProviderIndex = selectedProviderIndex;
		dataToStore.selectedLineIndex = selectedLineIndex;
		dataToStore.selectedGoPlaceIndex = selectedGoPlaceIndex;
		dataToStore.selectedReturnPlaceIndex = 	selectedReturnPlaceIndex;
		
		dataToStore.allPlacesByLine = allPlacesByLine;
		// The dialog stays up from a load call until its post method dismisses it, so isShowing
		// here stands for a request still pending.
		dataToStore.loading = loadingDialog.isShowing();
		dataToStore.providerControllerRequestError = providerControllerRequestError;
		dataToStore.lineControllerRequestError = lineControllerRequestError;
		dataToStore.placeControllerRequestError = placeControllerRequestError;
		dataToStore.updateProvidersCommand = (UpdateProvidersCommand)updateProvidersCommand;
		dataToStore.updateLinesCommand = (UpdateLinesCommand)updateLinesCommand;
		dataToStore.updatePlacesCommand = (UpdatePlacesCommand)updatePlacesCommand;
		return dataToStore;
	}
	
	/**
	 * The loading dialog goes with the activity, so that a rotation leaks no window.
	 */
	@Override
	protected void onDestroy() {
		loadingDialog.dismiss();
		super.onDestroy();
	}

	
	
	/**
	 * The controller gets the providers list, the provider error and the provider command;
	 * UpdateProvidersCommand then leads to postGetAllProviders.
	 */
	private void loadProviders(){

		loadingDialog.show();
		providerController.getAllProviders(providers, providerControllerRequestError, updateProvidersCommand, getApplicationContext());
		
    }
	
	/**
	 * This runs through UpdateProvidersCommand once the provider request ends. On success it puts
	 * the prompt first and shows the line and place area. On error it shows the error's message
	 * and closes the screen only when no connection was found.
	 */
	public void postGetAllProviders() {
		 
		if (! providerControllerRequestError.hasError()){
		
			// With the prompt at position 0, the real providers start at position 1, which is the
			// position the single-provider branch selects.
			providers.add(0, selectProviderOption);
			providerSpinnerArrayAdapter.notifyDataSetChanged();
			
			// In single-provider mode, the first real provider is selected directly, its lines are
			// loaded, and the provider row is hidden. Its index is kept, so the provider listener
			// does not load the lines again.
			if (!ProjectConfiguration.multiProvider){
				
				providerSpinner.setAdapter(providerSpinnerArrayAdapter);
				providerSpinner.setSelection(1);
				final Provider firstProvider = (Provider) providerSpinner.getItemAtPosition(1);
				
				linesByProvider.clear();
				lineSpinnerArrayAdapter.notifyDataSetChanged();
				goPlacesByLine.clear();
				goPlaceSpinnerArrayAdapter.notifyDataSetChanged();
				returnPlacesByLine.clear();
				returnPlaceSpinnerArrayAdapter.notifyDataSetChanged();
				
				loadLines(firstProvider);

				lineSpinner.setEnabled(true);
				selectedProviderIndex = 1;
				selectedLineIndex = -1;
				selectedGoPlaceIndex = -1;
				selectedReturnPlaceIndex = -1;
				
				providerSpinner.setVisibility(View.GONE);
				providerTxt.setVisibility(View.GONE);
				
			}
			
			// The line and place area appears only once providers have loaded; onCreate's restore
			// path uses the provider list size for the same test.
			lineAndPlacesLayout.setVisibility(View.VISIBLE);
			
			loadingDialog.dismiss();
			
		
		} else {
			loadingDialog.dismiss();
			Toast.makeText(this.getApplicationContext(), providerControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
			
			// Only a missing connection closes the screen. Any other error leaves it open, with
			// the toast shown and the dialog gone.
			if (providerControllerRequestError.getError().equals(ControllerRequestError.TypeOfError.InternetConnectionNotFound)){
				SelectPlaceScreen.this.finish() ;
			}
		}
	}
	
	/**
	 * Holds the activity given to it, which setActivity can replace after a rotation, and forwards
	 * execute to that activity's postGetAllProviders.
	 */
	public class UpdateProvidersCommand extends PostControllerRequestCommand<SelectPlaceScreen>  {

		public UpdateProvidersCommand(SelectPlaceScreen activity) {
			super(activity);
		}

		@Override
		public void execute() {
			this.activity.postGetAllProviders();
		}
	}
	 
	
	
	 /**
	  * The controller fills linesByProvider, which the provider listener or the single-provider
	  * branch emptied beforehand; UpdateLinesCommand then leads to postGetAllLinesByProvider.
	  */
	 private void loadLines(Provider provider){

		 loadingDialog.show();
		 lineController.getLinesByProvider(provider, linesByProvider, lineControllerRequestError, updateLinesCommand, getApplicationContext());

	 }
	 
	 public void postGetAllLinesByProvider() {
		 	
			if (! lineControllerRequestError.hasError()){

				// Both place indices are reset, because any earlier place choice belonged to the
				// previous provider.
				selectedGoPlaceIndex = -1;
				goPlaceSpinner.setSelection(selectedGoPlaceIndex);
				
				selectedReturnPlaceIndex = -1;
				returnPlaceSpinner.setSelection(selectedReturnPlaceIndex);
				
				linesByProvider.add(0, selectLineOption);
				lineSpinnerArrayAdapter.notifyDataSetChanged();
				
				// The place lists were emptied before this request, so after these inserts each
				// holds only its prompt, and the direction spinners stay hidden.
				goPlacesByLine.add(0, selectPlaceOption);
				goPlaceSpinnerArrayAdapter.notifyDataSetChanged();
 
				returnPlacesByLine.add(0, selectPlaceOption);
				returnPlaceSpinnerArrayAdapter.notifyDataSetChanged();
				
				loadingDialog.dismiss();

			} else {
				loadingDialog.dismiss();
				Toast.makeText(this.getApplicationContext(), lineControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
				
				// As with providers, only a missing connection closes the screen.
				if (lineControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound){
					SelectPlaceScreen.this.finish() ;
				}
			}
			 
	 }
	 
	 /**
	  * Forwards execute to postGetAllLinesByProvider on the activity it currently holds.
	  */
	 public class UpdateLinesCommand extends PostControllerRequestCommand<SelectPlaceScreen> {

		 
		public UpdateLinesCommand(SelectPlaceScreen activity) {
			super(activity);
		}

		@Override
		public void execute() {
			this.activity.postGetAllLinesByProvider();
		}
		 
	 }
	 
	 
	 /**
	  * The controller fills allPlacesByLine; UpdatePlacesCommand then leads to
	  * postGetAllPlacesByLine, which splits that list.
	  */
	 private void loadPlaces(Line line){

		 loadingDialog.show();
		 placeController.getPlacesByLine(line, allPlacesByLine, placeControllerRequestError, updatePlacesCommand, getApplicationContext());
	 }
	 
	 /**
	  * Shows each direction's spinner and label once it holds real places. A size of 1 means only
	  * the prompt is present, so a direction with no real places stays hidden.
	  */
	 private void showDirectionsWithPlaces() {
		if (goPlacesByLine.size() > 1){
			goPlaceSpinner.setVisibility(View.VISIBLE);
			goPlacesLabel.setVisibility(View.VISIBLE);
		}
		if (returnPlacesByLine.size() > 1){
			returnPlaceSpinner.setVisibility(View.VISIBLE);
			returnPlacesLabel.setVisibility(View.VISIBLE);
		}
	 }
	 
	 /**
	  * Splits the line's places into the two directions, using marker entries that are never shown
	  * as places. For example, [A, B, ENDGO named X, STARTRETURN named Y, C] gives go = [prompt,
	  * A, B] and return = [prompt, C], with labels "direction: X" and "direction: Y". Without an
	  * ENDGO marker, every place lands in go and the return direction stays hidden.
	  */
	 public void postGetAllPlacesByLine() {
		 	
			if (! placeControllerRequestError.hasError()){

				String direction = getResources().getString(R.string.direction);
				boolean go = true;

				for(final Place place : allPlacesByLine){
						
						// Reaching the end-of-go marker names the go direction and switches every
						// later place to the return list.
						if (place.getCode().equals("OPT_DUMMY_ENDGO")){

							goPlacesLabel.setText(direction + ": " + place.getName());
							go = false;
						}
						else if (place.getCode().equals("OPT_DUMMY_STARTRETURN")){
							
							returnPlacesLabel.setText(direction + ": " + place.getName());
						}
						else {
							// The marker entries themselves are never added, so a spinner shows
							// only real places.
							if (go) goPlacesByLine.add(place);
							else returnPlacesByLine.add(place);
						}
				}

				// The prompts are inserted after the loop so they sit at position 0, ahead of the
				// real places.
				goPlacesByLine.add(0, selectPlaceOption);
				returnPlacesByLine.add(0, selectPlaceOption);
				 
				goPlaceSpinnerArrayAdapter.notifyDataSetChanged();
				returnPlaceSpinnerArrayAdapter.notifyDataSetChanged();

				showDirectionsWithPlaces();

				loadingDialog.dismiss();
				
			
			} else {
				 
				loadingDialog.dismiss();
				// On error the place lists hold no real places, so both directions and their
				// labels are hidden.
				goPlaceSpinner.setVisibility(View.GONE);
				goPlacesLabel.setVisibility(View.GONE);
				returnPlaceSpinner.setVisibility(View.GONE);
				returnPlacesLabel.setVisibility(View.GONE);
				
				Toast.makeText(this.getApplicationContext(), placeControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
				
				if (placeControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound){
					SelectPlaceScreen.this.finish() ;
				}
			}
	 }
	 
	 /**
	  * Forwards execute to postGetAllPlacesByLine on the activity it currently holds.
	  */
	 public class UpdatePlacesCommand extends PostControllerRequestCommand<SelectPlaceScreen> {


		public UpdatePlacesCommand(SelectPlaceScreen activity) {
			super(activity);
		}

		@Override
		public void execute() {
			this.activity.postGetAllPlacesByLine();
		}
		 
	 } 
	
	 /**
	  * Reads the go spinner when a go place was chosen, otherwise the return spinner. It returns
	  * that place and closes the screen, or shows a toast and stays open when no real place is
	  * chosen.
	  */
	 public void returnSelectedPlace() {
		    Intent returnIntent = new Intent();
		    
		    Place place = null;
		    
		    // The go index is checked first. The place listeners clear the other direction's
		    // index, so only the direction chosen last is still set.
		    if (selectedGoPlaceIndex!=-1){
		    	place = (Place) goPlaceSpinner.getSelectedItem();
		    }
		    else if (selectedReturnPlaceIndex!=-1){
		    	place = (Place) returnPlaceSpinner.getSelectedItem();
		    }
		    
		 	// place is null when neither index is set, and it is the prompt when the chosen
		 	// spinner is still on position 0; both cases give the toast instead of a result.
		 	if(place != null && place != selectPlaceOption){
				
				returnIntent.putExtra("place",place);
		    	setResult(RESULT_OK,returnIntent);
		    	finish();
			} else {
				Toast.makeText(this.getApplicationContext(),getString(R.string.aPlaceMustBeSelectedError),Toast.LENGTH_LONG).show();
			}
		}
	 
		
		
		@Override
		protected Dialog onCreateDialog(int id) {
		  
			switch(id) {

				// This builds the help dialog for this screen, which the activity keeps and shows.
				// It is opened by displayContextHelp.
				case HELP_DIALOG:
					Dialog helpDialog = new Dialog(this);
					helpDialog.setContentView(R.layout.helpdialogscreen);
					helpDialog.setTitle(getString(R.string.helpDialogTitle));
					TextView text = (TextView) helpDialog.findViewById(R.id.text);
					
					text.setText(getString(R.string.helpDialogTextSelectPlaceScreen));
					helpDialog.setCancelable(true);
					return helpDialog;
			}
			  
			// Any other id falls through to the default handling.
			return super.onCreateDialog(id);
	 	}
		 
		/**
		 * It takes a View so that it fits the signature Android requires for a click handler named
		 * in a layout. showDialog builds the dialog through onCreateDialog on the first call.
		 */
		public void displayContextHelp(View button) {
		    showDialog(HELP_DIALOG);
		}

	    /**
	     * Shows at once, in one dialog, those auto-show messages whose code matches no message
	     * stored in the local database. For example, with A (auto-show, code 5), B (not auto-show)
	     * and C (auto-show, code 7), and code 5 stored, only C is shown. This method only reads
	     * the table; it records nothing as viewed.
	     */
	    public void showAutoMessages (Context ctx,  ArrayList<Message> messages) {
			
			// Check for messages already viewed --> get All from DB
	    	
	    	ArrayList<Message> messagesToShow = new ArrayList<Message>();
	    	
	    	MessageLocalModel msgManager = new MessageLocalModel(ctx);
	    	msgManager.open();
	    	
	    	// The table is read once and closed before the loop, so the comparisons below work on
	    	// that in-memory list.
	    	ArrayList<Message> allMessagesFromDB = msgManager.fetchAll();
	    	
	    	msgManager.close();
	    	
	    	boolean alreadyViewed = false;
	    	for (Message message : messages){

	    		if (message.isAutoShow()){
					
					alreadyViewed = false;
					
					for (Message messageFromDB : allMessagesFromDB){
						// A message counts as already viewed when any stored message carries the
						// same code.
						if (messageFromDB.getCode() == message.getCode()){
							alreadyViewed = true;
							break;
						}
					}
					if (!alreadyViewed){
						messagesToShow.add(message);
					}
	    			
	    		}
			}
	    	
	    	// No dialog opens when every auto-show message was already viewed or none exists.
	    	if (messagesToShow.size()>0){
	    		new ChangeLogDialog(ctx).show(messagesToShow);
	    	}
		}
}
