package com.evrilia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.inscription.ChangeLogDialog;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.SubTrip;
import com.evrilia.datatype.Trip;
import com.evrilia.lists.SubTripListAdapter;
import com.evrilia.localdatabase.model.MessageLocalModel;

import java.util.ArrayList;

/**
 * This class populates a list which displays the information on the sub trips and also incorporates the 
 * onItemClickListener for each list item.
 *
 */

public class ViewTripDetailsScreenFirstTab extends SubActivity {

	private Trip trip;

	/**
	 * Populates the list containing sub trip details
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtripdetailsscreenfirsttab);
		
		// After a configuration change the retained trip is used. Otherwise the intent must carry
		// extras holding a Trip under "trip".
		DataToStore data = (DataToStore) getLastNonConfigurationInstance();
		if(data == null) {
			Bundle bundle = getIntent().getExtras();
			trip = (Trip) bundle.getSerializable("trip");
		} else {
			trip = data.trip;
		}
		
		ListView viewTripDetailsScreenFirstTabSubTripList = (ListView)findViewById(R.id.viewTripDetailsScreenFirstTabSubTripList);
				
		// The click listener uses this same list, so a row index maps directly to a sub trip.
		final ArrayList<SubTrip> subTrips = trip.getSubTrips();
		SubTripListAdapter subTripListArrayAdapter = new SubTripListAdapter(this, R.layout.subtriplistrow, subTrips);
		viewTripDetailsScreenFirstTabSubTripList.setAdapter(subTripListArrayAdapter);

		viewTripDetailsScreenFirstTabSubTripList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
				// Only a sub trip with at least one message opens a dialog when clicked.
				SubTrip st = subTrips.get(index);
				// onClick event which displays a dialog box for sub trips
				if(st.getMsg().size() != 0) {
					ChangeLogDialog dialog = new ChangeLogDialog(arg0.getContext());
					dialog.show(st.getMsg());
				}
			}
		});
		
		// find messages that should automatically be displayed
		ArrayList<Message> msgs = new ArrayList<Message>();
		// Gathers the messages of all sub trips. Duplicates are skipped as judged by contains,
		// which uses Message.equals.
		for(SubTrip st: subTrips) {
			if(st.getMsg().size() != 0) {
				for(Message m: st.getMsg()) {
					if(!msgs.contains(m)) {
						msgs.add(m);
					}
				}
			}
		}
		// This runs on every onCreate, including recreation from a retained instance.
		showAutoMessages(this, msgs);
	}
	

	@Override
	public Object onRetainNonConfigurationInstance ()
	{
		// retain trip for later
		DataToStore data = new DataToStore();
		data.trip = trip;
		
		return data;
	}
	
	public void showAutoMessages(Context ctx, ArrayList<Message> msgs) {
		// check if there are any that contain the autoShow flag
		ArrayList<Message> autoShowMessages = new ArrayList<Message>();
		
		// show only messages that are unseen
		MessageLocalModel mlm = new MessageLocalModel(ctx);
		// The local message store is read in full once and closed before any filtering.
		mlm.open();
		ArrayList<Message> storedMessages = mlm.fetchAll();
		mlm.close();
		
		for(Message m: msgs) {
			if(m.isAutoShow()) {
				boolean seen = false;
				for(Message sm: storedMessages) {
					// A message counts as seen when any stored message has the same code.
					if(sm.getCode() == m.getCode()) {
						seen = true;
						break;
					}
				}
				
				if (!seen) {
					autoShowMessages.add(m);
				}
			}
		}
		
		// display these unseen messages automatically
		if(autoShowMessages.size() > 0) {
			// At most one dialog is shown, holding all unseen auto-show messages together.
			ChangeLogDialog dialog = new ChangeLogDialog(ctx);
			dialog.show(autoShowMessages);
		}
	}
	
	/**
	 * Class for storing the trip object.
	 */
	private class DataToStore {
		
		public Trip trip;
		
	}	
}
