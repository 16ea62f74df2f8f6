/*
 * Stores favourite places in fav_place, matched in practice by name, code, type, provider and
 * custom name. Inserting first removes a matching row, so saving a favourite again refreshes its
 * timestamp instead of duplicating it. Reads rebuild FavoritePlace objects newest first or by
 * name, and every method needs open to have been called.
 */
package com.evrilia.localdatabase.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Place;

import java.util.ArrayList;
import java.util.Calendar;

public class FavoritePlaceLocalModel extends BaseLocalModel {
	
	public FavoritePlaceLocalModel(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true when the insert produced a row id. The result of the preceding delete is
	 * ignored, so it makes no difference whether the place was already stored.
	 */
	public boolean insert(FavoritePlace p) {
		long num;
		ContentValues values = createContentValues(p);
		
		delete(p);
		
		num = database.insert("fav_place", null, values);
		
		if(num > -1){
			return true;
		}
		
		return false;
	}
	
	public boolean delete(FavoritePlace p) {
		boolean flag = false;

		String name = p.getName();
		String code = p.getCode();
		// The type is matched by its enum ordinal, the same integer that createContentValues
		// stores.
		String type = Integer.toString(p.getType().ordinal());
		String provider = p.getProvider();
		String customName = p.getCustomName();
		String sql = "name=? and code=? and type=?  and provider=? and customname=?";
		String[] values = new String[] {name, code, type, provider, customName};
		int n = database.delete("fav_place", sql, values);

		if (n >= 1) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Returns false on an already empty table, because it reports whether any row was removed.
	 */
	public boolean deleteAll(){
		return database.delete("fav_place", null, null) > 0;
	}
		
	/**
	 * Returns the most recently used favourite with this code, or null when there is none. The
	 * cursor is closed on both paths.
	 */
	public FavoritePlace getByPlaceCode(String code){
		Cursor mCursor = database.query("fav_place", new String[] {"name", "code", "type", "coordX", "coordY", "provider", "datetimeused", "customname"}, "code=?", new String[]{code}, null, null, "datetimeused DESC");
		
		if (mCursor.moveToFirst()){
			// Column indexes follow the projection: name 0, customname 7, code 1, type 2,
			// coordinates 3 and 4, provider 5, while datetimeused serves only for ordering.
			// Because of values()[ordinal], reordering TypeOfPlace would remap stored rows.
			FavoritePlace fp = new FavoritePlace(mCursor.getString(0), mCursor.getString(7), mCursor.getString(1), Place.TypeOfPlace.values()[mCursor.getInt(2)], mCursor.getDouble(3), mCursor.getDouble(4), mCursor.getString(5));
			mCursor.close();
			return fp;
		}
		else{
			mCursor.close();
			return null;
		}
	}
	
	public ArrayList<FavoritePlace> fetchAll(boolean sortByName){
		ArrayList<FavoritePlace> res = new ArrayList<FavoritePlace>();
		Cursor mCursor;
		
		if(sortByName){
			// Mostro in ordine alfabetico
			mCursor = database.query("fav_place", new String[] {"name", "code", "type", "coordX", "coordY", "provider", "datetimeused", "customname"}, null, null, null, null, "customname ASC, name ASC");
		}else{
			// Mostro in ordine di data
			mCursor = database.query("fav_place", new String[] {"name", "code", "type", "coordX", "coordY", "provider", "datetimeused", "customname"}, null, null, null, null, "datetimeused DESC");
		}
		if(mCursor.moveToFirst()) {
		    do {
		    	FavoritePlace fp = new FavoritePlace(mCursor.getString(0), mCursor.getString(7), mCursor.getString(1), Place.TypeOfPlace.values()[mCursor.getInt(2)], mCursor.getDouble(3), mCursor.getDouble(4), mCursor.getString(5));
		    	res.add(fp);
		    } while(mCursor.moveToNext());
		}
		mCursor.close();
		return res;
	}
	
	private ContentValues createContentValues(FavoritePlace p) {
		ContentValues values = new ContentValues();
		values.put("name", p.getName());
		values.put("customname", p.getCustomName());
		values.put("code", p.getCode());
		values.put("type", p.getType().ordinal());
		values.put("coordX", p.getCoordX());
		values.put("coordY", p.getCoordY());
		values.put("provider", p.getProvider());
		values.put("datetimeused", Calendar.getInstance().getTime().getTime());
		
		return values;
	}
}
