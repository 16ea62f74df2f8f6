/*
 * Renders each trip option as a list row with start and end places, departure and arrival times,
 * total travel time, number of changes and a warning sign. FormatDate turns a time into HTML that
 * getView passes through Html.fromHtml: hours and minutes plus a grey day label for today or
 * tomorrow, or the full time and date otherwise. The travel time is computed from the departure
 * and arrival calendars and printed through timeFormat.
 */
package com.evrilia.lists;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilia.R;
import com.evrilia.datatype.SubTrip;
import com.evrilia.datatype.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TripListAdapter extends ArrayAdapter<Trip> {
	private ArrayList<Trip> items;
	private int textViewResourceId;
	private Context context;
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;
	SimpleDateFormat listDateFormat;

	public TripListAdapter(Context context, int textViewResourceId, ArrayList<Trip> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
		// dateFormat gives the full "HH:mm MM-dd-yyyy" text for other days, timeFormat prints the
		// trip duration, and listDateFormat is only cut down to its time part in FormatDate.
		dateFormat = new SimpleDateFormat("HH:mm MM-dd-yyyy", Locale.US);
		timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
		listDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
	}

	public String RemoveTagNames(String strPlaceName) {
		String strOutputPlaceName;
		int nPos = strPlaceName.indexOf("_");

		if (nPos > 0) {
			strOutputPlaceName = strPlaceName.substring(nPos + 1, strPlaceName.length());
		} else {
			strOutputPlaceName = strPlaceName;
		}

		return strOutputPlaceName;
	}

	public String FormatDate(Date datAux) {
		Calendar now = Calendar.getInstance();
		Calendar tomor = Calendar.getInstance();
		tomor.add(Calendar.DAY_OF_YEAR, 1);

		// The day comparison uses the deprecated Date getters for year, month and day of month, so
		// it follows the default time zone.
		if (now.getTime().getYear() == datAux.getYear() && now.getTime().getMonth() == datAux.getMonth() && now.getTime().getDate() == datAux.getDate()) {
			String strDateAux = listDateFormat.format(datAux);

			// "dd/MM/yyyy " is eleven characters, so the subsequence from index 11 is the "HH:mm"
			// part; a departure at 14:30 today becomes "14:30h" followed by the today string in
			// grey.
			return strDateAux.subSequence(11, strDateAux.length()) + "h <font color=\"grey\">" + context.getResources().getString(R.string.today) + "</font>";
		} else if (tomor.getTime().getYear() == datAux.getYear() && tomor.getTime().getMonth() == datAux.getMonth() && tomor.getTime().getDate() == datAux.getDate()) {
			String strDateAux = listDateFormat.format(datAux);

			return strDateAux.subSequence(11, strDateAux.length()) + "h <font color=\"grey\">" + context.getResources().getString(R.string.tomorrow) + "</font>";
		} else {
			return dateFormat.format(datAux);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		if (v == null) {
			LayoutInflater viewInflator;
			viewInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = viewInflator.inflate(textViewResourceId, null);
		}

		Trip pLocalTrip = items.get(position);

		// A null trip leaves the row as it was, and it is returned unchanged.
		if (pLocalTrip != null) {
			TextView startHour = (TextView) v.findViewById(R.id.startHourTripText);
			TextView startPlace = (TextView) v.findViewById(R.id.startPlaceText);
			TextView endHour = (TextView) v.findViewById(R.id.endHourTripText);
			TextView endPlace = (TextView) v.findViewById(R.id.endPlaceText);
			TextView tripTimeAndChanges = (TextView) v.findViewById(R.id.tripTimeAndChangesText);
			TextView details = (TextView) v.findViewById(R.id.detailsText);
			
			startPlace.setText(RemoveTagNames(pLocalTrip.getStartPlace().getName()));
			endPlace.setText(RemoveTagNames(pLocalTrip.getEndPlace().getName()));
			
			startHour.setText(Html.fromHtml(FormatDate(pLocalTrip.getDepartureTime().getTime())));
			endHour.setText(Html.fromHtml(FormatDate(pLocalTrip.getArrivalTime().getTime())));
			
			// Calculate hours and minutes
			long msTimeTripDiff = pLocalTrip.getArrivalTime().getTimeInMillis() - pLocalTrip.getDepartureTime().getTimeInMillis();
			// The trip length is split into whole hours and remaining whole minutes, with seconds
			// dropped: 5,700,000 ms gives 1 hour, leaves 2,100,000 ms, and so 35 minutes.
			long nHours = msTimeTripDiff / (1000 * 60 * 60);
			msTimeTripDiff -= nHours * 1000 * 60 * 60;
			long nMinutes = msTimeTripDiff / (1000 * 60);

			// The hours and minutes are put on a Date only so that timeFormat can print them
			// zero-padded, e.g. 1 h 35 min as "01:35"; the rest of the Date is ignored by the
			// HH:mm pattern.
			Date tripTime = new Date();
			tripTime.setHours((int) nHours);
			tripTime.setMinutes((int) nMinutes);
			tripTimeAndChanges.setText(Html.fromHtml("<b>" + timeFormat.format(tripTime) + "</b> min, <b>" + pLocalTrip.getChanges() + "</b> " + context.getString(R.string.transhipments)));
			details.setText(Html.fromHtml("<font color=\"grey\">" + context.getString(R.string.moreDetails) + "</font>"));
			
			ArrayList<SubTrip> pSubTrips = pLocalTrip.getSubTrips();
			
			// The warning sign is hidden first, as a recycled row may show it, and shown as soon as
			// any leg carries a message; the loop stops there.
			v.findViewById(R.id.warnSign).setVisibility(View.GONE);
			for(SubTrip pElem: pSubTrips) {
				if(pElem.getMsg().size() > 0) {
					ImageView warnSign = (ImageView) v.findViewById(R.id.warnSign);
					warnSign.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		return v;
	}
}
