/*
 * Opens one SQLite file that holds both the device table and the version table, and hands creation
 * and each upgrade to the two tables' own static methods, always device table first.
 */
package nl.teltario.infodemo.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.teltario.infodemo.versions.VersionTable;

/**
 * Creation of table (create table statement)
 */
public class DeviceDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "devicetable.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values the
	 * next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 26;

	public DeviceDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		DeviceTable.onCreate(database);
		VersionTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DeviceTable.onUpgrade(db, oldVersion, newVersion);
		VersionTable.onUpgrade(db, oldVersion, newVersion);
	}
}
