/*
 * Shows one stored device's details as a two-column list of label and value. showActivity loads a
 * label map from the info_descriptions XML resource and queries the content provider with the URI
 * passed in the intent. It then turns each map entry into one row: the entry's key names the
 * cursor column, and its value is the label shown beside that column's text. Nothing is shown when
 * there is no URI or the query returns no row. The action bar's Up item finishes the activity.
 */
package nl.teltario.infodemo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.device.DeviceTable;
import nl.teltario.infodemo.utils.ResourceUtils;

public class ConfigActivity extends Activity {

    private Uri deviceUri;
	ListView list;
	ListView list_head;
	HashMap<String, String> descriptions;
	HashMap<String, String> destination;
	
	ArrayList<HashMap<String, String>> mylist;
	ArrayList<HashMap<String, String>> mylist_title;
	ListAdapter adapter;
	ListAdapter adapter_title;
	
	private MenuItem refresh;
	boolean isRefreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		list = (ListView) findViewById(R.id.listView2);
		list_head = (ListView) findViewById(R.id.listView1);
		
		Bundle extras = getIntent().getExtras();
		// A URI passed in the intent extras replaces any URI restored from the saved state.
		deviceUri = (savedInstanceState == null) ? null : (Uri) savedInstanceState
				.getParcelable("vnd.android.cursor.item/device");
		if (extras != null) {
			setTitle(extras.getString("title"));
			deviceUri = (Uri) extras.getParcelable("vnd.android.cursor.item/device");
		}
		
		showActivity();
		
	}

	
	public void showActivity(){
		
		mylist = new ArrayList<HashMap<String, String>>();
		// Each entry maps a cursor column name (key) to its display label (value).
		descriptions = ResourceUtils.getHashMapResource(this, R.xml.info_descriptions);
		
		// Rows are built only when there is a stored device and the query returns its row.
		Cursor cursor = (deviceUri == null) ? null : getContentResolver().query(deviceUri, DeviceTable.projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			destination = new HashMap<String, String>();
			for (Map.Entry<String, String> entry : descriptions.entrySet()) {
				destination = new HashMap<String, String>();
				destination.put("one", entry.getValue());
				// getColumnIndexOrThrow throws IllegalArgumentException when a description key is
				// not in DeviceTable.projection. Rows appear in the map's iteration order.
				destination.put("two", cursor.getString(cursor.getColumnIndexOrThrow(entry.getKey())));
				mylist.add(destination);
			}			
			
			try {
				// Binds "one" to R.id.one and "two" to R.id.two in row_info, so an entry {col:
				// Label} whose column holds X shows as the row Label | X.
				adapter_title = new SimpleAdapter(this, mylist, R.layout.row_info, new String[] {"one", "two"}, new int[] {R.id.one, R.id.two});
				list_head.setAdapter(adapter_title);			
			}			
			catch (Exception ed) {}
			
			// The cursor is closed only on this branch, after every value has been copied into row
			// maps.
			cursor.close();	
		}	
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
       default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
