/*
 * Shows the points of a route as list rows, each with the place name, a start, intermediate or end
 * icon chosen by position, and a label from string resources naming the place type. Names go
 * through RemoveTagNames, except unnamed GPS points, which show their coordinates.
 */
package com.evrilia.lists;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrilia.R;
import com.evrilia.datatype.Place.TypeOfPlace;
import com.evrilia.datatype.TripPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TripPointListAdapter extends ArrayAdapter<TripPoint> {
	private Context context;
	private ArrayList<TripPoint> items;
	private int textViewResourceId;
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;

	public TripPointListAdapter(Context context, int textViewResourceId,  ArrayList<TripPoint> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.textViewResourceId = textViewResourceId;
		dateFormat = new SimpleDateFormat("HH:mm MM-dd-yyyy", Locale.US);
		timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	}
	
	/**
	 * Returns the text after the first underscore if that underscore is past index 0, e.g.
	 * "P_Museum" becomes "Museum"; otherwise the name is returned unchanged, and a null name
	 * throws NullPointerException.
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

		TripPoint pElem = items.get(position);

		if (pElem != null) {
			TextView name = (TextView) v.findViewById(R.id.placeText);
			TextView typeofplace = (TextView) v.findViewById(R.id.typeOfPlaceText);
			
			TypeOfPlace pType = pElem.getPlace().getType();
			
			if(pType.equals(TypeOfPlace.GPSCoordinates)) {
				if(pElem.getPlace().getName().equals("")) {
					name.setText(pElem.getPlace().getCoordX() + " " + pElem.getPlace().getCoordY());
				} else {
					name.setText(RemoveTagNames(pElem.getPlace().getName()));
				}
			} else {
				name.setText(RemoveTagNames(pElem.getPlace().getName()));
			}
			
			// Icons are a fixed 36 by 36 pixels, and the type label is indented by the same 36
			// pixels so it lines up with the name text beside the icon.
			Rect bounds = new Rect(0, 0, 36, 36);
			typeofplace.setPadding(36, 0, 0, 0);
			
			// Position 0 is tested first, so a list with a single point shows only the start icon;
			// the last row gets the end icon and all others the intermediate one.
			if(position == 0) {
				Drawable img = context.getResources().getDrawable(R.drawable.start_trip);
				img.setBounds(bounds);
				name.setCompoundDrawables(img, null, null, null);
			} else if(position == items.size() - 1) {
				Drawable img = context.getResources().getDrawable(R.drawable.end_trip);
				img.setBounds(bounds);
				name.setCompoundDrawables(img, null, null, null);
			} else {
				Drawable img = context.getResources().getDrawable(R.drawable.inter_trip);
				img.setBounds(bounds);
				name.setCompoundDrawables(img, null, null, null);
			}

			// A type other than these four leaves the label with whatever text the recycled row
			// already had.
			if(pType == TypeOfPlace.Stop) {
				typeofplace.setText(context.getString(R.string.placeTypeStop));
			} else if(pType == TypeOfPlace.PointOfInterest) {
				typeofplace.setText(context.getString(R.string.placeTypePointOfInterest));
			} else if(pType == TypeOfPlace.GPSCoordinates) {
				typeofplace.setText(context.getString(R.string.placeTypeGPS));
			} else if(pType == TypeOfPlace.Event) {
				typeofplace.setText(context.getString(R.string.placeTypeEvent));
			}
		}

		return v;
	}
}
