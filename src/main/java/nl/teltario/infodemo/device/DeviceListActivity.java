/*
 * Lists stored devices by name from the device provider and lets the user open, add or delete
 * them. A CursorLoader queries _id, name and server, and each new cursor goes to the adapter,
 * which binds names and check boxes. The adapter records checked rows by list position, holding
 * each row's _id, and keeps a contextual action mode open while any box is checked. The mode's
 * delete item removes each recorded id through the provider, and finishing the mode clears every
 * check.
 */
package nl.teltario.infodemo.device;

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
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import nl.teltario.infodemo.AboutWindow;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.SettingsActivity;

public class DeviceListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {
	
	protected ActionMode mActionMode;
	DeviceListAdapter mAdapter;
	Integer device_number;
	ListView mListView;
	public int selectedItem = -1;
	public long selectedId = -1;
	private static final int LOADER_ID = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		getOverflowMenu();
		
		// The adapter below starts with no cursor; onLoadFinished supplies one each time the
		// loader delivers data.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		String[] from = { "name" };
		int[] to = { R.id.device_name };

		mAdapter = new DeviceListAdapter(this, R.layout.device_row, null,
				from, to, 0);

		setListAdapter(mAdapter);
		setTitle("Device Manager");
		device_number = 1;

		registerForContextMenu(getListView());
		mListView = getListView();
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(this);
	}

	
	/**
	 * Opens the selected device when no action mode is active.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// A tap opens the device only while the adapter has no action mode open.
		if (mAdapter.mActionMode == null) {
			Intent intent = new Intent(this, DeviceManagerActivity.class);
			// The id passed in is the row's _id, so id 7 gives the device URI followed by "/7".
			Uri deviceUri = Uri.parse(DeviceContentProvider.CONTENT_URI_DEVICE + "/" + id);
			intent.putExtra("vnd.android.cursor.item/device", deviceUri);
			startActivity(intent);
		}
	}

	@Override
	public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { "_id", "name", "server" };
		CursorLoader cursorLoader = new CursorLoader(this,
				DeviceContentProvider.CONTENT_URI_DEVICE, projection, null,
				null, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(android.content.Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(android.content.Loader<Cursor> loader) {
		// Dropping the cursor keeps the adapter from using one the loader is about to release.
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
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			result = true;
			break;
		case R.id.action_info:
			FragmentManager fm = getFragmentManager();
			AboutWindow aboutWindow = new AboutWindow();
			aboutWindow.show(fm, "Software versions");
			result = true;
			break;
		case R.id.action_add:
			Intent i = new Intent(this, DeviceDetailsActivity.class);
			i.putExtra("title", "Add new device");
			// device_number starts at 1 and only this branch raises it. The first add lifts it to
			// 2 and later adds leave it there, so every add passes "2".
			if (device_number == 1) {
				device_number++;
			}
			i.putExtra("devicenr", device_number.toString());
			startActivity(i);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * With this method the overflow menu will be shown if the button doesn't
	 * exist like in earlier Android versions.
	 */
	private void getOverflowMenu() {
		// Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so
		// the device is treated as having no menu key. If the field does not exist,
		// getDeclaredField throws and the exception is only printed.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Cursor adapter showing a device row with a check box to select it
	 */
	public class DeviceListAdapter extends SimpleCursorAdapter {
		/**
		 * Indexed by cursor position, not by row id; ModeCallback reads it to find the rows to
		 * delete.
		 */
		public ArrayList<Integer> myChecked;	
		/**
		 * Number of slots in myChecked above 0. bindView recounts it, and each check box listener
		 * changes it by one.
		 */
		private int checkBoxCount = 0;
		LayoutInflater mInflater;
		protected ActionMode mActionMode;

			
		public DeviceListAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mInflater = LayoutInflater.from(context);
			resetCheckItems();
		}
		
		public void resetCheckItems() {
			myChecked = new ArrayList<Integer>();
			// There is one slot per cursor position, 0 to 49 at first; bindView adds more. A slot
			// holds the row's _id when checked and 0 when unchecked.
			for (int i = 0; i < 50; i++) {
				myChecked.add(i, 0);
			}
			// Rebinds the visible rows so their boxes show the cleared state.
			notifyDataSetChanged();
		}
		
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Set the name
			TextView list_item = (TextView) view
					.findViewById(R.id.device_name);
			list_item.setText(cursor.getString(cursor
					.getColumnIndex("name")));

			final int position = cursor.getPosition(); 
			// Slots are added for rows past the first 50.
			while (myChecked.size() < getCount()) {
				myChecked.add(0);
			}
			// The listener below captures this id and the position, so each box writes only to its
			// own slot.
			final int rowId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
			

			CheckBox mCbCheck = (CheckBox) view.findViewById(R.id.checkBox1);
			// Recycled rows reuse their check box, so the state is restored from myChecked for this
			// position. The recycled row's listener is removed first, so binding fires no listener.
			mCbCheck.setOnCheckedChangeListener(null);
			mCbCheck.setChecked(myChecked.get(position) > 0);
			mCbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking stores the id and opens the action mode on the first check.
					// Unchecking clears the slot and finishes the mode once the count falls to 0.
					if (isChecked) {
						checkBoxCount += 1;
						myChecked.set(position, rowId);
						if (mActionMode == null) {
							mActionMode = startActionMode(new ModeCallback());
						}
					} else {
						checkBoxCount -= 1;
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
			
			// Recounting every slot keeps the count and the mode in step with myChecked after rows
			// are rebound; slots holding 5 and 9 give "2 selected". The loop above keeps the list
			// at least getCount long, so every index here is in range.
			int count = 0;
			checkBoxCount = 0;
			for (count = 0; count < getCount(); count++) {
				if (myChecked.get(count) > 0) {
					checkBoxCount += 1;
				}
			}

			if (checkBoxCount > 0) {
				if (mActionMode == null) {
					mActionMode = startActionMode(new ModeCallback());
				}
				mActionMode.setTitle(checkBoxCount + " selected");
			} else if (mActionMode != null) {
				mActionMode.finish();
				mActionMode = null;
			}
		}
		

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates a bare row; bindView sets its name and check state.
			View v = mInflater.inflate(R.layout.device_row, parent, false);
			return v;
		}
		
	}
	
	/**
	 * ActionMode callback to delete selected device items
	 * 
	 */
	public final class ModeCallback implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.device_contextual, menu);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the slots and rebinding unchecks every box. The adapter's mode is cleared
			// only when it is this mode, so a newer one is kept.
			mAdapter.resetCheckItems();
			if (mode == mAdapter.mActionMode) {
				mAdapter.mActionMode = null;
			}
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = false;
			switch (item.getItemId()) {
			case R.id.menu_delete:
				// Each checked slot holds a row _id, so a slot of 9 deletes the device URI
				// followed by "/9"; unchecked slots hold 0 and are skipped.
				for (int count = 0; count < mAdapter.getCount(); count++){		 							
					if (mAdapter.myChecked.get(count) > 0){	
				Uri uri = Uri.parse(DeviceContentProvider.CONTENT_URI_DEVICE
						+ "/" + String.valueOf(mAdapter.myChecked.get(count)));					
				getContentResolver().delete(uri, null, null);	
					}
				}							
				// Finishing the mode runs onDestroyActionMode, which clears all checks after the
				// deletes.
				mode.finish();
				result = true;
				break;
			default:
				result = false;
				
			}
			return result;
		}		
	}
}
