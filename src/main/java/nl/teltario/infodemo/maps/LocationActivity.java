/*
 * Shows the "location" extra and at once opens it in a map app.
 */
package nl.teltario.infodemo.maps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import nl.teltario.infodemo.R;

/**
 * Shows the location ("lat,long" from location.xml) and hands it to the map app as a geo: URI.
 */
public class LocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setTitle(extras.getString("title"));
			String location = extras.getString("location");
			((TextView) findViewById(R.id.txtvLocation)).setText(location);
			// The same text serves as both the point and the search, so "52.1,4.3" gives
			// "geo:52.1,4.3?q=52.1,4.3"; if no app handles geo: URIs, startActivity throws
			// ActivityNotFoundException.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location + "?q=" + location)));
		}
	}
}
