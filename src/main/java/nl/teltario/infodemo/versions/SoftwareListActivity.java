package nl.teltario.infodemo.versions;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.teltario.infodemo.MainActivity;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.utils.DMUtilities;
import nl.teltario.infodemo.utils.DownloadTask;
import nl.teltario.infodemo.utils.SDCard;

/**
 * Lists software versions from the content provider. Checking rows starts a contextual action mode
 * used for deleting them.
 */
public class SoftwareListActivity extends ListActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Points at the host machine as seen from the Android emulator.
	 */
	private static final String URL_VERSION = "http://10.0.2.2/product1/sw_control1.xml";
	private static final int LOADER_ID = 0;

	VersionListAdapter mAdapter;
	ListView mListView;
	public int selectedItem = -1;
	public long selectedId = -1;

	protected ActionMode mActionMode;

	private DownloadManager dm;
	private SDCard sdCard;
	private BroadcastReceiver onDownloadComplete;
	// The file path and present flag shared by merge_data, check_files and download_files
	private ContentValues data = new ContentValues();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_list);
		getLoaderManager().initLoader(LOADER_ID, null, this);

		// populate list
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.setTitle(b.getString("title"));
		}

		// create the adapter to bind the cursor data to the list
		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.device_name };
		// The cursor is null at first; the loader supplies it later through swapCursor.
		mAdapter = new VersionListAdapter(this, R.layout.version_row, null,
				from, to, 0);
		setListAdapter(mAdapter);
		registerForContextMenu(getListView());

		mListView = getListView();
		// Keeps the row checkbox from taking focus, so row clicks still reach onItemClick.
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(this);

		// check download manager
		dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		onDownloadComplete = new BroadcastReceiver() {
			public void onReceive(Context ctxt, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long downloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0);

					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = dm.query(query);
					if (c.moveToFirst()) {
						// columnIndex for column COLUMN_STATUS
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);

						// Failed downloads are handed to DMUtilities.checkStatus with the cursor
						// positioned on the first row.
						if (DownloadManager.STATUS_FAILED == c
								.getInt(columnIndex)) {
							DMUtilities.checkStatus(c, SoftwareListActivity.this);
						}
					}
					c.close();
				}
			}
		};

		registerReceiver(onDownloadComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		sdCard = new SDCard();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(onDownloadComplete);
		super.onDestroy();
	}

	// list item clicked
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mAdapter.mActionMode == null) {
			Intent intent = new Intent(this, MainActivity.class);
			// Item URI is the version content URI plus the row id, e.g. ".../" + 7.
			Uri versionUri = Uri
					.parse(DeviceContentProvider.CONTENT_URI_VERSION + "/" + id);
			intent.putExtra("vnd.android.cursor.item/version",
					versionUri);

			String[] projection = { "name",
					"storage",
					"product",
					"description",
					"url", };
			Cursor cursor = getContentResolver().query(versionUri, projection,
					null, null, null);

			if (cursor != null) {
				// The title is read from the name column of the first returned row.
				cursor.moveToFirst();
				intent.putExtra(
						"title",
						cursor.getString(
								cursor.getColumnIndexOrThrow("name"))
								.toString());
				cursor.close();
			}
			startActivity(intent);
		}
	}

	// creates a new loader after the initLoader () call
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection = { "_id",
				"name", "url" };
		CursorLoader cursorLoader = new CursorLoader(this,
				DeviceContentProvider.CONTENT_URI_VERSION, projection, null,
				null, "name" + " ASC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	// load the software xml from the server
	public void loadPage() {

		Boolean isInternetPresent = true;

		if (isInternetPresent == true) {

			DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {

				@Override
				public void handleDownloadComplete(String result) {
					// launch dialog
					FragmentManager fm = getFragmentManager();
					VersionDialog cDialog = new VersionDialog();
					cDialog.show(fm, "Software versions");
				}

				@Override
				public void handleDownloadError(String error) {
				}

				@Override
				public void Parser(InputStream in) {

					XMLParserHandler parse = new XMLParserHandler();
					versions = parse.parse(in);
				}
			};

			// The callback's Parser stores the parsed list in versions, and handleDownloadComplete
			// opens the version dialog.
			new DownloadTask(this, callback, "Software versios",
					PreferenceManager.getDefaultSharedPreferences(this).getString("versions_url", URL_VERSION), 1)
					.execute(new String[] {});
		}

	}

	List<SoftwareVersion> versions = null;

	/**
	 * Checks if a file on the device exists and updates its present flag
	 */
	public void check_files() {
		String file_path = data.getAsString("file");

		String PATH = Environment.getExternalStorageDirectory() + "/" + file_path;
		File file = new File(PATH);

		if (file.exists()) {
			if (!Boolean.TRUE.equals(data.getAsBoolean("present"))) {
				// update
				data.put("present", true);
			}

		} else {

			if (Boolean.TRUE.equals(data.getAsBoolean("present"))) {
				// update
				data.put("present", false);
			}
		}
	}

	/**
	 * Builds the file path of a downloaded file
	 */
	public void merge_data() {
		String product_dir = "product";
		// The slash is added only for a non-empty directory, giving "devices/product/filename.tst"
		// rather than "devices//filename.tst".
		if (!product_dir.equals("")) {
			product_dir = "/" + product_dir;
		}

		String file_name = "/filename.tst";
		String file_path = "devices" + product_dir + file_name;

		data.put("file", file_path);
	}

	public void download_files() {
		if (sdCard.isExternalStorageWritable()) {

			String file_path = data.getAsString("file");

			// Add the request to the download queue
			addRequest(
					"http://files.example/manuals/manual_101_nl.pdf",
					"", file_path);
		}

	}

	public void delete_files() {
		String path = Environment.getExternalStorageDirectory().toString();
		String file_path = path + "filepath";
		File file = new File(file_path);
		if (file.exists())
			file.delete();
	}

	public void addRequest(String url, String subPath, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));

		// subPath is passed as the public directory type, and fileName as the path below it.
		request.setDestinationInExternalPublicDir(subPath, fileName);

		// Enqueue a new download
		dm.enqueue(request);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.software, menu);
		return true;
	}

	// called whenever we call invalidateOptionsMenu()
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_refresh:
			loadPage();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// callbacks for the contextual action bar
	public final class ModeCallback implements ActionMode.Callback {

		// menu with context action bar when items are checked
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.device_contextual, menu);
			return true;
		}

		// update ation mode menu
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Here you can perform updates to the CAB due to
			// an invalidate() request
			return false;
		}

		// called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Here you can make any necessary updates to the activity when
			// the CAB is removed. By default, selected items are deselected/unchecked
			// reset checked items
			mAdapter.resetCheckItems();
			// The field is cleared only when the finished mode is the one it holds.
			if (mode == mAdapter.mActionMode)
				mAdapter.mActionMode = null;
		}

		// called when a button is pressed in the action mode
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_delete:

				for (int i = 0; i < mAdapter.getCount(); i++) {
					// Each slot holds the row's _id, or 0 when unchecked, so the value is used
					// directly as the id to delete.
					if (mAdapter.myChecked.get(i) > 0) {
						// delete from the database
						Uri uri_del = Uri
								.parse(DeviceContentProvider.CONTENT_URI_VERSION
										+ "/"
										+ String.valueOf(mAdapter.myChecked
												.get(i)));
						getContentResolver().delete(uri_del, null, null);
					}
				}

				mode.finish(); // Action picked, so close the CAB
				return true;
			default:
				return false;
			}
		}
	};

	// adapter for the version list
	public class VersionListAdapter extends SimpleCursorAdapter {

		LayoutInflater mInflater;

		public ArrayList<Integer> myChecked;
		private int checkBoxCount = 0;

		/**
		 * Shadows the activity's mActionMode. The adapter starts and finishes the mode through
		 * this field, and the activity reads and clears it here.
		 */
		protected ActionMode mActionMode;

		public VersionListAdapter(Context context, int listItemRes, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, listItemRes, c, from, to, flags);
			mInflater = LayoutInflater.from(context);
			resetCheckItems();
		}

		// set all checked items to zero
		public void resetCheckItems() {
			// Starts with 50 slots, and bindView indexes by cursor position, adding slots for rows
			// past 49.
			myChecked = new ArrayList<Integer>();

			for (int i = 0; i < 50; i++) {
				myChecked.add(i, 0);
			}
			notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView list_item = (TextView) view.findViewById(R.id.version_name);
			list_item.setText(cursor.getString(cursor
					.getColumnIndex("name")));

			// toggle rows on click
			final int position = cursor.getPosition();
			// Slots are added for rows past the first 50.
			while (myChecked.size() < getCount()) {
				myChecked.add(0);
			}
			// The _id is stored as the checked marker, so an _id of 0 would read as unchecked.
			final int rowId = Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("_id")));

			CheckBox mCbCheck = (CheckBox) view.findViewById(R.id.checkBox1);
			// The recycled row's listener is removed before this row's state is restored, so
			// binding fires no listener.
			mCbCheck.setOnCheckedChangeListener(null);
			mCbCheck.setChecked(myChecked.get(position) > 0);
			mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						checkBoxCount++;
						myChecked.set(position, rowId);
						if (mActionMode == null)
							mActionMode = startActionMode(new ModeCallback());
					} else {
						checkBoxCount--;
						myChecked.set(position, 0);
						if (mActionMode != null && checkBoxCount == 0) {
							mActionMode.finish();
							mActionMode = null;
						}
					}

					if (mActionMode != null) {
						mActionMode.setTitle(checkBoxCount + " selected");
					}
				}
			});

			// update action mode title
			this.checkBoxCount = 0;
			for (int i = 0; i < this.getCount(); i++) {
				if (myChecked.get(i) > 0) {
					this.checkBoxCount++;
				}
			}
			if (this.checkBoxCount > 0) {
				if (mActionMode == null) {
					mActionMode = startActionMode(new ModeCallback());
				}
				// Two checked rows give the title "2 selected".
				mActionMode.setTitle(this.checkBoxCount + " " + "selected");
			} else if (mActionMode != null) {
				mActionMode.finish();
				mActionMode = null;
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// inflate the layout
			View v = mInflater.inflate(R.layout.version_row, parent, false);
			return v;
		}

	}
}
