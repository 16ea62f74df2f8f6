/*
 * Renders each leg of a trip as a list row: the provider and line or a walking label, the boarding
 * and alighting places, departure and arrival times, and a day label. getView reads the leg's
 * first and last passing; a passing with no usable name is resolved through
 * RouteRequestController.getPlaceNameByGPS from its parsed coordinates, falling back to the raw
 * coordinates. Icon bounds come from the measured height of the provider label, so every icon in
 * the row is a square matching that line of text. The row's position in the list picks the start,
 * intermediate or end icons.
 */
package com.evrilia.lists;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrilia.R;
import com.evrilia.controller.RouteRequestController;
import com.evrilia.datatype.PassingInfo;
import com.evrilia.datatype.SubTrip;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SubTripListAdapter extends ArrayAdapter<SubTrip> {
	private Context context;
	private ArrayList<SubTrip> items;
	private int textViewResourceId;
	SimpleDateFormat dateFormat;
	SimpleDateFormat hourMinuteFormat;
	/**
	 * Created once per adapter and used in getView for every row whose first or last passing needs
	 * a place name looked up from coordinates.
	 */
	private RouteRequestController routeRequestController;

	public SubTripListAdapter(Context context, int textViewResourceId,  ArrayList<SubTrip> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
		// Both formats use Locale.US, so digits do not change with the device language; dateFormat
		// serves FormatDate for days other than today and tomorrow, and hourMinuteFormat the start
		// and end times.
		dateFormat = new SimpleDateFormat("HH:mm MM-dd-yyyy", Locale.US);
		hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.US);
		routeRequestController = new RouteRequestController(context);
	}
	
	/**
	 * Drops everything up to and including the first underscore when it is past index 0, e.g.
	 * "L_12" becomes "12"; names without one, or starting with one, are returned unchanged.
	 */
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

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		if (v == null) {
			LayoutInflater viewInflator;
			viewInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = viewInflator.inflate(textViewResourceId, null);
		}
		
		SubTrip pSubTrip = items.get(position);

		TextView provider = (TextView) v.findViewById(R.id.viewTripDetailsScreenFirstTextProvider);
		TextView startPlaceText = (TextView) v.findViewById(R.id.viewTripDetailsScreenFirstStartPlace);
		TextView endPlaceText = (TextView) v.findViewById(R.id.viewTripDetailsScreenFirstEndPlace);
		TextView startDateText = (TextView) v.findViewById(R.id.viewTripDetailsScreenFirstStartDate);
		TextView startTime = (TextView) v.findViewById(R.id.subTripListRowStartTime);
		TextView endTime = (TextView) v.findViewById(R.id.subTripListRowEndTime);
		
		ArrayList<PassingInfo> passings = pSubTrip.getPassings();
		// Both reads assume the leg has at least one passing; an empty list throws
		// IndexOutOfBoundsException, and with a single passing the start and end show the same
		// place.
		PassingInfo pFirstPassing = passings.get(0);
		PassingInfo pLastPassing = passings.get(passings.size() - 1);
		
		if(pSubTrip.getIsWalking()) {
			provider.setText(context.getString(R.string.walking));
		} else {
			// Non-walking legs show e.g. "Bus: 5" for provider Bus and line "L_5"; the line's tag
			// is removed but the provider's is not.
			provider.setText(pSubTrip.getProvider() + ": " + RemoveTagNames(pSubTrip.getLine()));
		}
		
		// Measuring with width spec 0 (unspecified mode, size 0) and an unspecified height gives
		// the label's natural height for its current text, which then sizes the square bounds
		// shared by every icon in the row.
		provider.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Rect bounds = new Rect(0, 0, provider.getMeasuredHeight(), provider.getMeasuredHeight());

		if(pSubTrip.getMsg().size() > 0) {
			Drawable img = context.getResources().getDrawable(R.drawable.warn);
			img.setBounds(bounds);
			provider.setCompoundDrawables(img, null, null, null);
		} else {
			// Clearing the drawables matters because a recycled row may still carry the warning
			// icon from a leg that had messages.
			provider.setCompoundDrawables(null, null, null, null);
		}

		// The literal "Your GPS Location" and an empty name both mark the passing as a bare
		// position, so a place name is looked up from its coordinates instead.
		if(pFirstPassing.getName().equals("Your GPS Location") || pFirstPassing.getName().equals("")) {
			double x = 0.0;
			double y = 0.0;
			String strGPSLocation = "";

			// The default-locale number format parses the coordinate strings; a ParseException
			// leaves the lookup result empty, so the raw coordinate text is shown instead.
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();

			try {
				x = df.parse(pFirstPassing.getX()).doubleValue();
				y = df.parse(pFirstPassing.getY()).doubleValue();
				strGPSLocation = routeRequestController.getPlaceNameByGPS(x, y);
			} catch (ParseException p) {
				strGPSLocation = "";
			}

			if(strGPSLocation.equals("")) {
				startPlaceText.setText(Html.fromHtml("<font color=\"black\">" + pFirstPassing.getX() + " " + pFirstPassing.getY() + "</font>"));
			} else {
				startPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(strGPSLocation) + "</font>"));
			}

		} else {
			// A stop code is appended in grey brackets only when it is present and differs from
			// the name, e.g. name "S_Plaza" with code "1042" shows "Plaza [1042]"; an empty code
			// or one equal to the name shows the name alone.
			if(pFirstPassing.getStopCode().equals("")) {
				startPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(pFirstPassing.getName()) + "</font>" + 
						"<font color=\"grey\">"));
			} else {
				if(!pFirstPassing.getName().equals(pFirstPassing.getStopCode())) {
					startPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(pFirstPassing.getName()) + "</font>" + 
							"<font color=\"grey\"> [" + RemoveTagNames(pFirstPassing.getStopCode()) + "]</font>"));
				} else {
					startPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(pFirstPassing.getName()) + "</font>" + 
							"<font color=\"grey\">"));
				}
			}
		}

		if(pLastPassing.getName().equals("Your GPS Location") || pLastPassing.getName().equals("")) {
			double x = 0.0;
			double y = 0.0;
			String strGPSLocation = "";

			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();

			try {
				x = df.parse(pLastPassing.getX()).doubleValue();
				y = df.parse(pLastPassing.getY()).doubleValue();
				strGPSLocation = routeRequestController.getPlaceNameByGPS(x, y);
			} catch (ParseException p) {
				strGPSLocation = "";
			}

			if(strGPSLocation.equals("")) {
				endPlaceText.setText(Html.fromHtml("<font color=\"black\">" + pLastPassing.getX() + " " + pLastPassing.getY() + "</font>"));
			} else {
				endPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(strGPSLocation) + "</font>"));
			}
		} else {
			// The end place compares name and stop code directly: an equal pair shows the name
			// alone, and any other pair adds the code in grey brackets.
			if(!pLastPassing.getName().equals(pLastPassing.getStopCode())) {
				endPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(pLastPassing.getName()) + "</font>" + 
							"<font color=\"grey\"> [" + RemoveTagNames(pLastPassing.getStopCode()) + "]</font>"));
			} else {
				endPlaceText.setText(Html.fromHtml("<font color=\"black\">" + RemoveTagNames(pLastPassing.getName()) + "</font>" + 
						"<font color=\"grey\">"));
			}
		}

		// Times are shown as hours and minutes with an "h" suffix, e.g. "08:05h"; the day comes
		// separately from FormatDate.
		startTime.setText(hourMinuteFormat.format(pSubTrip.getDepartureTime().getTime()) + "h");
		endTime.setText(hourMinuteFormat.format(pSubTrip.getArrivalTime().getTime()) + "h");
		startDateText.setText(FormatDate(pSubTrip.getDepartureTime()));
		
		// The single-leg case is tested first because its only row is both position 0 and the last
		// position and needs both the start and end flags; otherwise the first row gets the start
		// flag, the last row the end flag, and rows between use the intermediate icons.
		if(items.size() == 1) {
			Drawable img = context.getResources().getDrawable(R.drawable.start_trip);
			img.setBounds(bounds);
			startPlaceText.setCompoundDrawables(img, null, null, null);
			
			img = context.getResources().getDrawable(R.drawable.end_trip);
			img.setBounds(bounds);
			endPlaceText.setCompoundDrawables(img, null, null, null);
		} else if(position == 0) {
			Drawable img = context.getResources().getDrawable(R.drawable.start_trip);
			img.setBounds(bounds);
			startPlaceText.setCompoundDrawables(img, null, null, null);
			
			img = context.getResources().getDrawable(R.drawable.inter_no_flag_trip);
			img.setBounds(bounds);
			endPlaceText.setCompoundDrawables(img, null, null, null);
		} else if(position == items.size() - 1) {
			Drawable img = context.getResources().getDrawable(R.drawable.inter_no_flag_trip);
			img.setBounds(bounds);
			startPlaceText.setCompoundDrawables(img, null, null, null);
			
			img = context.getResources().getDrawable(R.drawable.end_trip);
			img.setBounds(bounds);
			endPlaceText.setCompoundDrawables(img, null, null, null);
		} else {
			Drawable img = context.getResources().getDrawable(R.drawable.inter_trip);
			img.setBounds(bounds);
			startPlaceText.setCompoundDrawables(img, null, null, null);
			
			img = context.getResources().getDrawable(R.drawable.inter_no_flag_trip);
			img.setBounds(bounds);
			endPlaceText.setCompoundDrawables(img, null, null, null);
		}

		return v;
	}

	/**
	 * Compares year, month and day of month in the default time zone: a date on today's calendar
	 * day gives the today string, one on the next day gives the tomorrow string, both with all
	 * parentheses stripped, and any other date is formatted as "HH:mm MM-dd-yyyy". Adding one to
	 * DAY_OF_YEAR rolls over month and year ends, so tomorrow is found on the last day of a month
	 * too.
	 */
	public String FormatDate(Calendar date) {
		Calendar now = Calendar.getInstance();
		Calendar tomor = Calendar.getInstance();
		tomor.add(Calendar.DAY_OF_YEAR, 1);

		if (now.getTime().getYear() == date.getTime().getYear() && now.getTime().getMonth() == date.getTime().getMonth() && now.getTime().getDate() == date.getTime().getDate()) {
			return RemoveChar(RemoveChar(context.getResources().getString(R.string.today), '('), ')');
		} else if (tomor.getTime().getYear() == date.getTime().getYear() && tomor.getTime().getMonth() == date.getTime().getMonth() && tomor.getTime().getDate() == date.getTime().getDate()) {
			return RemoveChar(RemoveChar(context.getResources().getString(R.string.tomorrow), '('), ')');
		} else {
			return dateFormat.format(date.getTime());
		}
	}

	/**
	 * Copies every character except each occurrence of elem, e.g. "(ab)" with '(' gives "ab)", and
	 * a second call with ')' gives "ab"; an empty input returns an empty string.
	 */
	public String RemoveChar(String str, char elem) {
		String strOut = "";

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != elem) {
				strOut += str.charAt(i);
			}
		}

		return strOut;
	}
}
