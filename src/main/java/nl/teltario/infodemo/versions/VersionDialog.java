package nl.teltario.infodemo.versions;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.InputStream;
import java.util.List;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.utils.DownloadTask;

public class VersionDialog extends DialogFragment {

	private static final String URL_VERSION = "http://10.0.2.2/product1/sw_control1.xml";

	// ArrayAdapter (Your data adapter for the list to populate it)
	ArrayAdapter<SoftwareVersion> adapter;

	// The list view showing the available versions
	ListView mListView;

	// The list containing the available versions according the web-site
	List<SoftwareVersion> versions = null;

	// This variable is set when one of the available versions has been selected
	SoftwareVersion selected_version = null;

	// The uri of the version in the database
	private Uri versionUri = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*
		 * Make pop up box into a dialog
		 */
		View v = inflater.inflate(R.layout.version_dialog, container, true);
		// The layout must contain a ListView with the id android.R.id.list.
		mListView = (ListView) v.findViewById(android.R.id.list);
		// Multiple choice mode is needed for getCheckedItemPositions in the Add handler to report
		// the ticked rows.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getDialog().setTitle("Software versions");

		/*
		 * Now call the webpage to get the parsing done
		 */
		loadPage();

		// Watch for button clicks.
		Button button = (Button) v.findViewById(R.id.btnAdd);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selected items
				SparseBooleanArray checked = mListView
						.getCheckedItemPositions();
				// The number of selected items
				int size = checked.size();
				// Now retrieve the selected versions and fill it in the data
				// base
				for (int i = 0; i < size; i++) {
					// Unchecked items stay in the array with a false value
					if (checked.valueAt(i)) {
						// keyAt gives the list position, and the adapter maps that position back
						// to the version shown in that row.
						selected_version = adapter.getItem(checked.keyAt(i));
						fillDataBase(selected_version);
					}
				}
				// The dialog is closed only after every checked version has been written.
				dismiss();
			}
		});
		button = (Button) v.findViewById(R.id.btnCancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	/*
	 * Downloads and parses the available software versions
	 */
	public void loadPage() {
		// internet connectivity
		Boolean isInternetPresent = true;

		// If there is internet then proceed
		if (isInternetPresent) {
			// Create new DownloadTask with Object as Parameter

			DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
				@Override
				public void handleDownloadComplete(String result) {
					// handle download completion here, unless the dialog was closed meanwhile
					if (isAdded()) {
						adapter_listview();
					}
				}

				@Override
				public void handleDownloadError(String result) {
				}

				@Override
				public void Parser(InputStream in) {
					// actual parsing
					XMLParserHandler XMLParser = new XMLParserHandler();
					versions = XMLParser.parse(in);
				}

			};

			// The list stays empty until the download completes and adapter_listview binds the
			// result.
			new DownloadTask(getActivity(), callback, "Name",
					PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("versions_url", URL_VERSION), 0)
					.execute();
		}
	}

	private void fillDataBase(SoftwareVersion version) {

		// fill in values
		ContentValues values = new ContentValues();

		values.put(VersionTable.COLUMN_NAME, version.getName());
		values.put(VersionTable.COLUMN_STORAGE, version.getStorage());
		// A newly added version starts as not stored. The boolean is kept as 0 in the integer
		// column.
		values.put(VersionTable.COLUMN_STORED, false);
		values.put(VersionTable.COLUMN_VERSION_ID, version.getVersionId());
		values.put(VersionTable.COLUMN_URL, version.getUrl());
		values.put(VersionTable.COLUMN_PRODUCT, version.getProductId());
		// The description column is declared not null, so an empty string is written instead of
		// leaving the value out.
		values.put(VersionTable.COLUMN_DESCRIPTION, "");

		if (versionUri == null) {
			// New version
			getActivity().getContentResolver().insert(
					DeviceContentProvider.CONTENT_URI_VERSION, values);

		} else {
			// Update existing
			getActivity().getContentResolver().update(versionUri, values, null,
					null);
		}

	}
	
	/**
	 * Hides every downloaded version whose id already has a row in the version table, then binds
	 * the rest to the list. versions must be non-null by now, since it is read without a check.
	 */
	public void adapter_listview() {

		// This list contains all versions in the system at the moment

		// Query the version data base
		Cursor cursor = getActivity().getContentResolver().query(
				DeviceContentProvider.CONTENT_URI_VERSION, VersionTable.projection, null,
				null, null);

		int version_id = 0;
		
		if (cursor != null) {
			cursor.moveToFirst();	
			// Which products should be in the list and which not
			for (int c = 0; c < cursor.getCount(); c++) {
				version_id = cursor.getInt(cursor.getColumnIndexOrThrow(VersionTable.COLUMN_VERSION_ID));
				
				// Now check which versions are available
				for ( int i=0; i<versions.size();i++){
					SoftwareVersion help = versions.get(i);
					// Versions are matched on the numeric version id, not on the name.
					if (help.getVersionId()==version_id) {
						versions.remove(help);						
					}					
				}				
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The adapter which binds the list with the data
		adapter = new ArrayAdapter<SoftwareVersion>(getActivity(), 
				android.R.layout.simple_list_item_multiple_choice, versions);

		mListView.setAdapter(adapter);

	}
}
