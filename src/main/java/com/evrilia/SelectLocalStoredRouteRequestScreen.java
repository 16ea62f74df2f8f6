/*
 * Shows the route requests stored on the device in a list and opens the route finder screen for
 * the one the user taps. onCreate loads routeRequests from the controller or from the object kept
 * over a configuration change, and onRetainNonConfigurationInstance returns that same list so it
 * can be reused. The help button goes through showDialog, which builds the dialog in
 * onCreateDialog under the HELP_DIALOG id.
 */
package com.evrilia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilia.controller.RouteRequestController;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.lists.RouteRequestListAdapter;

import java.util.ArrayList;

/**
 * This class is responsible to response the interaction of user and 
 * select local stored route request screen
 */
public class SelectLocalStoredRouteRequestScreen extends SubActivity {

    /**
     * The same id must be used by displayContextHelp and onCreateDialog, or the help dialog is
     * never built.
     */
    private static final int HELP_DIALOG = 999;
    
    /**
     * Backs the list adapter and is never null once onCreate has run, since a missing result
     * becomes an empty list.
     */
    private ArrayList<RouteRequest> routeRequests;
	private RouteRequestController rrc;
	private RouteRequestListAdapter rrListArrayAdapter;
	
	/**
	 * Restore or load stored route requests
	 * Initializes route request list
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectlocalstoredrouterequestscreen);
		final ListView rrListView = (ListView)findViewById(R.id.selectLocalStoredRouteRequestScreenListView);
		
		rrc = new RouteRequestController(getApplicationContext());
		
		// Non-null only when the activity is recreated after a configuration change; the kept list
		// is then reused without asking the controller again and without the empty-result toast.
		DataToStore data = (DataToStore)getLastNonConfigurationInstance();
		if (data==null) {
		    routeRequests = rrc.getStoredRouteRequests();
	
		    // A null or empty result shows a toast, and the adapter below gets an empty list.
		    if(routeRequests == null || routeRequests.size() <= 0) {
		        CharSequence text = getString(R.string.noResultsFoundError);
		        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		        toast.show();
		        routeRequests = new ArrayList<RouteRequest>();
		    }
		} else {
			routeRequests = data.routeRequests;
		}
		
		// The adapter is given the same list instance that onRetainNonConfigurationInstance later
		// keeps.
		rrListArrayAdapter = new RouteRequestListAdapter(this, R.layout.routerequestlistrow,routeRequests);
		rrListView.setAdapter(rrListArrayAdapter);
		rrListView.setClickable(true);
					
		rrListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View v,int index, long arg3) {
				Object o = rrListView.getItemAtPosition(index);
				
				// Taps are ignored unless the row holds a RouteRequest.
				if(o instanceof RouteRequest){
					RouteRequest rr = (RouteRequest)o;  
					displayRouteFinderScreen(rr);
				}
				
			}
		});
	}
	
	public Object onRetainNonConfigurationInstance ()
	{
		DataToStore data = new DataToStore();
		data.routeRequests = routeRequests;
		return data;
	}
	
	/**
	 * Handle the help button and display help dialog box
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        
		if (id == HELP_DIALOG) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.helpdialogscreen);
            dialog.setTitle(getString(R.string.helpDialogTitle));
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText(getString(R.string.helpDialogTextSelectLocalStoredRouteRequestScreen));
            dialog.setCancelable(true);
            return dialog;
        }
        
        // Any other id is left to the base class.
        return super.onCreateDialog(id);
    }
	
	/**
	 * Display context help
	 */
	public void displayContextHelp(View view) {
        showDialog(HELP_DIALOG);
    }
	
	/**
	 * Display route finder screen
	 */
	public void displayRouteFinderScreen(RouteRequest request) {

		Intent intentRD = new Intent(getApplicationContext(), RouteFinderScreen.class);
		Bundle bundle = new Bundle();
		// putSerializable needs RouteRequest to be Serializable for it to be passed in the bundle.
		bundle.putSerializable("routeRequest", request);
		bundle.putInt("type", 2);
		intentRD.putExtras(bundle);

		startActivity(intentRD);
	}

	
	/**
	 * This class stores route request list
	 */
	private class DataToStore {
		
		/**
		 * Set only in onRetainNonConfigurationInstance and read back in onCreate.
		 */
		public ArrayList<RouteRequest> routeRequests;
						
	}
}
