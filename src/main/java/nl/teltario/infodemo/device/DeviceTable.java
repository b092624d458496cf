/*
 * Holds the name, column names and schema of the SQLite table that stores device entries. It also
 * provides create and upgrade routines with the same signatures as SQLiteOpenHelper's callbacks.
 * The activities query it through projection and read values by these column constants. On any
 * upgrade the table is rebuilt empty.
 */
package nl.teltario.infodemo.device;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DeviceTable {
	public static final String TABLE_DEVICE = "device";
	
	/**
	 * Android's cursor-backed list adapters require a column named "_id", which this key provides.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SERVER = "server";
    public static final String COLUMN_CONFIG = "config";
    public static final String COLUMN_SCAN = "scan";
    public static final String COLUMN_CSV = "csv";
    public static final String COLUMN_INFO = "info";
    public static final String COLUMN_SERIAL = "serial";
    public static final String COLUMN_BOOT = "boot";
    public static final String COLUMN_SOFTWARE = "applic";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_CONTACT = "contact";
    public static final String COLUMN_SUPPORT = "support";
    public static final String COLUMN_ALARM_CURRENT = "alcur";
    public static final String COLUMN_ALARM_HISTORY = "alhist";
    public static final String COLUMN_ALARM_RESET = "alreset";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_DESCRIPTION = "description";
	
	/**
	 * Lists all nineteen columns in table order; the activities pass it as their query projection,
	 * so every column they look up by name is present.
	 */
	public static final String[] projection = {
		COLUMN_ID, COLUMN_NAME, COLUMN_SERVER, COLUMN_CONFIG, COLUMN_SCAN, COLUMN_CSV, 
		COLUMN_INFO, COLUMN_SERIAL, COLUMN_BOOT, COLUMN_SOFTWARE, COLUMN_VERSION, COLUMN_PRODUCT, 
		COLUMN_CONTACT, COLUMN_SUPPORT, COLUMN_ALARM_CURRENT, COLUMN_ALARM_HISTORY, COLUMN_ALARM_RESET, COLUMN_LOCATION, COLUMN_DESCRIPTION};

	/**
	 * Every column except the key is text not null, so an insert must supply all eighteen values
	 * or SQLite rejects it; autoincrement keeps deleted ids from being reused.
	 */
	private static final String DATABASE_CREATE = "create table " 
			+ TABLE_DEVICE + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_NAME + " text not null, "
			+ COLUMN_SERVER + " text not null,"
			+ COLUMN_CONFIG + " text not null,"
			+ COLUMN_SCAN + " text not null,"
			+ COLUMN_CSV + " text not null,"
			+ COLUMN_INFO + " text not null,"
			+ COLUMN_SERIAL + " text not null,"
			+ COLUMN_BOOT + " text not null,"
			+ COLUMN_SOFTWARE + " text not null,"
			+ COLUMN_VERSION + " text not null,"
			+ COLUMN_PRODUCT + " text not null,"
			+ COLUMN_CONTACT + " text not null,"
			+ COLUMN_SUPPORT + " text not null,"
			+ COLUMN_ALARM_CURRENT + " text not null,"
			+ COLUMN_ALARM_HISTORY + " text not null,"
			+ COLUMN_ALARM_RESET + " text not null,"
			+ COLUMN_LOCATION + " text not null,"
			+ COLUMN_DESCRIPTION + " text not null);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Ignores both version numbers: any upgrade drops the device table if it exists and recreates
	 * it empty, so every stored device is lost.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(DeviceTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		onCreate(database);
	}


}
