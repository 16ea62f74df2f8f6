package com.evrilia.localdatabase.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrilia.datatype.Place;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.datatype.TripPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Stores the route history: one route_request row per route plus its trip points in trip_point,
 * linked by id_route_request.
 */
public class RouteRequestLocalModel extends BaseLocalModel {
	
	public RouteRequestLocalModel(Context context){
		this.context = context;
	}
	
	/**
	 * Every stored request equal to r is removed with its trip points first, so a repeated route
	 * comes back to the top of the history. Returns false if any delete or insert fails.
	 */
	public boolean insert(RouteRequest r) {
		boolean isOk = true;
		
		for(RouteRequest stored : fetchAll()){
			if(stored.equals(r) && !deleteWithId(stored)){
				isOk = false;
			}
		}
		
		ContentValues valuesRouteRequest = new ContentValues();
		valuesRouteRequest.put("datetimeused", Calendar.getInstance().getTime().getTime());
		long num = database.insert("route_request", null, valuesRouteRequest);
		if(num > -1){
			// Each trip point needs the request's row id, so they are written after it.
			for(TripPoint tp : r.getTripPoints()){
				if(database.insert("trip_point", null, createContentValuesTripPoint(num, tp)) < 0){
					isOk = false;
				}
			}
		}else{
			isOk = false;
		}
		
		return isOk;
	}
	
	/**
	 * Removes the request's trip points, then the request. Returns true only if the request row
	 * existed.
	 */
	public boolean deleteWithId(RouteRequest r) {
		String[] values = new String[] {Integer.toString(r.getId())};
		database.delete("trip_point", "id_route_request=?", values);
		return database.delete("route_request", "id=?", values) >= 1;
	}
	
	/**
	 * Returns the stored requests newest first, each with its trip points in their stored order.
	 */
	public ArrayList<RouteRequest> fetchAll(){
		ArrayList<RouteRequest> res = new ArrayList<RouteRequest>();
		
		Cursor mCursor = database.query("route_request", new String[] {"id", "datetimeused"}, null, null, null, null, "datetimeused DESC, id DESC");
		if(mCursor.moveToFirst()) {
		    do {
		    	int requestID = mCursor.getInt(0);
		    	ArrayList<TripPoint> tpList = new ArrayList<TripPoint>();

		    	Cursor tpCursor = database.query("trip_point", new String[] {"name", "code", "type", "coordX", "coordY", "provider", "breaktime"}, "id_route_request=?", new String[]{Integer.toString(requestID)}, null, null, "rowid");
		    	if(tpCursor.moveToFirst()) {
		    		do {
		    			TripPoint tp = new TripPoint(new Place(tpCursor.getString(0), tpCursor.getString(1), Place.TypeOfPlace.values()[tpCursor.getInt(2)], tpCursor.getDouble(3), tpCursor.getDouble(4), tpCursor.getString(5)), tpCursor.getInt(6));
		    			tpList.add(tp);
		    		} while(tpCursor.moveToNext());
		    	}
		    	tpCursor.close();
		    	
		    	Calendar dateTimeUsed = Calendar.getInstance();
		    	// datetimeused is read as milliseconds since the epoch.
		    	dateTimeUsed.setTime(new Date(mCursor.getLong(1)));
		    	
		    	res.add(new RouteRequest(requestID, dateTimeUsed, tpList));
		    } while(mCursor.moveToNext());
		}
		mCursor.close();
		
		return res;
	}
	
	private ContentValues createContentValuesTripPoint(long idRoute, TripPoint t) {
		ContentValues values = new ContentValues();
		Place p = t.getPlace();

		values.put("id_route_request", idRoute);
		values.put("name", p.getName());
		values.put("code", p.getCode());
		values.put("type", p.getType().ordinal());
		values.put("coordX", p.getCoordX());
		values.put("coordY", p.getCoordY());
		values.put("provider", p.getProvider());
		values.put("breaktime", t.getBreakTime());
		
		return values;
	}
}
