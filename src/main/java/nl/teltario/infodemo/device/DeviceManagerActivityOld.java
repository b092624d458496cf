/*
 * Shows a device's actions as a flat list, built in code, and starts a screen for the tapped row.
 * The device fields are loaded the same way as in DeviceManagerActivity: onCreate and onResume
 * call fillData on deviceUri. fillData here reads only the name, product, server and the scan, CSV
 * and info paths. onItemClick then maps row positions to activities using those fields.
 */
package nl.teltario.infodemo.device;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.teltario.infodemo.InfoActivity;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.SettingsActivity;
import nl.teltario.infodemo.SupportActivity;
import nl.teltario.infodemo.csv.CSVFilesActivity;
import nl.teltario.infodemo.scan.ScanActivity;
import nl.teltario.infodemo.versions.VersionListActivity;

/**
 * Acts as its own row click listener, registered in onCreate.
 */
public class DeviceManagerActivityOld extends ListActivity implements	AdapterView.OnItemClickListener {
	private String deviceName;
	private String strProduct;
	
	private Uri deviceUri;
	private String urlInfo;
	private String urlScan;
	private String urlCSV;
	private String serverIP;
	
	ListView mListView;
    ArrayAdapter<String> mAdapter;
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Turning off item focus lets row clicks reach onItemClick even if a row contains
		// focusable views.
		mListView = getListView();
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(this);
		
		Bundle extras = getIntent().getExtras(); 
        // Same lookup as the newer activity: saved state first, then intent extras if any are
        // present, which may set the URI to null.
        deviceUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState
				.getParcelable("vnd.android.cursor.item/device");
        if (extras != null) {
			deviceUri = (Uri) extras.getParcelable("vnd.android.cursor.item/device");
		}

		if (deviceUri != null) {
			fillData(deviceUri);
		}
		   
		//------------------------------------------------------------- 
		// Build device management dynamic menu
		//-------------------------------------------------------------
	    String[] values = new String[] { "Info", "Scan", "Alarm", "Log data", "Software","Support","Settings" };
		// Icons are paired with labels by index, so symbol[i] is the icon for values[i].
		int[] symbol = {R.drawable.ic_cust_info, R.drawable.ic_cust_refresh,R.drawable.ic_cust_warning,R.drawable.ic_cust_chart, R.drawable.ic_cust_software, R.drawable.ic_cust_support, R.drawable.ic_cust_settings, R.drawable.ic_cust_settings};

		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		// The loop runs over values, so it builds seven rows. Each row's resource id is stored as
		// a decimal string because SimpleAdapter binds a String to an ImageView by parsing it as a
		// resource id.
		for (int i = 0; i < values.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("symbol", Integer.toString(symbol[i]));
			hm.put("item", values[i]);
			aList.add(hm);
		}

		// Keys used in Hashmap
		String[] from = { "symbol", "item" };
		// Ids of views in device_man_row
		int[] to = { R.id.flag, R.id.device_name }; 

		// Instantiating an adapter to store each items 
		// R.layout.device_man_row defines the layout of each item
		SimpleAdapter mAdapter = new SimpleAdapter(getBaseContext(), aList, R.layout.device_man_row, from, to);
		// Row order here defines the positions switched on in onItemClick.
		setListAdapter(mAdapter);
	}

	/**
	 * Re-reads the row on every resume so that the title and URLs follow changes to the stored
	 * device.
	 */
	public void onResume() {
		super.onResume();
		// Check device from the database
		if (deviceUri != null) {
			fillData(deviceUri);
		}
	}

	/**
	 * Like the newer fillData but limited to the fields this list uses; it reads only the first
	 * row and throws on an empty cursor.
	 */
	private void fillData(Uri uri) {
		serverIP = null;
		// execute query to device
		Cursor cursor = getContentResolver().query(uri, DeviceTable.projection, null, null, null); 

		if (cursor != null) {
			cursor.moveToFirst();
			deviceName = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_NAME)).toString();
			setTitle(deviceName);
			serverIP = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_SERVER)).toString() ;
			urlScan = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_SCAN)).toString() ;
			urlCSV = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_CSV)).toString() ;
			urlInfo = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_INFO)).toString() ;
			strProduct = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_PRODUCT)).toString();
			
			// Always close the cursor
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions follow the values array: 0 Info, 1 Scan, 3 Log data, 4 Software, 5 Support, 6
		// Settings.
		switch (position) {
		case 0:
			// Start the Info activity
			Intent intentIn = new Intent(this, InfoActivity.class);
			intentIn.putExtra("title", deviceName);
			intentIn.putExtra("url", urlInfo);
			startActivity(intentIn);
			break;
		case 1:
			// Start the scan activity
			Intent intentSc = new Intent(this, ScanActivity.class);
			intentSc.putExtra("title", deviceName);
			intentSc.putExtra("url", urlScan);
			startActivity(intentSc);
			break;
		case 3:
			// Start the CSV files activity
			Intent intentCSV = new Intent(this, CSVFilesActivity.class);
			intentCSV.putExtra("title", deviceName);
			intentCSV.putExtra("url", urlCSV);
			intentCSV.putExtra("server", serverIP);
			startActivity(intentCSV);
			break;
		case 4:
			// Start the version list activity
			Intent intentSoft = new Intent(this, VersionListActivity.class);
			intentSoft.putExtra("title", deviceName);
			intentSoft.putExtra("url", urlScan);
			startActivity(intentSoft);
			break;
		case 5:
			// Start the Support activity
			Intent intentSp = new Intent(this, SupportActivity.class);
			intentSp.putExtra("title", deviceName);
			intentSp.putExtra("product", strProduct);
			startActivity(intentSp);
			break;
		case 6:
			// Start the Settings activity
			Intent intentSe = new Intent(this, DeviceDetailsActivity.class);
			intentSe.putExtra("title", deviceName);
			intentSe.putExtra("vnd.android.cursor.item/device", deviceUri);
			startActivity(intentSe);
			break;
		// Positions without a case, such as 2 (Alarm), open the details screen with only a title
		// and no device URI.
		default:
			// Start the device details activity
			Intent intent = new Intent(this, DeviceDetailsActivity.class);
			intent.putExtra("title", deviceName);
			startActivity(intent);
			
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_manager, menu);
		return true;
	}
	
	/**
	 * Settings opens the app settings screen, home finishes this activity, and other items are
	 * left to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_settings:
				// Start the settings activity
				Intent intentS = new Intent(DeviceManagerActivityOld.this, SettingsActivity.class);
				startActivity(intentS);
				break;
			case android.R.id.home:
				// app icon in action bar clicked; goto parent activity. 
				this.finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}		
}
