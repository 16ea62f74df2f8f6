/*
 * Holds the connection that the model subclasses share. open must succeed before any subclass
 * query, and it needs a non-null context; close releases the connection through the helper.
 */
package com.evrilia.localdatabase.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evrilia.localdatabase.DatabaseHelper;

public class BaseLocalModel {
	protected SQLiteDatabase database;
	protected DatabaseHelper dbHelper;
	protected Context context;
	
	public boolean open(){
		if(context!=null){
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
			
			return true;
		}else{
			return false;
		}
	}
	
	public boolean close(){
		if(dbHelper!=null){
			dbHelper.close();
			return true;
		}else{
			return false;
		}
	}
}
