/*
 * Defines the SQLite schema of seven tables, creates, rebuilds and empties it, and dumps any one
 * table as a JSON array string. The model classes get their connection through this helper, so
 * these schema strings must match the column names and orders those classes query. Raising
 * DATABASE_VERSION makes onUpgrade drop and recreate every table, which discards all stored rows.
 */
package com.evrilia.localdatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the schema of the "evrilia" database. No table has a foreign key, so trip points link to
 * their route request only through id_route_request.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "evrilia";
	private static final int DATABASE_VERSION = 10;
	
	/**
	 * Type columns hold enum ordinals and datetimeused holds epoch milliseconds, as the model
	 * classes write them.
	 */
	private static final String DATABASE_CREATE_PLACE = "create table place (name text, code text, type integer, coordX real, coordY real, provider text, datetimeused integer);";
	/**
	 * id is INTEGER PRIMARY KEY, so it aliases the rowid and insert returns the new id, which
	 * trip_point rows then store in id_route_request.
	 */
	private static final String DATABASE_CREATE_ROUTEREQUEST = "create table route_request (id INTEGER PRIMARY KEY, datetimeused integer);";
	private static final String DATABASE_CREATE_TRIPPOINT = "create table trip_point (id_route_request INTEGER, name text, code text, type integer, coordX real, coordY real, provider text, breaktime integer);";
	private static final String DATABASE_CREATE_FAVORITE_PLACE = "create table fav_place (name text, code text, type integer, coordX real, coordY real, provider text, datetimeused integer, customname text);";
	private static final String DATABASE_CREATE_FAVORITE_ROUTEREQUEST = "create table fav_route_request (id INTEGER PRIMARY KEY, datetimeused integer, customname text);";
	private static final String DATABASE_CREATE_FAVORITE_TRIPPOINT = "create table fav_trip_point (id_route_request INTEGER, name text, code text, type integer, coordX real, coordY real, provider text, breaktime integer);";
	private static final String DATABASE_CREATE_MESSAGE = "create table message (id integer, datetimeused integer);";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_PLACE);
		database.execSQL(DATABASE_CREATE_ROUTEREQUEST);
		database.execSQL(DATABASE_CREATE_TRIPPOINT);
		database.execSQL(DATABASE_CREATE_FAVORITE_PLACE);
		database.execSQL(DATABASE_CREATE_FAVORITE_ROUTEREQUEST);
		database.execSQL(DATABASE_CREATE_FAVORITE_TRIPPOINT);
		database.execSQL(DATABASE_CREATE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every version step takes this same path with no per-version migration, and IF EXISTS
		// lets it run even when a table is missing.
		database.execSQL("DROP TABLE IF EXISTS place");
		database.execSQL("DROP TABLE IF EXISTS route_request");
		database.execSQL("DROP TABLE IF EXISTS trip_point");
		database.execSQL("DROP TABLE IF EXISTS fav_place");
		database.execSQL("DROP TABLE IF EXISTS fav_route_request");
		database.execSQL("DROP TABLE IF EXISTS fav_trip_point");
		database.execSQL("DROP TABLE IF EXISTS message");

		onCreate(database);
	}
	
	/**
	 * Empties every table but keeps the schema, and returns false if any statement throws. The
	 * deletes are not in a transaction, so a failure partway leaves the earlier tables already
	 * emptied.
	 */
	public boolean deleteAll() {
		try {
			SQLiteDatabase db;
			db = this.getWritableDatabase();

			db.execSQL("DELETE FROM place");
			db.execSQL("DELETE FROM route_request");
			db.execSQL("DELETE FROM trip_point");
			db.execSQL("DELETE FROM fav_place");
			db.execSQL("DELETE FROM fav_route_request");
			db.execSQL("DELETE FROM fav_trip_point");
			db.execSQL("DELETE FROM message");
			
			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Reads the whole table through a separate read-only connection opened on a fixed file path,
	 * not through this helper, and returns one JSON object per row, keyed by column name.
	 */
	public String ExportDB(String tableName){
		String databasePath = "//data/data/com.evrilia/databases/" + DATABASE_NAME;
	
		SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
		
		try {
			// Il nome della tabella viene quotato come identificatore SQL
			String selectQuery = "SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\"";
			Cursor cursor = db.rawQuery(selectQuery, null);
		
			JSONArray resultset	= new JSONArray();
			JSONObject rowObject;	
	
			// On an empty table the cursor is already after last, so the loop never runs and the
			// result is [].
			cursor.moveToFirst();
		
			while (cursor.isAfterLast() == false) {
				int totalColumn = cursor.getColumnCount();
				rowObject = new JSONObject();
				for (int i = 0; i < totalColumn; i++) {
					if (cursor.getColumnName(i) != null) {
						try {
							// Every value is read with getString, so numbers come out as text and
							// SQL NULL becomes an empty string. A failing put skips only that
							// column.
							if (cursor.getString(i) != null) {
								rowObject.put(cursor.getColumnName(i), cursor.getString(i));
							} else {
								rowObject.put(cursor.getColumnName(i), "");
							}
						} catch (Exception e) {}
					}				
				}
		
				resultset.put(rowObject);
				cursor.moveToNext();
			}

			cursor.close();
		
			return resultset.toString();
		} finally {
			// The connection is closed on every exit, including when the query throws.
			db.close();
		}
	}
}
