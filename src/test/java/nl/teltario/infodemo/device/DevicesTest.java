/*
 * Robolectric tests of the device-management screens: the device list backed by
 * DeviceContentProvider, adding, editing and deleting devices, the device menu and the screens its
 * entries open, and the about, settings and older menu screens. Devices are stored through
 * TestSupport's addDevice or by direct inserts, and rows() counts what the provider holds.
 * Fetching a config, loading the list and refreshing it all finish asynchronously, so those steps
 * poll with waitFor. Activities are built with Robolectric, and the intents they fire are read
 * from the shadows or taken with next().
 */
package nl.teltario.infodemo.device;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import nl.teltario.infodemo.AboutWindow;
import nl.teltario.infodemo.ConfigActivity;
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
import nl.teltario.infodemo.versions.VersionListActivity;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Test
	public void startListsStoredDevices() throws Exception {
		// The row is stored before the activity is built, so the list's first load already
		// contains it.
		addDevice("Pump house");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final ListView rows = list.getListView();
		waitFor("the device rows", () -> rows.getAdapter().getCount() == 1);
		assertEquals("Device Manager", list.getTitle().toString());
		// Column 1 of the list's cursor is the device name.
		assertEquals("Pump house", ((android.database.Cursor) rows.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void addDeviceGetsConfigAndQueuesSupportFiles() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// A RoboMenuItem carrying only the id stands in for a tapped menu entry.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		DeviceDetailsActivity details = next(list, DeviceDetailsActivity.class);
		assertEquals("Add new device", details.getTitle().toString());
		EditText server = (EditText) details.findViewById(R.id.etxtServer);
		// The form opens with a default server and config name, checked here before the server
		// field is pointed at the test server.
		assertEquals("http://device-server.example/dm_sim/device2", server.getText().toString());
		assertEquals("config.xml", ((EditText) details.findViewById(R.id.etxtConfig)).getText().toString());

		server.setText(deviceUrl());
		details.findViewById(R.id.btnConfig).performClick();
		// Fetching the config already stores the device row, before Save is pressed.
		waitFor("the config", () -> rows(DeviceContentProvider.CONTENT_URI_DEVICE) == 1);
		android.database.Cursor row = details.getContentResolver().query(DeviceContentProvider.CONTENT_URI_DEVICE,
				null, null, null, null);
		row.moveToFirst();
		assertEquals("demo1", row.getString(row.getColumnIndexOrThrow("product")));
		// The config's values end up in their own columns: its product and its current-alarms
		// file.
		assertEquals("alarm_current.xml", row.getString(row.getColumnIndexOrThrow("alcur")));
		assertEquals(deviceUrl(), row.getString(row.getColumnIndexOrThrow("server")));
		row.close();
		assertTrue(details.findViewById(R.id.btnSave).isEnabled());

		DownloadManager dm = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		// The three downloads are queued in order: contact, support, location. Each comes from the
		// server plus "/<name>.xml" and is saved under devices/<product>/, which here is the demo1
		// product from the config.
		assertEquals(3, shadowOf(dm).getRequestCount());
		String[] files = { "contact", "support", "location" };
		for (int id = 0; id < 3; id++) {
			DownloadManager.Request request = shadowOf(dm).getRequest(id);
			assertEquals(deviceUrl() + "/" + files[id] + ".xml", shadowOf(request).getUri().toString());
			assertTrue(shadowOf(request).getDestination().getPath()
					.endsWith("/devices/demo1/" + files[id] + ".xml"));
		}
		details.findViewById(R.id.btnSave).performClick();
		assertTrue(details.isFinishing());
		// Save after Get config updates the row that Get config stored rather than adding a second
		// one, so there is still one row.
		assertEquals(1, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
	}

	@Test
	public void saveAfterRestartOfANewDeviceKeepsItsOneRow() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class)
				.putExtra("title", "Add new device").putExtra("devicenr", "2");
		// The extras match an add: the "Add new device" title and devicenr 2.
		ActivityController<DeviceDetailsActivity> details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup();
		((EditText) details.get().findViewById(R.id.etxtServer)).setText(deviceUrl());
		details.get().findViewById(R.id.btnConfig).performClick();
		waitFor("the config", () -> rows(DeviceContentProvider.CONTENT_URI_DEVICE) == 1);
		// recreate destroys the activity and builds a new one from the same intent, as a
		// configuration change does; Save afterwards must still reach the row stored before, or
		// the count would become 2.
		details.recreate();
		details.get().findViewById(R.id.btnSave).performClick();
		assertEquals(1, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
	}

	@Test
	public void saveWithEmptyFieldsStoresNothingAndCancelCloses() {
		DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		((EditText) details.findViewById(R.id.etxtServer)).setText("");
		((EditText) details.findViewById(R.id.etxtConfig)).setText("");
		details.findViewById(R.id.btnSave).performClick();
		// With both fields emptied, Save closes the screen and stores nothing.
		assertTrue(details.isFinishing());
		assertEquals(0, rows(DeviceContentProvider.CONTENT_URI_DEVICE));

		DeviceDetailsActivity other = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		other.findViewById(R.id.btnCancel).performClick();
		// Cancel likewise closes without storing.
		assertTrue(other.isFinishing());
		assertEquals(0, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
	}

	@Test
	public void editLoadsTheRowAndGetConfigUpdatesIt() throws Exception {
		Uri device = addDevice("Pump house");
		// Group 5, "Settings", opens DeviceDetailsActivity for the stored device.
		DeviceDetailsActivity edit = start(DeviceDetailsActivity.class, tapMenu(openDevice(device), 5, -1));
		assertEquals("Pump house", edit.getTitle().toString());
		EditText name = (EditText) edit.findViewById(R.id.etxtProject);
		assertEquals("Pump house", name.getText().toString());
		assertEquals(deviceUrl(), ((EditText) edit.findViewById(R.id.etxtServer)).getText().toString());
		final View save = edit.findViewById(R.id.btnSave);
		// Save stays disabled on an existing device until the config has been fetched again.
		assertFalse(save.isEnabled());

		name.setText("Well");
		edit.findViewById(R.id.btnConfig).performClick();
		// Save being enabled is what signals that Get config has finished.
		waitFor("the config", save::isEnabled);
		assertEquals(1, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
		android.database.Cursor row = edit.getContentResolver().query(device, null, null, null, null);
		row.moveToFirst();
		// Get config alone saved the edited name into the same row, without Save being pressed.
		assertEquals("Well", row.getString(row.getColumnIndexOrThrow("name")));
		row.close();
	}

	@Test
	public void deleteRemovesTickedRowsOnly() throws Exception {
		addDevice("First");
		addDevice("Second");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final ListView rows = list.getListView();
		waitFor("the device rows", () -> rows.getAdapter().getCount() == 2);
		// getView builds a fresh row view, yet ticking its box still reaches the adapter's action
		// mode.
		View row = rows.getAdapter().getView(0, null, rows);
		((CheckBox) row.findViewById(R.id.checkBox1)).setChecked(true);
		assertEquals("1 selected", list.mAdapter.mActionMode.getTitle().toString());

		// The mode callback is invoked directly with Delete and with the adapter's live action
		// mode.
		list.new ModeCallback().onActionItemClicked(list.mAdapter.mActionMode, new RoboMenuItem(R.id.menu_delete));
		waitFor("the list to refresh", () -> rows.getAdapter().getCount() == 1);
		assertEquals("Second", ((android.database.Cursor) rows.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void listBindsRowsPastTheFiftieth() throws Exception {
		ContentValues values = new ContentValues();
		// Every column of the projection is given an empty value so that an insert supplies each
		// one.
		for (String column : DeviceTable.projection) {
			values.put(column, "");
		}
		// _id is removed so the provider assigns the key.
		values.remove("_id");
		// i runs from 0 to 50 inclusive, which gives 51 rows; the last, "Device 50", is the one
		// past the fiftieth.
		for (int i = 0; i <= 50; i++) {
			values.put("name", "Device " + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(DeviceContentProvider.CONTENT_URI_DEVICE, values);
		}
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals("Device 50", fiftyFirstRow(list.getListView(), R.id.device_name));
	}

	@Test
	public void rowOpensDeviceMenuWhoseEntriesOpenTheirScreens() throws Exception {
		addDevice("Pump house");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final ListView rows = list.getListView();
		waitFor("the device rows", () -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
		DeviceManagerActivity manager = next(list, DeviceManagerActivity.class);
		assertEquals("Pump house", manager.getTitle().toString());

		ExpandableListView menu = (ExpandableListView) manager.findViewById(R.id.list);
		String[] headers = { "Info", "Scan", "Alarm", "Log data", "Support", "Settings", "Location" };
		// Seven groups, each with a header text and a non-null icon.
		assertEquals(headers.length, menu.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < headers.length; g++) {
			View group = menu.getExpandableListAdapter().getGroupView(g, false, null, menu);
			assertEquals(headers[g], ((TextView) group.findViewById(R.id.header)).getText().toString());
			assertNotNull(((android.widget.ImageView) group.findViewById(R.id.image)).getDrawable());
		}
		// Group 2, "Alarm", has three children.
		assertEquals(3, menu.getExpandableListAdapter().getChildrenCount(2));
		// The Alarm entry is null and skipped; its three children are checked in the loop below
		// instead.
		Class<?>[] screens = { InfoActivity.class, ScanActivity.class, null, CSVFilesActivity.class,
				SupportActivity.class, DeviceDetailsActivity.class, LocationDataActivity.class };
		for (int g = 0; g < screens.length; g++) {
			if (screens[g] != null) {
				assertEquals(screens[g].getName(), tapMenu(manager, g, -1).getComponent().getClassName());
			}
		}
		Class<?>[] alarms = { AlarmCurrentActivity.class, AlarmHistoryActivity.class, AlarmNotificationActivity.class };
		for (int c = 0; c < alarms.length; c++) {
			assertEquals(alarms[c].getName(), tapMenu(manager, 2, c).getComponent().getClassName());
		}
	}

	@Test
	public void configShowsOneRowPerDescribedColumn() throws Exception {
		Uri device = addDevice("Pump house");
		DeviceDetailsActivity edit = start(DeviceDetailsActivity.class, tapMenu(openDevice(device), 5, -1));
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_config));
		ConfigActivity config = next(edit, ConfigActivity.class);
		ListView rows = (ListView) config.findViewById(R.id.listView1);
		// Eighteen rows come from the config the device serves.
		assertEquals(18, rows.getAdapter().getCount());
		boolean product = false;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			java.util.Map<?, ?> row = (java.util.Map<?, ?>) rows.getAdapter().getItem(i);
			// Each row is a map holding its label under "one" and its value under "two".
			product |= "Product".equals(row.get("one")) && "demo1".equals(row.get("two"));
		}
		assertTrue(product);
	}

	@Test
	public void aboutShowsNameAndVersion() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
		// A dialog fragment is committed asynchronously, so the looper is idled before it is
		// looked up by its tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AboutWindow about = (AboutWindow) list.getFragmentManager().findFragmentByTag("Software versions");
		assertEquals("Remote Demo", ((TextView) about.getDialog().findViewById(R.id.txtAppName)).getText().toString());
		assertEquals(list.getString(R.string.app_version),
				((TextView) about.getDialog().findViewById(R.id.txtAppVersion)).getText().toString());
	}

	@Test
	public void settingsMenuOpensScanAndHostSettings() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		PreferenceActivity settings = next(list, SettingsActivity.class);
		// Each key must name a preference the screen has loaded.
		for (String key : new String[] { "example_checkbox", "example_text", "versions_url", "server_url" }) {
			assertNotNull(key, settings.findPreference(key));
		}
	}

	@Test
	public void oldDeviceMenuOpensEachScreenWithItsExtras() throws Exception {
		Uri device = addDevice("Pump house");
		// The device Uri travels under the extra key "vnd.android.cursor.item/device".
		DeviceManagerActivityOld old = start(DeviceManagerActivityOld.class, new Intent(RuntimeEnvironment.getApplication(),
				DeviceManagerActivityOld.class).putExtra("vnd.android.cursor.item/device", device));
		ListView menu = old.getListView();
		// Entries 2 and 6 both open DeviceDetailsActivity.
		assertEquals(7, menu.getAdapter().getCount());
		Class<?>[] screens = { InfoActivity.class, ScanActivity.class, DeviceDetailsActivity.class,
				CSVFilesActivity.class, VersionListActivity.class, SupportActivity.class, DeviceDetailsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// A null view is enough, because the intent depends only on the position.
			menu.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent for its own tap.
			Intent intent = shadowOf((Activity) old).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals("Pump house", intent.getStringExtra("title"));
		}
		// The earlier intents were consumed in the loop, so Info and Log data are tapped again to
		// read their url and server extras.
		menu.performItemClick(null, 0, 0);
		assertEquals(deviceUrl() + "/info.xml", shadowOf((Activity) old).getNextStartedActivity().getStringExtra("url"));
		menu.performItemClick(null, 3, 3);
		assertEquals(deviceUrl(), shadowOf((Activity) old).getNextStartedActivity().getStringExtra("server"));
	}
}
