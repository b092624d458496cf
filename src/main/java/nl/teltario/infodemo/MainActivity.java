/*
 * Queries the content provider for one version row by its URI and copies five of its columns into
 * the matching text views.
 */
package nl.teltario.infodemo;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import nl.teltario.infodemo.versions.VersionTable;

/**
 * Shows the stored values of the software version whose URI it is given.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Bundle extras = getIntent().getExtras();
		// Without extras the layout keeps its inflated texts and nothing is queried.
		if (extras == null) {
			return;
		}
		setTitle(extras.getString("title"));
		Uri versionUri = extras.getParcelable("vnd.android.cursor.item/version");
		Cursor cursor = getContentResolver().query(versionUri, VersionTable.projection, null, null, null);
		// An empty result leaves the views as inflated; the cursor is still closed below.
		if (cursor != null && cursor.moveToFirst()) {
			String[] columns = { VersionTable.COLUMN_NAME, VersionTable.COLUMN_URL, VersionTable.COLUMN_STORAGE,
					VersionTable.COLUMN_PRODUCT, VersionTable.COLUMN_DESCRIPTION };
			int[] views = { R.id.name, R.id.url, R.id.storage, R.id.product, R.id.description };
			// columns[i] goes into views[i], and getColumnIndexOrThrow throws if
			// VersionTable.projection lacks one of the columns.
			for (int i = 0; i < columns.length; i++) {
				((TextView) findViewById(views[i])).setText(cursor.getString(cursor.getColumnIndexOrThrow(columns[i])));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
