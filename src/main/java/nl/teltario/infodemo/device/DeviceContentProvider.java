/*
 * Serves the device and version tables of one SQLite database through content URIs, mapping each
 * URI to its table with a UriMatcher. A list URI passes the caller's selection through unchanged,
 * while an item URI narrows it to the row whose _id is the last path segment. Every write notifies
 * observers of the URI it was given, and query registers that URI on the returned cursor, so
 * observers of the cursor hear about those writes.
 */
package nl.teltario.infodemo.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import nl.teltario.infodemo.versions.VersionTable;

/**
 * Devices and software versions over DeviceDataBaseHelper. An item URI ends in the row's _id.
 */
public class DeviceContentProvider extends ContentProvider {

	private static final String AUTHORITY = "nl.teltario.infodemo.provider";
	public static final Uri CONTENT_URI_DEVICE = Uri.parse("content://" + AUTHORITY + "/" + DeviceTable.TABLE_DEVICE);
	public static final Uri CONTENT_URI_VERSION = Uri.parse("content://" + AUTHORITY + "/" + VersionTable.TABLE_VERSION);

	private static final int DEVICES = 1;
	private static final int DEVICE_ID = 2;
	private static final int VERSIONS = 3;
	private static final int VERSION_ID = 4;

	/**
	 * NO_MATCH makes any unregistered URI match -1, which table turns into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, DeviceTable.TABLE_DEVICE, DEVICES);
		// The # wildcard matches only a numeric segment, so a non-numeric id makes the URI
		// unknown.
		sURIMatcher.addURI(AUTHORITY, DeviceTable.TABLE_DEVICE + "/#", DEVICE_ID);
		sURIMatcher.addURI(AUTHORITY, VersionTable.TABLE_VERSION, VERSIONS);
		sURIMatcher.addURI(AUTHORITY, VersionTable.TABLE_VERSION + "/#", VERSION_ID);
	}

	private DeviceDataBaseHelper database;

	@Override
	public boolean onCreate() {
		database = new DeviceDataBaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case DEVICES:
		case DEVICE_ID:
			return DeviceTable.TABLE_DEVICE;
		case VERSIONS:
		case VERSION_ID:
			return VersionTable.TABLE_VERSION;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	private static boolean isItem(Uri uri) {
		int match = sURIMatcher.match(uri);
		return match == DEVICE_ID || match == VERSION_ID;
	}

	/** On an item URI the row's _id is added to the selection, as a parameter. */
	private static String selection(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		// For a device URI ending in /7 with selection "name=?", this gives "_id=? AND (name=?)";
		// the parentheses keep an OR in the caller's clause from escaping the _id test.
		return (selection == null || selection.length() == 0) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
		if (!isItem(uri)) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		// The id goes first to match the leading "_id=?", so args {"Pump"} become {"7", "Pump"}.
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = database.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
				selectionArgs(uri, selectionArgs), null, null, sortOrder);
		// Ties the cursor to the queried URI, so a notifyChange on that URI reaches observers of
		// this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = database.getWritableDatabase();
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row's id is appended to the URI it was inserted through; SQLiteDatabase.insert
		// returns -1 when the insert fails, and that value is appended then.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().update(table(uri), values, selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.getWritableDatabase().delete(table(uri), selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table(uri);
	}
}
