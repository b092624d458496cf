package nl.teltario.infodemo.versions;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.teltario.infodemo.MainActivity;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.utils.DownloadTask;

public class VersionListActivity extends ListActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private static final int LOADER_ID = 0;

	private static final String URL_VERSION = "http://10.0.2.2/product1/sw_control1.xml";

	// The variables to fill in the row of the list
	VersionListAdapter mAdapter;
	ListView mListView;
	protected ActionMode mActionMode;
	
	public int selectedItem = -1;
	public long selectedId = -1;
	
	// List with versions for selection
	List<SoftwareVersion> versions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_list);

		getLoaderManager().initLoader(LOADER_ID, null, this);

		Bundle extras = getIntent().getExtras();

		// if there are extras, use them as the title for the list
		if (extras != null) {
			setTitle(extras.getString("title"));
		}

		// Columns to show
		String[] from = new String[] { VersionTable.COLUMN_NAME };

		// The UI to show the from-rows
		int[] to = new int[] { R.id.device_name };

		// Now create the Custom adapter
		mAdapter = new VersionListAdapter(this, R.layout.version_row, null,
		from, to, 0);
		
		// Assign adapter to ListView.
		setListAdapter(mAdapter);

		// activate context menu
		registerForContextMenu(getListView());

		mListView = getListView();
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(this);

	}

	// The click listener of the listview
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// Only if no contextual menu is active
		if (mAdapter.mActionMode == null) {
			// Create a new Intent to launch the MainActivity
			Intent myIntent = new Intent(VersionListActivity.this, MainActivity.class);
			
			// Create a URI which will be received by MainActivity as a parameter
			Uri versionUri = Uri.parse(DeviceContentProvider.CONTENT_URI_VERSION + "/" + id);

			// The receiving activity must read the URI under this same key.
			myIntent.putExtra("vnd.android.cursor.item/version", versionUri);

			// Which columns from the database to query
			String[] projection = { VersionTable.COLUMN_NAME,
					VersionTable.COLUMN_STORAGE, VersionTable.COLUMN_PRODUCT,
					VersionTable.COLUMN_DESCRIPTION, VersionTable.COLUMN_URL };

			// Query the version data base
			Cursor cursor = getContentResolver().query(versionUri, projection,
					null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();
				myIntent.putExtra("title", cursor.getString(
						cursor.getColumnIndexOrThrow(VersionTable.COLUMN_NAME))
						.toString());
				cursor.close();
			}
			// Now start the MainActivity
			startActivity(myIntent);

		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int LoaderId, Bundle args) {
		// The _id column must be in the projection for SimpleCursorAdapter to work.
		String[] projection = { VersionTable.COLUMN_ID,
				VersionTable.COLUMN_NAME, VersionTable.COLUMN_URL };
		CursorLoader cursorloader = new CursorLoader(this,
				DeviceContentProvider.CONTENT_URI_VERSION, projection, null,
				null, VersionTable.COLUMN_NAME + " ASC");
		return cursorloader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// swapCursor does not close the old cursor; the loader owns and closes the cursors it
		// delivers.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// The adapter drops its reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add:

			// Instantiate the Dialog
			FragmentManager fm = getFragmentManager();
			VersionDialog version_dialog = new VersionDialog();
			// Now show the dialog on the screen
			version_dialog.show(fm, "Software versions");

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void loadPage() {
		// internet connectivity
		Boolean isInternetPresent = true;
		
		final String url_version_compl = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("versions_url", URL_VERSION);

		// If there is internet then proceed
		if (isInternetPresent) {
			// Create new DownloadTask with Object as Parameter

			DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
				@Override
				public void handleDownloadComplete(String result) {
					// handle download completion here
					// Now open the dialog box
					// Instantiate the Dialog
					FragmentManager fm = getFragmentManager();
					VersionDialog alert = new VersionDialog();

					// Now show the dialog on the screen
					alert.show(fm, "Software versions");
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
			new DownloadTask(this, callback, "Software versios",
					url_version_compl, 1).execute();
		}
	}

	public final class ModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater()
					.inflate(R.menu.device_contextual, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// false means the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mAdapter.resetCheckItems();
			// The field is only cleared when the ending mode is the one it refers to.
			if (mode == mAdapter.mActionMode) {
				mAdapter.mActionMode = null;
			}
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			switch (item.getItemId()) {

			case R.id.menu_delete:

				for (int i = 0; i < mAdapter.getCount(); i++) {

					// myChecked holds the row _id at each checked position and 0 elsewhere.
					// Autoincrement ids start at 1, so 0 never names a real row.
					if (mAdapter.myChecked.get(i) > 0) {

						// For example, a checked row with _id 7 is deleted through
						// CONTENT_URI_VERSION + "/7".
						Uri uri = Uri
								.parse(DeviceContentProvider.CONTENT_URI_VERSION
										+ "/"
										+ String.valueOf(mAdapter.myChecked
												.get(i)));

						getContentResolver().delete(uri, null, null);

					}

				}

				// Finishing the mode runs onDestroyActionMode, which clears all checks through
				// resetCheckItems.
				mode.finish();
				return true;
			default:
				return false;
			}
		}

	}

	public class VersionListAdapter extends SimpleCursorAdapter {

		LayoutInflater mInflater;
		/**
		 * Indexed by list position. Each value is the row _id, or 0 when that row is unchecked.
		 */
		public ArrayList<Integer> myChecked;
		private int checkBoxCount = 0;
		protected ActionMode mActionMode;

		public VersionListAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mInflater = LayoutInflater.from(context);
			resetCheckItems();
		}

		public void resetCheckItems() {

			myChecked = new ArrayList<Integer>();

			// One zero per position, which means nothing is checked. bindView adds slots past 50.
			for (int i = 0; i < 50; i++) {
				myChecked.add(i, 0);
			}
			// Rebinding the rows makes every checkbox show the cleared state.
			notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Now find the other layout items in the row
			TextView list_item = (TextView) view.findViewById(R.id.version_name);

			// Fill the text
			list_item.setText(cursor.getString(cursor
					.getColumnIndex(VersionTable.COLUMN_NAME)));

			// Now get the position and the id
			final int position = cursor.getPosition();
			// Slots are added for rows past the first 50.
			while (myChecked.size() < getCount()) {
				myChecked.add(0);
			}
			// The _id column is read as text and parsed back into an int.
			final int rowId = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(VersionTable.COLUMN_ID)));

			// Find the check box in the row
			CheckBox mCbCheck = (CheckBox) view.findViewById(R.id.checkBox1);
			// The recycled row's listener is removed before this row's state is restored, so
			// binding fires no listener.
			mCbCheck.setOnCheckedChangeListener(null);
			mCbCheck.setChecked(myChecked.get(position) > 0);

			// position and rowId are captured at bind time, so a ticked box records its own row's
			// position and _id.
			mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						checkBoxCount++;
						myChecked.set(position, rowId);

						if (mActionMode == null) {
							mActionMode = VersionListActivity.this
									.startActionMode(new ModeCallback());

						}
					} else {
						checkBoxCount--;
						myChecked.set(position, 0);

						// Ending the action mode when the last box is cleared removes the
						// contextual bar.
						if (mActionMode != null && checkBoxCount == 0) {
							mActionMode.finish();
							mActionMode = null;
						}
					}

					if (mActionMode != null) {
						mActionMode
								.setTitle(checkBoxCount + " selected");
					}

				}
			});

			// The count is rebuilt from myChecked here.
			checkBoxCount = 0;

			for (int i = 0; i < this.getCount(); i++) {

				if (myChecked.get(i) > 0) {

					checkBoxCount++;

				}

			}

			// Keeps the action mode and its title in step with the recomputed count: it is started
			// on the first check and finished at zero.
			if (checkBoxCount > 0) {
				if (mActionMode == null) {
					mActionMode = VersionListActivity.this
							.startActionMode(new ModeCallback());
				}
				mActionMode.setTitle(checkBoxCount + " selected");
			} else {
				if (mActionMode != null) {
					mActionMode.finish();
					mActionMode = null;
				}
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View v = mInflater.inflate(R.layout.version_row, parent,
					false);
			return v;
		}

	}
}
