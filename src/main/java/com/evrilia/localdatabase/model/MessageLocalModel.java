/*
 * Records message ids with the time they were stored and treats each one as current for one hour.
 * insert replaces any row with the same id and refreshes its time, and fetchAll returns the
 * current ids while purging the expired ones.
 */
package com.evrilia.localdatabase.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrilia.datatype.Message;

import java.util.ArrayList;
import java.util.Calendar;

public class MessageLocalModel extends BaseLocalModel {
	
	public MessageLocalModel(Context context){
		this.context = context;
	}
	
	public boolean insert(Message m) {
		long num;
		ContentValues values = createContentValues(m);
		
		delete(m);
		
		num = database.insert("message", null, values);
		
		if(num > -1){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches on id alone and returns true if any row was removed.
	 */
	public boolean delete(Message m) {
		boolean flag = false;

		String code = String.valueOf(m.getCode());
		String sql = "id=?";
		String[] values = new String[] {code};
		int n = database.delete("message", sql, values);

		if (n >= 1) {
			flag = true;
		}

		return flag;
	}

	public boolean deleteAll(){
		return database.delete("message", null, null) > 0;
	}
	
	public ArrayList<Message> fetchAll(){
		ArrayList<Message> res = new ArrayList<Message>();
		ArrayList<Message> daEliminare = new ArrayList<Message>();
		
		// Lista ordinata per data
		Cursor mCursor = database.query("message", new String[] {"id", "datetimeused"}, null, null, null, null, "datetimeused DESC");
		if(mCursor.moveToFirst()) {
		    do {
		    	// 1000*60*60 is 3,600,000 ms. A row stored at time T is returned while now is
		    	// below T+3,600,000, and at exactly one hour it goes to the delete list.
		    	if(Calendar.getInstance().getTime().getTime() < (mCursor.getLong(1) + (1000 * 60 * 60))){
		    		Message m = new Message(mCursor.getInt(0));
		    		res.add(m);
		    	}
		    	else{
		    		Message m = new Message(mCursor.getInt(0));
		    		daEliminare.add(m);
		    	}
		    } while(mCursor.moveToNext());
		}
		mCursor.close();
		
		// Pulisco le tabelle dai messaggi vecchi di 1 ora
		for(Message m : daEliminare){
			delete(m);
		}
		
		return res;
	}
	
	private ContentValues createContentValues(Message m) {
		ContentValues values = new ContentValues();
		values.put("id", m.getCode());
		values.put("datetimeused", Calendar.getInstance().getTime().getTime());
		
		return values;
	}
}
