/*
 * Keeps a short history of used places in the place table, newest first. insert drops any
 * identical entry, trims the oldest ones and then stores the place with the current time, so
 * inserts keep the table at no more than MAX_PLACES_IN_HISTORY rows.
 */
package com.evrilia.localdatabase.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrilia.datatype.Place;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaceLocalModel extends BaseLocalModel {
	private static int MAX_PLACES_IN_HISTORY = 10;
	
	public PlaceLocalModel(Context context){
		this.context = context;
	}
	
	public boolean insert(Place p) {
		long num;
		
		// Prima di inserire, elimino il luogo uguale (per solo aggiornare)
		ContentValues values = createContentValues(p);
		delete(p);
		
		/**
		 * Per mantenere un numero ridotto, pulisco automaticamente i luoghi con data più vecchia 
		 */
		ArrayList<Place> all = fetchAll();
		// Starting at index MAX_PLACES_IN_HISTORY-1 leaves room for the new row. With 12 stored
		// and a new place, indexes 9, 10 and 11 are deleted, 9 rows remain, and the insert makes
		// 10.
		for(int i=MAX_PLACES_IN_HISTORY-1; i<all.size(); i++){
			delete(all.get(i));
		}
		
		num = database.insert("place", null, values);
		
		if(num > -1){
			return true;
		}
		
		return false;
	}
	
	/**
	 * A place is identified by name, code, type ordinal and provider, with coordinates ignored,
	 * and every matching row is removed.
	 */
	public boolean delete(Place p) {
		boolean flag = false;

		String name = p.getName();
		String code = p.getCode();
		String type = Integer.toString(p.getType().ordinal());
		String provider = p.getProvider();
		String sql = "name=? and code=? and type=?  and provider=?";
		String[] values = new String[] {name, code, type, provider};
		int n = database.delete("place", sql, values);

		if (n >= 1) {
			flag = true;
		}

		return flag;
	}

	public boolean deleteAll(){
		return database.delete("place", null, null) > 0;
	}
	
	public ArrayList<Place> fetchAll(){
		ArrayList<Place> res = new ArrayList<Place>();
		
		// Lista ordinata per data
		Cursor mCursor = database.query("place", new String[] {"name", "code", "type", "coordX", "coordY", "provider", "datetimeused"}, null, null, null, null, "datetimeused DESC");
		if(mCursor.moveToFirst()) {
		    do {
		    	// values()[ordinal] ties stored rows to the current order of TypeOfPlace.
		    	Place p = new Place(mCursor.getString(0), mCursor.getString(1), Place.TypeOfPlace.values()[mCursor.getInt(2)], mCursor.getDouble(3), mCursor.getDouble(4), mCursor.getString(5));
		    	res.add(p);
		    } while(mCursor.moveToNext());
		}
		mCursor.close();
		
		return res;
	}
	
	private ContentValues createContentValues(Place p) {
		ContentValues values = new ContentValues();
		values.put("name", p.getName());
		values.put("code", p.getCode());
		values.put("type", p.getType().ordinal());
		values.put("coordX", p.getCoordX());
		values.put("coordY", p.getCoordY());
		values.put("provider", p.getProvider());
		values.put("datetimeused", Calendar.getInstance().getTime().getTime());
		
		return values;
	}
}
