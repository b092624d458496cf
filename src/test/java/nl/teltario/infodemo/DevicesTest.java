package nl.teltario.infodemo;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.device.DeviceDetailsActivity;
import nl.teltario.infodemo.device.DeviceListActivity;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Test
	public void startListsStoredDevices() throws Exception {
		addDevice("Pump house");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final ListView rows = list.getListView();
		waitFor("the device rows", () -> rows.getAdapter().getCount() == 1);
		assertEquals("Device Manager", list.getTitle().toString());
		assertEquals("Pump house", ((android.database.Cursor) rows.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void addDeviceGetsConfigAndQueuesSupportFiles() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		DeviceDetailsActivity details = next(list, DeviceDetailsActivity.class);
		assertEquals("Add new device", details.getTitle().toString());
		EditText server = (EditText) details.findViewById(R.id.etxtServer);
		assertEquals("http://device-server.example/dm_sim/device2", server.getText().toString());
		assertEquals("config.xml", ((EditText) details.findViewById(R.id.etxtConfig)).getText().toString());

		server.setText(deviceUrl());
		details.findViewById(R.id.btnConfig).performClick();
		waitFor("the config", () -> rows(DeviceContentProvider.CONTENT_URI_DEVICE) == 1);
		android.database.Cursor row = details.getContentResolver().query(DeviceContentProvider.CONTENT_URI_DEVICE,
				null, null, null, null);
		row.moveToFirst();
		assertEquals("demo1", row.getString(row.getColumnIndexOrThrow("product")));
		assertEquals("alarm_current.xml", row.getString(row.getColumnIndexOrThrow("alcur")));
		assertEquals(deviceUrl(), row.getString(row.getColumnIndexOrThrow("server")));
		row.close();
		assertTrue(details.findViewById(R.id.btnSave).isEnabled());

		DownloadManager dm = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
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
		assertEquals(1, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
	}

	@Test
	public void saveWithEmptyFieldsStoresNothingAndCancelCloses() {
		DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		((EditText) details.findViewById(R.id.etxtServer)).setText("");
		((EditText) details.findViewById(R.id.etxtConfig)).setText("");
		details.findViewById(R.id.btnSave).performClick();
		assertTrue(details.isFinishing());
		assertEquals(0, rows(DeviceContentProvider.CONTENT_URI_DEVICE));

		DeviceDetailsActivity other = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		other.findViewById(R.id.btnCancel).performClick();
		assertTrue(other.isFinishing());
		assertEquals(0, rows(DeviceContentProvider.CONTENT_URI_DEVICE));
	}
}
