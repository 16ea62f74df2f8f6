/*
 * Keeps each favourite route as one fav_route_request row plus fav_trip_point rows linked by
 * id_route_request. insert removes any stored route equal to the new one, writes the route row and
 * uses its generated id for every trip point, and deleteWithId removes both sides. fetchAll
 * rebuilds each route with its points, and for GPS points stored without a name it looks up a
 * street name through GoogleMapsAPIManager and writes it back. insert and getRouteRequest call
 * fetchAll, so they trigger those lookups too.
 */
package com.evrilia.localdatabase.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrilia.datatype.FavoriteRouteRequest;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.TripPoint;
import com.evrilia.googlemaps.GoogleMapsAPIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FavoriteRouteRequestLocalModel extends BaseLocalModel {
	
	public FavoriteRouteRequestLocalModel(Context context){
		this.context = context;
	}
	
	/**
	 * Returns false if an old copy could not be deleted or any insert failed, but it keeps going,
	 * so a false result can still leave the new route partly saved.
	 */
	public boolean insert(FavoriteRouteRequest r) {
		boolean isOk = true;
		long num;
		ContentValues valuesRouteRequest = createContentValuesRouteRequest(r);
		
		// Cerco se ci sono percorsi uguali: se trovo route request uguali cancello quella precedente
		ArrayList<FavoriteRouteRequest> all = fetchAll(true);
		for(int i=0;i<all.size();i++){
			// Equality is whatever FavoriteRouteRequest.equals defines. Every match is removed, so
			// duplicates collapse to the one new row.
			if(all.get(i).equals(r)){
				if(!deleteWithId(all.get(i))){
					isOk = false;
				}
			}
		}
		
		/*
		 * Inserisco la destinazione nella tabella route request
		 */
		num = database.insert("fav_route_request", null, valuesRouteRequest);
		if(num > -1){
			for(TripPoint tp : r.getTripPoints()){
				// num is the rowid that insert returns, which for an INTEGER PRIMARY KEY is the
				// new id, so each point links to this route.
				ContentValues valuesTripPoint = createContentValuesTripPoint(num, tp);
				
				if(!(database.insert("fav_trip_point", null, valuesTripPoint) >= 0)){
					isOk = false;
				}
			}
		}else{
			isOk = false;
		}
		
		return isOk;
	}
	
	/**
	 * Only the id of r is used. Trip points are deleted first, with the same argument array
	 * serving both deletes, and the result reports only whether the route row was removed.
	 */
	public boolean deleteWithId(FavoriteRouteRequest r) {
		boolean flag = false;

		String id = Integer.toString(r.getId());
		/*
		 * Tolgo le tripPoint correlate
		 */
		String sql = "id_route_request=?";
		String[] values = new String[] {id};
		
		database.delete("fav_trip_point", sql, values);
		
		/*
		 * Tolgo la routerequest
		 */
		sql = "id=?";
		int n = database.delete("fav_route_request", sql, values);

		if (n >= 1) {
			flag = true;
		}

		return flag;
	}
	
	public ArrayList<FavoriteRouteRequest> fetchAll(boolean sortByName){
		ArrayList<FavoriteRouteRequest> res = new ArrayList<FavoriteRouteRequest>();
		Cursor mCursor;
		
		if(sortByName){
			// Lista ordinata per nome
			mCursor = database.query("fav_route_request", new String[] {"id", "datetimeused", "customname"}, null, null, null, null, "customname ASC, datetimeused DESC");
		}else{
			// Lista ordinata per data
			mCursor = database.query("fav_route_request", new String[] {"id", "datetimeused", "customname"}, null, null, null, null, "datetimeused DESC, customname ASC");
		}
		
		if(mCursor.moveToFirst()) {
		    do {
		    	int requestID = mCursor.getInt(0);
		    	ArrayList<TripPoint> tpList = new ArrayList<TripPoint>();

		    	/*
		    	 * Per ogni routerequest cerco la lista dei tripPoint associati
		    	 */
		    	Cursor tpCursor = database.query("fav_trip_point", new String[] {"id_route_request", "name", "code", "type", "coordX", "coordY","provider", "breaktime"}, "id_route_request=?", new String[]{Integer.toString(requestID)}, null, null, null);
		    	if(tpCursor.moveToFirst()) {
		    		do {
		    	    	TripPoint tp = new TripPoint(new Place(tpCursor.getString(1), tpCursor.getString(2), Place.TypeOfPlace.values()[tpCursor.getInt(3)], tpCursor.getDouble(4), tpCursor.getDouble(5), tpCursor.getString(6)), tpCursor.getInt(7));
		    	    	tpList.add(tp);
		    		} while(tpCursor.moveToNext());
		    	}
		    	tpCursor.close();
		    	
		    	Calendar dateTimeUsed = Calendar.getInstance();
		    	// datetimeused holds epoch milliseconds, as createContentValuesRouteRequest writes
		    	// it.
		    	dateTimeUsed.setTime(new Date(mCursor.getLong(1)));
		    	
		    	FavoriteRouteRequest rr = new FavoriteRouteRequest(requestID, dateTimeUsed, tpList, mCursor.getString(2));
				res.add(rr);
		    } while(mCursor.moveToNext());
		}
		mCursor.close();
		
		// Per i punti GPS senza nome recupero il nome della via e lo salvo
		for(int i=0; i<res.size(); i++){
			for(int j=0; j<res.get(i).getTripPoints().size(); j++){
				if((res.get(i).getTripPoints().get(j).getPlace().getType().equals(Place.TypeOfPlace.GPSCoordinates)) && (res.get(i).getTripPoints().get(j).getPlace().getName().equals(""))){
					double latitudine = res.get(i).getTripPoints().get(j).getPlace().getCoordX();
					double longitudine = res.get(i).getTripPoints().get(j).getPlace().getCoordY();
					
					String street = GoogleMapsAPIManager.getStreetName(latitudine, longitudine).getStreetName();
					
					res.get(i).getTripPoints().get(j).getPlace().setName(street);
					
					ContentValues values = new ContentValues();
					values.put("name", street);
					
					// The update matches on coordinates only, so every favourite point at that
					// position, in any route, gets the same street name.
					database.update("fav_trip_point", values, "coordX = ? and coordY = ?", new String[] {String.valueOf(latitudine), String.valueOf(longitudine)});
				}
			}
		}
		
		return res;
	}
	
	private ContentValues createContentValuesRouteRequest(FavoriteRouteRequest r) {
		ContentValues values = new ContentValues();
		values.put("datetimeused", Calendar.getInstance().getTime().getTime());
		values.put("customname", r.getCustomName());
		
		return values;
	}
	
	private ContentValues createContentValuesTripPoint(long idRoute, TripPoint t) {
		ContentValues values = new ContentValues();
		Place p = t.getPlace();

		values.put("id_route_request", idRoute);
		
		String street = p.getName();
		// An unnamed GPS point is stored under a looked-up street name, so fetchAll repeats the
		// lookup only if this one returned an empty name.
		if((p.getType().equals(Place.TypeOfPlace.GPSCoordinates)) && (p.getName().equals(""))){
			street = GoogleMapsAPIManager.getStreetName(p.getCoordX(), p.getCoordY()).getStreetName();
		}
		
		values.put("name", street);
		values.put("code", p.getCode());
		values.put("type", p.getType().ordinal());
		values.put("coordX", p.getCoordX());
		values.put("coordY", p.getCoordY());
		values.put("provider", p.getProvider());
		values.put("breaktime", t.getBreakTime());
		
		return values;
	}
	
	/**
	 * Compares the given list with each route's points using ArrayList.equals, element by element
	 * in order. It returns the first match in custom-name order, or null when nothing matches.
	 */
	public FavoriteRouteRequest getRouteRequest(ArrayList<TripPoint> tps){
		ArrayList<FavoriteRouteRequest> rrs = fetchAll(true);
		
		for(FavoriteRouteRequest rr : rrs){
			if(rr.getTripPoints().equals(tps)){
				return rr;
			}
		}
		
		return null;
	}
}
