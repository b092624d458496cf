/*
 * Shows the location details of one device, read from an XML file on external storage. onCreate
 * takes title, product and url from the launching intent, builds the file path from product, and
 * has getFileInfo parse the file into a list of string maps. The first map fills six text views,
 * and its maps value is kept for handleEventMainMenu, which passes it with the title and url on to
 * LocationActivity. If the file is missing, an error dialog is shown whose callback finishes the
 * activity.
 */
package nl.teltario.infodemo.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DialogUtilities;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class LocationDataActivity extends Activity {

	String mTitle, product, mLocation;
	ArrayList<HashMap<String, String>> mylist;
	TextView TxtvName, TxtvAddress, TxtvPC, TxtvCity, TxtvState, TxtvCountry;
	boolean result;
	private MenuItem refresh;
	boolean isRefreshing = false;
	String mUrlLocation;

	/**
	 * Handed to setDialogError when no file is found; its handler closes the activity instead of
	 * leaving empty fields on screen.
	 */
	DialogUtilities.CustErrorHandler callback_error = new DialogUtilities.CustErrorHandler() {
		@Override
		public void handleError(String result) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_data);

		findViewsById();

		// get data from intent if any
		Bundle extras = getIntent().getExtras();
		// Without extras all three values stay null, and a null product gives the path
		// /devices/null/location.xml.
		if (extras != null) {
			mTitle = extras.getString("title");
			setTitle(mTitle);
			product = extras.getString("product");
			mUrlLocation = extras.getString("url");
		}

		// Null here makes getFileInfo pass null, not a map from an earlier load, as the handler's
		// first argument.
		mylist = null;

		// Get location tracking
		result = getFileInfo("/devices/" + product + "/location.xml", "location");
		if (!result)
			DialogUtilities.setDialogError(LocationDataActivity.this, "No location information available",
					callback_error);
		else {
			// Only the first map is read; its keys name, address, pc, city, state, country and
			// maps fill the screen.
			TxtvName.setText(mylist.get(0).get("name"));
			TxtvAddress.setText(mylist.get(0).get("address"));
			TxtvPC.setText(mylist.get(0).get("pc"));
			TxtvCity.setText(mylist.get(0).get("city"));
			TxtvState.setText(mylist.get(0).get("state"));
			TxtvCountry.setText(mylist.get(0).get("country"));
			mLocation = mylist.get(0).get("maps");
		}
	}

	/**
	 * The path is taken relative to the external storage root, so product x1 reads
	 * <root>/devices/x1/location.xml. It returns false when the file is absent or cannot be
	 * opened; on true, mylist holds the parser's result.
	 */
	private boolean getFileInfo(String file_name, String tag) {
		boolean result;
		File xml_file = new File(Environment.getExternalStorageDirectory() + file_name);
		if (!xml_file.exists())
			result = false;
		else {
			try {
				FileInputStream fis = new FileInputStream(xml_file);
				XMLHashMapParserHandler XMLHandler = new XMLHashMapParserHandler(mylist == null ? null
						: mylist.get(0), "", tag, null);
				mylist = (ArrayList<HashMap<String, String>>) XMLHandler.parse(fis);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	private void findViewsById() {
		TxtvName = (TextView) findViewById(R.id.txtvName);
		TxtvAddress = (TextView) findViewById(R.id.txtvAddress);
		TxtvPC = (TextView) findViewById(R.id.txtvPC);
		TxtvCity = (TextView) findViewById(R.id.txtvCity);
		TxtvState = (TextView) findViewById(R.id.txtvState);
		TxtvCountry = (TextView) findViewById(R.id.txtvCountry);
	}

	public void handleEventMainMenu(View v) {
		Intent intent = new Intent(this, LocationActivity.class);
		intent.putExtra("title", mTitle);
		intent.putExtra("url", mUrlLocation);
		intent.putExtra("location", mLocation);
		startActivity(intent);
	}
}
