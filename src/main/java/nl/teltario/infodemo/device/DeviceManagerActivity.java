/*
 * Shows the actions available for one stored device as an expandable menu and opens the matching
 * screen for each one. onCreate and onResume call fillData, which reads the device row behind
 * deviceUri and builds the name, product and endpoint URLs into fields. The click listeners set up
 * in adapter_listview read those fields each time a group or child is tapped. The fields therefore
 * hold the values from the most recent query, and they stay null if no URI was supplied.
 */
package nl.teltario.infodemo.device;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;

import nl.teltario.infodemo.AdapterExpList;
import nl.teltario.infodemo.GroupExpList;
import nl.teltario.infodemo.InfoActivity;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.SettingsActivity;
import nl.teltario.infodemo.SupportActivity;
import nl.teltario.infodemo.alarm.AlarmCurrentActivity;
import nl.teltario.infodemo.alarm.AlarmHistoryActivity;
import nl.teltario.infodemo.csv.CSVFilesActivity;
import nl.teltario.infodemo.gcm.AlarmNotificationActivity;
import nl.teltario.infodemo.maps.LocationDataActivity;
import nl.teltario.infodemo.scan.ScanActivity;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class DeviceManagerActivity extends Activity {
	/**
	 * Read from the device row by fillData and passed as the "title" and "product" extras to the
	 * screens this activity starts.
	 */
	private String deviceName;
	private String strProduct;
	
	/**
	 * Content URI of the single device row shown here; the same key string is used to read it from
	 * extras and to hand it on to DeviceDetailsActivity.
	 */
	private Uri deviceUri;
	/**
	 * Each url field is built in fillData as serverIP + "/" + the matching column value, and it
	 * stays null until fillData has run with a non-null URI.
	 */
	private String urlInfo;
	private String urlScan;
	private String urlCSV;
	private String urlAlarmCurrent;
	private String urlAlarmHistory;
	private String urlAlarmReset;
	private String urlLocation;
	/**
	 * Set to null at the start of every fillData call and reassigned only when the query returns a
	 * cursor.
	 */
	private String serverIP;
	
	
	ListView mListView;
    ArrayAdapter<String> mAdapter;
    ExpandableListView listView;
    
    GroupExpList mylist;
    AdapterExpList adapter;
    /**
     * Replaced in adapter_listview by the parsed menu resource, so the empty array created here is
     * only a placeholder until onCreate runs.
     */
    SparseArray<GroupExpList> groups = new SparseArray<GroupExpList>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras(); 
        // Restores the URI from saved state if there is any. When the intent carries any extras at
        // all, that value replaces it, and becomes null if that key is absent from the extras.
        deviceUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState
				.getParcelable("vnd.android.cursor.item/device");
        if (extras != null) {
			deviceUri = (Uri) extras.getParcelable("vnd.android.cursor.item/device");
		}

		// With no URI nothing is queried, but the menu is still built, and every extra passed on a
		// click is then null.
		if (deviceUri != null) {
			fillData(deviceUri);
		}
		adapter_listview();       
	}

	public void adapter_listview() {
		// Parses the group and item elements of the menu XML (reading name and value attributes)
		// and casts the result to the group array that the adapter displays.
		groups = (SparseArray) new XMLHashMapParserHandler(null, "group", "item", new String[] { "name", "value" }).parseResource(this, R.xml.device_manager_menu);
		
		// Icons are listed in group order, so index i must match group position i in the menu
		// resource and the cases of the click switch below.
		ArrayList<Integer> groupImages = new ArrayList<Integer>();
	    groupImages.add(R.drawable.ic_cust_info);
	    groupImages.add(R.drawable.ic_cust_refresh);
	    groupImages.add(R.drawable.ic_cust_warning);
	    groupImages.add(R.drawable.ic_cust_chart);
	    groupImages.add(R.drawable.ic_cust_support);
	    groupImages.add(R.drawable.ic_cust_settings);
	    groupImages.add(R.drawable.ic_cust_navigate);
        
        try{
            listView = (ExpandableListView) findViewById(R.id.list);
            adapter = new AdapterExpList(this, groups, groupImages, R.layout.explist_devman_group, R.layout.explist_devman_child);
            listView.setAdapter(adapter);
            
            // Groups 0, 1 and 3–6 each start a screen directly with extras taken from the fields
            // filled by fillData.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {            	
                	switch (groupPosition) {
            		case 0:
            			Intent intentIn = new Intent(DeviceManagerActivity.this, InfoActivity.class);
        				intentIn.putExtra("title", deviceName);
        				intentIn.putExtra("url", urlInfo);
        				startActivity(intentIn);
            			break;
            		case 1:
            			Intent intentSc = new Intent(DeviceManagerActivity.this, ScanActivity.class);
        				intentSc.putExtra("title", deviceName);
        				intentSc.putExtra("url", urlScan);
        				startActivity(intentSc);
            			break;
            		// The alarm group opens nothing itself; its screens are reached through its
            		// children in the child click listener.
            		case 2:
            			// Navigate in child section
            			break;
            		case 3:
            			Intent intentCSV = new Intent(DeviceManagerActivity.this, CSVFilesActivity.class);
        				intentCSV.putExtra("title", deviceName);
        				intentCSV.putExtra("url", urlCSV);
        				intentCSV.putExtra("server", serverIP);
        				startActivity(intentCSV);
            			break;
            		case 4:
            			Intent intentSp = new Intent(DeviceManagerActivity.this, SupportActivity.class);
        				intentSp.putExtra("title", deviceName);
        				intentSp.putExtra("product", strProduct);
        				startActivity(intentSp);
            			break;
            		case 5:
            			Intent intentSe = new Intent(DeviceManagerActivity.this, DeviceDetailsActivity.class);
        				intentSe.putExtra("title", deviceName);
        				intentSe.putExtra("vnd.android.cursor.item/device", deviceUri);
        				startActivity(intentSe);
            			break;    
            		case 6:
            			Intent intentLoc = new Intent(DeviceManagerActivity.this, LocationDataActivity.class);
            			intentLoc.putExtra("title", deviceName);
        				intentLoc.putExtra("product", strProduct);
        				intentLoc.putExtra("url", urlLocation);
        				startActivity(intentLoc);
            			break;
            		default:
            			break;
            		}
                // Returning false leaves the click unconsumed, so ExpandableListView still expands
                // or collapses the group after the screen is started.
                return false;
                }
            });
            
            // Only group 2 reacts to child clicks, and childPosition selects the alarm screen to
            // open.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
    			@Override
    			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
    					long id) {
    				switch (groupPosition) {
            		case 0:
            			break;
            		case 1:
            			break;
            		case 2:
                        switch (childPosition) {
                        case 0:
            				// Current alarms get both the alarm URL and the reset URL.
            				Intent intentCnt = new Intent(DeviceManagerActivity.this, AlarmCurrentActivity.class);
            				intentCnt.putExtra("title", deviceName);
            				intentCnt.putExtra("url", urlAlarmCurrent);
            				intentCnt.putExtra("reset", urlAlarmReset);
            				startActivity(intentCnt);
            				break;
                        case 1:
            				Intent intentHis = new Intent(DeviceManagerActivity.this, AlarmHistoryActivity.class);
            				intentHis.putExtra("title", deviceName);
            				intentHis.putExtra("url", urlAlarmHistory);
            				startActivity(intentHis);
            				break;
                        case 2:
            				Intent intentNot = new Intent(DeviceManagerActivity.this, AlarmNotificationActivity.class);
            				intentNot.putExtra("title", deviceName);
            				intentNot.putExtra("url", urlAlarmHistory);
            				startActivity(intentNot);
            				break;
               				
                        }
            		case 3:
            			break;
            		case 4:
            			break;
            		case 5:
            			break;
            		default:
            			break;
                    }
    				// Returning false leaves the child click unconsumed, so the list's default
    				// handling still runs.
    				return false;
    			}
            });
        }
        catch (Exception sy){
        }                 
	}

	/**
	 * Re-queries on every resume so that the title and URLs reflect the row as it is now. On first
	 * start this repeats the query already made in onCreate.
	 */
	public void onResume() {
		super.onResume();
		// Check device from the database
		if (deviceUri != null) {
			fillData(deviceUri);
		}
	}

	/**
	 * Queries the row with the full DeviceTable projection and copies the columns it needs into
	 * fields; if the resolver returns null, every field except serverIP keeps its previous value.
	 */
	private void fillData(Uri uri) {
		serverIP = null;
		// execute query to device
		Cursor cursor = getContentResolver().query(uri, DeviceTable.projection, null, null, null); 

		if (cursor != null) {
			// Only the first row is read, so the URI is expected to select one device; on an empty
			// cursor the getString calls that follow throw.
			cursor.moveToFirst();
			// Every column is declared not null in DeviceTable, so toString does not receive null
			// for rows created by that schema.
			deviceName = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_NAME)).toString();
			setTitle(deviceName);
			serverIP = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_SERVER)).toString() ;
			// Endpoint paths are joined to the server value with one slash, e.g. server "srv" and
			// scan "scan.cgi" give "srv/scan.cgi".
			urlScan = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_SCAN)).toString() ;
			urlCSV = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_CSV)).toString() ;
			urlInfo = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_INFO)).toString() ;
			urlAlarmCurrent = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_ALARM_CURRENT)).toString() ;
			urlAlarmReset = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_ALARM_RESET)).toString() ;
			urlAlarmHistory = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_ALARM_HISTORY)).toString() ;
			urlLocation = serverIP + "/" + cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_LOCATION)).toString() ;     			
			strProduct = cursor.getString(cursor.getColumnIndexOrThrow(DeviceTable.COLUMN_PRODUCT)).toString();
			
			// Always close the cursor
			cursor.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_manager, menu);
		return true;
	}
	
	/**
	 * Settings opens the app-wide settings screen, home closes this activity to return to the
	 * previous one, and other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_settings:
				// Start the setting activity
				Intent intentS = new Intent(DeviceManagerActivity.this, SettingsActivity.class);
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
