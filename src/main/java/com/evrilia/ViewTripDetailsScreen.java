package com.evrilia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrilia.datatype.Trip;

/**
* This class represents the view trip details main screen that enables the user
* to view trip details in a list or on a map. (Consists of two other classes: 
* ViewTripDetailsScreenFirstTab and ViewTripDetailsScreenSecondTab.)
* This screen extends SubTabActivity.
* 
* It sets up the tab view and adds the different tabs.
*/
public class ViewTripDetailsScreen extends SubTabActivity {

	private static final int HELP_DIALOG = 999;

	private Trip trip;
	private TabHost tab;

	/**
	 * onCreate method retrieves trip details
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearstopsscreen);

		// After a configuration change the retained trip is used. Otherwise the starting intent
		// must carry extras holding a Trip under "trip".
		DataToStore data = (DataToStore) getLastNonConfigurationInstance();
		if (data == null) {
			Bundle bundle = getIntent().getExtras();
			trip = (Trip) bundle.getSerializable("trip");
		} else {
			trip = data.trip;
		}
		
		/*
		 * Handler for the first tab
		 */
		Intent intentA = new Intent();
		// Both tabs receive the same trip under the key "trip", which the tab activities read back
		// from their extras.
		intentA.putExtra("trip", trip);
		intentA.setClass(this, ViewTripDetailsScreenFirstTab.class);
		
		// Set first tab
		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		final TabHost.TabSpec tabSpecA = tabHost.newTabSpec("tid1");
		tabSpecA.setIndicator(getString(R.string.list)).setContent(intentA);
		
		// Set second tab
		TabHost.TabSpec tabSpecB = tabHost.newTabSpec("tid2");
		tabSpecB.setIndicator(getString(R.string.map));
		
		/*
		 * Handler for the second tab
		 */
		Intent intentB = new Intent(getApplicationContext(),
				ViewTripDetailsScreenSecondTab.class);
		intentB.putExtra("trip", trip);
		tabSpecB.setContent(intentB);

		// Tab A is added first, so the list is the current tab at index 0 when the screen opens.
		tabHost.addTab(tabSpecA);
		tabHost.addTab(tabSpecB);

		tab = tabHost;
		setTabColor(tabHost);
		// The colors are reapplied on every tab change so the highlight follows the current tab.
		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String arg0) {

				setTabColor(tab);
			}
		});
	}

	/**
	 * Sets tab properties
	 * @param tabIn
	 */
	public void setTabColor(TabHost tabIn) {
		// get actionbar height value
		String height = getResources().getString(R.dimen.actionBarHeight);
		// convert to number
		height = height.substring(0, height.length() - 5);
		// needed for conversion about dp to px
		float scale = getResources().getDisplayMetrics().density;
		// convert to pixel
		int pixelHeight = (int) (Integer.parseInt(height) * scale + 0.5f);
		
		// pixelHeight converts dp to px, rounding to nearest. If the dimension string reads
		// "48.0dip", dropping five characters leaves "48", and at density 2.0 this gives (int)(96
		// + 0.5) = 96. parseInt throws if anything other than an integer remains. Every tab gets
		// the plain color in the loop, and the current tab is highlighted after it.
		for (int i = 0; i < tabIn.getTabWidget().getChildCount(); i++) {
			// set background color
			tabIn.getTabWidget().getChildAt(i)
					.setBackgroundColor(getResources().getColor(R.color.tab));
			// to fix the text color
			final TextView tv = (TextView) tabIn.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			// Each tab indicator must contain a TextView with android.R.id.title, otherwise tv is
			// null here.
			tv.setTextColor(getResources().getColor(R.color.backgroundColor));
			// set tab height to height of actionbar
			tabIn.getTabWidget().getChildAt(i).getLayoutParams().height = pixelHeight;
		}
		// set different color for highlighted
		tabIn.getTabWidget()
				.getChildAt(tabIn.getCurrentTab())
				.setBackgroundColor(
						getResources().getColor(R.color.tabHighlighted));

	}

	/**
	 * Restore trip details
	 * @return
	 */
	public Object onRetainNonConfigurationInstance() {
		// retain trip for later
		DataToStore data = new DataToStore();
		// Only the trip is retained. The tab host and its tabs are rebuilt in onCreate.
		data.trip = trip;

		return data;
	}

	/**
	 * Display context help
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		if (id == HELP_DIALOG) {
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.helpdialogscreen);
			dialog.setTitle(getString(R.string.helpDialogTitle));
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText(getString(R.string.helpDialogTextViewTripDetailsScreen));
			dialog.setCancelable(true);
			return dialog;
		}

		return super.onCreateDialog(id);
	}
	
	/**
	 * Handle HELP button and call help dialog
	 * @param v View
	 */
	public void displayContextHelp(View v) {
		showDialog(HELP_DIALOG);
	}
	
	/**
	 * Class to store the trip object 
	 */
	private class DataToStore {

		public Trip trip;

	}
	
	/**
	 * Remove character 
	 * @param str String containing string
	 * @param strip The character to remove
	 * @return The string without the character
	 */
	public String RemoveChar(String str, char strip) {
	    // Builds a new string with every occurrence of strip removed. Empty input, or input made
	    // only of strip, returns an empty string.
	    String temp = "";
	    for (int j=0; j<str.length(); j++) {
	        if (str.charAt(j)!= strip)
	            temp = temp + str.charAt(j);
	    }

	    return temp;
	}
}
