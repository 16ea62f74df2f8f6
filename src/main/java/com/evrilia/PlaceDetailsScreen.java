package com.evrilia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.Place;

/**
 * Tabs, in order: details, map, next departures (stops only). tabNum picks the tab shown first.
 */
public class PlaceDetailsScreen extends SubTabActivity {
	/**
	 * Index of the tab shown first
	 */
	private int tabNum;
	/**
	 * Tab bar used to separate place details and the location of the stop or the POI on a Google Map
	 */
	private TabHost tab;
	/**
	 * Place to show the details of
	 */
	private Place place;
	
	/**
	 * Constants used to launch different Help Dialogs
	 */	
	private static final int HELP_DIALOG = 999;
	
	
	
	/**
	 * Definition fo the activity according to the data sent by the intent	
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.placedetailsscreen);
		
		//Restore data backed-up before activity destruction
		DataToStore dataToStore=(DataToStore)getLastNonConfigurationInstance();
		
		if(dataToStore == null) //first time called
		{
			//Get the place and tab parameters parsed by the intent
			Bundle bundle = getIntent().getExtras();
			place = (Place) bundle.getSerializable("place");
			// Defaults to 0 when the extra is missing. Values outside 0..2 are reset to 0.
			tabNum = bundle.getInt("tabNum",0);
			
			if(tabNum >= 3 || tabNum < 0)
				tabNum = 0;//if tabNum is out of range
		}else
		{
			//Data loaded after screen rotation
			place = dataToStore.place;
			tabNum = dataToStore.tabNum;
		}
		
		// Only stops are stored in the local database.
		if (place.getType() == Place.TypeOfPlace.Stop)
		{
			PlaceController placeController = new PlaceController(getApplicationContext());
			placeController.storePlaceInLocalDB(place);
		}
		
		TabHost mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		
		//Tab with place details
	    Intent intent = new Intent();
		intent.putExtra("place", place);
	    intent.setClass(this, PlaceDetailsScreenFirstTab.class);
	    
	    TabHost.TabSpec spec=mTabHost.newTabSpec("tid1");
	    spec.setIndicator(getString(R.string.details)).setContent(intent);
	    mTabHost.addTab(spec);
	    
		//Tab with place on the Map
	    intent = new Intent();
		intent.putExtra("place", place);
	    intent.setClass(this, PlaceDetailsScreenSecondTab.class);
	    
	    spec=mTabHost.newTabSpec("tid2");
		spec.setIndicator(getString(R.string.map)).setContent(intent);
		
	    mTabHost.addTab(spec);
	    
	    //If the place is a stop, display the timings Tab
	  	if (place.getType() == Place.TypeOfPlace.Stop)
	  	{
	  	    // This tab is added after the map tab. For a stop the indices are details 0, map 1 and
	  	    // departures 2. For other places index 2 does not exist, so it falls back to 0.
	  	    Intent departuresIntent = new Intent();
			departuresIntent.putExtra("place", place);
		    departuresIntent.setClass(this, PlaceDetailsScreenThirdTab.class);
		    
			spec=mTabHost.newTabSpec("tid3");
			spec.setIndicator(getString(R.string.nextDepartures)).setContent(departuresIntent);
			
			//Only add this tabs if the place is a stop
		    mTabHost.addTab(spec);
	  	}
		else //place is not a stop, so it has no timings tab
			if(tabNum == 2)
		  		tabNum = 0;
	  	
		// Must run after every tab is added so that tabNum refers to an existing index.
		mTabHost.setCurrentTab(tabNum);
	    tab = mTabHost;
		// Colours are set again on each tab change because only the current tab is highlighted.
		setTabColor(mTabHost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {		
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(tab);		
			}
		});		
	}
	
	/**
	 * Change the color (highlight) and height of the tab bar
	 */
	public void setTabColor(TabHost tabHost) {
		String actionBarHeight = getResources().getString(R.dimen.actionBarHeight);
		// Drops the last five characters of the dimension string and parses the rest as a whole
		// number. For example, 48 at density 2.0 gives 96 pixels.
		int actionBarHeightValue = Integer.parseInt(actionBarHeight.substring(0, actionBarHeight.length() - 5));
		int actionBarHeightValueInPixels = (int)(actionBarHeightValue * (getResources().getDisplayMetrics().density) + 0.5f);
		
		// tabHost must be non-null, since this version does not check it.
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
		{
		    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tab));
		    tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = actionBarHeightValueInPixels;
		    TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(getResources().getColor(R.color.backgroundColor));
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(getResources().getColor(R.color.tabHighlighted));
	}
	
	/**
	 * Allows data to be shared between the activity and other system components
	 * when the device changes its configuration.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore dataToStore=new DataToStore();
		
		dataToStore.place = place;
		// This is the tab chosen at creation. Switching tabs does not update it, so a rotation
		// reopens that tab.
		dataToStore.tabNum = tabNum;
		
		return(dataToStore);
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
			helpText.setText(getString(R.string.helpDialogTextPlaceDetailsScreen));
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
	 * Allows data to be shared between the activity and other system components
	 * when the device changes its configuration.
	 */
	private class DataToStore {
		public Place place;
		public int tabNum;
	}
}
