/*
 * Shows a form for one device, either a new one or a stored row given by a content URI, and keeps
 * a map of configuration values keyed by device table column names. Loading the configuration
 * downloads an XML file from the server address joined with the file name and parses it into the
 * map. It then writes the map and form fields to the device provider and queues support downloads.
 * Save writes again and closes, while Cancel closes without writing. The device URI comes from the
 * first insert and is kept across restarts, so later writes update the same row.
 */
package nl.teltario.infodemo.device;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.ConfigActivity;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DMUtilities;
import nl.teltario.infodemo.utils.DownloadTask;

@SuppressWarnings("deprecation")
/**
 * Service app to enter (expandable) device window
 * Here a parser to fill a hash map is used.
 * Data is stored in the database
 */
public class DeviceDetailsActivity extends Activity{

	EditText mEtxtProject;
	EditText mEtxtServer;
	EditText mEtxtConfig;
	Button mBtnCancel;
	Button mBtnSave;
	Button mBtnConfig;
	String serverIP;
	String mTitle = "";
	String mDeviceNumber = "";
	/**
	 * Keys match device table columns: fillData reads one column per key and fillDataBase writes
	 * one value per key, so a key added here needs a matching column.
	 */
	Map<String, String> mapConfig = new HashMap<String, String>(); 
	private Uri deviceUri;
	private DownloadManager dm;
	BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_details);
		mEtxtProject = (EditText) findViewById(R.id.etxtProject);
		mEtxtServer = (EditText) findViewById(R.id.etxtServer);
		mEtxtConfig = (EditText) findViewById(R.id.etxtConfig);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnSave = (Button) findViewById(R.id.btnSave);
		mBtnConfig = (Button) findViewById(R.id.btnConfig);
		
		Bundle extras = getIntent().getExtras();
		// A restored URI wins over the extras, so a new device stored before a restart keeps its row.
		deviceUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState.getParcelable("vnd.android.cursor.item/device");
		if (extras != null) {
			if (deviceUri == null) {
				deviceUri = extras.getParcelable("vnd.android.cursor.item/device");
			}
			mTitle = extras.getString("title");
			// An existing device shows the passed title. Only the add screen reads devicenr, which
			// forms the default server address below.
			if (!mTitle.equals("Add new device")){
				setTitle(mTitle);
			} else {
				mDeviceNumber = extras.getString("devicenr"); 
			}
		}
		
		//Create hash map data structure to hold device data from server
		mapConfig.put("name", "");
		mapConfig.put("server", "");
		mapConfig.put("config", "");
		mapConfig.put("scan", "");
		mapConfig.put("csv", "");
		mapConfig.put("info", "");
		mapConfig.put("serial", "0");
		mapConfig.put("boot","");
		mapConfig.put("applic","");
		mapConfig.put("version","");
		mapConfig.put("product","");		
		mapConfig.put("contact", "");
		mapConfig.put("support", "");
		mapConfig.put("alcur", "");
		mapConfig.put("alhist", "");
		mapConfig.put("alreset", "");
		mapConfig.put("location", "");
		mapConfig.put("description", "");

		if (deviceUri != null) {
			fillData(deviceUri);
			// A stored device can be saved again only after its configuration has been reloaded,
			// because the download callback is what enables this button.
			mBtnSave.setEnabled(false);
		} else {
			// For a new device the number is appended to the default address, so devicenr "2"
			// gives an address ending in "device2".
			mEtxtServer.setText("http://device-server.example/dm_sim/device" + mDeviceNumber);
			mEtxtConfig.setText("config.xml");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void handleEventMainMenu(View view) {
		// Buttons are matched by identity, so this one handler serves all three buttons.
		if (view == mBtnConfig) {
			loadPage();
		}
		if (view == mBtnSave) {
			saveState();
			finish();
		}
		if (view == mBtnCancel) {
			finish();
		}
	}

	private void fillData(Uri uri) {
		// Reads the single row at the URI. Every mapConfig key must be in DeviceTable.projection,
		// or getColumnIndexOrThrow throws.
		Cursor cursor = getContentResolver().query(uri, DeviceTable.projection, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			mEtxtProject.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			mEtxtServer.setText(cursor.getString(cursor.getColumnIndexOrThrow("server")));
			mEtxtConfig.setText(cursor.getString(cursor.getColumnIndexOrThrow("config")));
			
			
			// Putting to keys that already exist leaves the map's structure unchanged, so
			// replacing values while iterating its entry set is allowed.
			for (Map.Entry<String, String> entry: mapConfig.entrySet()) { 
				mapConfig.put(entry.getKey(), cursor.getString(cursor.getColumnIndexOrThrow(entry.getKey())));
			}
			
			cursor.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("vnd.android.cursor.item/device", deviceUri);
	}

	private void saveState() {
		String name = mEtxtProject.getText().toString();
		String server = mEtxtServer.getText().toString();
		String config = mEtxtConfig.getText().toString();

		// Nothing is written when all three fields are empty.
		if (name.length() == 0 && server.length() == 0 && config.length() == 0) {
		} else {
			fillDataBase(mapConfig);
		}
	}

	/**
	 * Downloads the configuration file from the server.
	 * The configuration file is parsed with an XML parser
	 * A hashmap contains all the contents.
	 */
	public void loadPage() {
		serverIP = mEtxtServer.getText().toString();
		// Parser replaces mapConfig with what the XML parser returns, seeded with the current map.
		// The completion handler then stores that map and queues the support files.
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
			
			@Override
			public void handleDownloadError(String msg) {
			}

			@Override
			public void handleDownloadComplete(String msg) {
				// Storing first gives a new device its row and URI, so the later Save button
				// updates that row instead of inserting another.
				saveState();
				getSupportData();
				mBtnSave.setEnabled(true);
			}

			@Override
			public void Parser(InputStream is) {
				XMLDeviceConfigParserHandler xmlDeviceParser = new XMLDeviceConfigParserHandler(mapConfig);
				mapConfig = xmlDeviceParser.parse(is);
			}
		};
		new DownloadTask(this, callback, "Configuration", 
				serverIP + "/" +  mEtxtConfig.getText().toString(), 2).execute();		
	}

	/**
	 * Fill data structure from the hash map to the database
	 * 
	 * @param map
	 */
	private void fillDataBase(Map<String, String> map) {
		ContentValues values = new ContentValues();
		
		// The three form fields overwrite whatever the download put in the map for those keys.
		mapConfig.put("name", mEtxtProject.getText().toString());
		mapConfig.put("server", mEtxtServer.getText().toString());
		mapConfig.put("config", mEtxtConfig.getText().toString());
				
		for (Map.Entry<String, String> entry: mapConfig.entrySet()) { 
			// Keys come from mapConfig and values from map. Callers pass mapConfig itself, so both
			// are the same map.
			values.put(entry.getKey(), map.get(entry.getKey()));
		}
		
		// insert returns the new row's URI, which is kept here and in onSaveInstanceState, so
		// every later write becomes an update.
		if (deviceUri == null) {
			// New device
			deviceUri = getContentResolver().insert(DeviceContentProvider.CONTENT_URI_DEVICE, values);
		} else {
			// Update device
			getContentResolver().update(deviceUri, values, null, null);
		}
	}

	/**
	 * Here is the link to the code to download request to the Download Manager
	 */
	private void getSupportData() {
		dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Three requests go through DMUtilities, each given "devices/" plus the product value and
		// a ".xml" suffix. Contact and support pass their map values as read, while location is
		// joined to the server address captured in loadPage.
		DMUtilities.addRequest(mapConfig.get("contact"), "devices/" +
				mapConfig.get("product"), "/contact", ".xml", dm);
		DMUtilities.addRequest(mapConfig.get("support"), "devices/" +
				mapConfig.get("product"), "/support", ".xml", dm);	
		DMUtilities.addRequest(serverIP + "/" +  mapConfig.get("location"), "devices/" +
				mapConfig.get("product"), "/location", ".xml", dm);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.action_config:
			Intent intent = new Intent(this, ConfigActivity.class);
			intent.putExtra("title", mTitle);
			// deviceUri is still null here if this device has never been stored.
			intent.putExtra("vnd.android.cursor.item/device", deviceUri);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
