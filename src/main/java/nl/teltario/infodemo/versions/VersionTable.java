/*
 * Defines the SQLite schema for the version table: the column names, a projection naming all eight
 * columns, and the create statement. onCreate runs that statement, and onUpgrade drops the table
 * and rebuilds it, so each upgrade call discards every stored row.
 */
package nl.teltario.infodemo.versions;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class VersionTable {

	public static final String TABLE_VERSION = "version";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_STORAGE = "storage";
	public static final String COLUMN_VERSION_ID = "version_id";
	public static final String COLUMN_PRODUCT = "product";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_STORED = "stored";
	
	/**
	 * Lists every column in the same order as the create statement, so callers can read any field
	 * from one query.
	 */
	public static final String[] projection = { COLUMN_ID,
		COLUMN_NAME, COLUMN_URL,COLUMN_STORAGE,COLUMN_STORED,
		COLUMN_VERSION_ID,COLUMN_PRODUCT,COLUMN_DESCRIPTION};
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + TABLE_VERSION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_NAME + " text not null, " + COLUMN_URL
			+ " text not null," + COLUMN_STORAGE + " text not null," +
					COLUMN_STORED + " integer," +
					COLUMN_VERSION_ID + " integer," + 
					COLUMN_PRODUCT + " text not null," + 
					COLUMN_DESCRIPTION + " text not null" + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(VersionTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table is absent; onCreate then rebuilds
		// it empty.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
		onCreate(database);
	}
}
