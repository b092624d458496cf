/*
 * Holds the steps shared by the Robolectric tests. A single DeviceServer serving stubs/www is
 * started lazily and shared by every test in the JVM. waitFor pumps the main looper while the
 * app's downloads finish on other threads. The device helpers follow the user's path, in the order
 * the tests need: addDevice inserts a device through its details screen, openDevice shows its
 * manager, and tapMenu returns the intent of the chosen screen. completeDownloads performs
 * whatever DownloadManager requests that path has queued.
 */
package nl.teltario.infodemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import devicesim.DeviceServer;
import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.device.DeviceDetailsActivity;
import nl.teltario.infodemo.device.DeviceManagerActivity;

/** Shared steps of the tests: the stand-in server, waiting for downloads, and the app's own paths. */
public final class TestSupport {

	/**
	 * Static, so one server and one request log serve all tests in the run. Counts taken from it
	 * therefore accumulate across tests.
	 */
	private static DeviceServer server;

	/**
	 * synchronized so that two first calls cannot start two servers. The server is started with
	 * port 0, so its address must always come from base().
	 */
	public static synchronized DeviceServer server() throws Exception {
		if (server == null) {
			server = DeviceServer.start(0, new File("stubs/www"));
		}
		return server;
	}

	/** The stand-in device's server URL, as a user enters it. */
	public static String deviceUrl() throws Exception {
		return server().base() + "/dm_sim/device2";
	}

	/** Runs the main looper until done holds, while downloads run on their own threads. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Twenty-second deadline, measured from the first call.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass runs the callbacks that background work posted to the main looper. Without
			// this, UI-state conditions would never become true and every wait would time out.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which also ends the loop.
				fail("timed out waiting for " + what);
			}
			// The short sleep gives the download threads time to progress between polls.
			Thread.sleep(10);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that from has just asked for, checking that it is cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns. If nothing was started,
		// getComponent throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Waits for 51 rows, scrolls to the last one and returns the text of its view textId. */
	public static String fiftyFirstRow(ListView rows, int textId) throws InterruptedException {
		// A ListView builds views only for visible rows. Row 50, the 51st, has a view only after
		// scrolling, so the method waits for the count, selects index 50, then waits until it is
		// the last visible row, which makes it the last child.
		waitFor("51 rows", () -> rows.getCount() == 51);
		rows.setSelection(50);
		waitFor("the last row", () -> rows.getLastVisiblePosition() == 50);
		return ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(textId)).getText().toString();
	}

	public static int rows(Uri uri) {
		// Counts every row behind the URI and closes the cursor before returning.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Adds the stand-in device the way a user does: details screen, server, Get config. */
	public static Uri addDevice(String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class)
				.putExtra("title", "Add new device").putExtra("devicenr", "2");
		final DeviceDetailsActivity details = start(DeviceDetailsActivity.class, intent);
		((EditText) details.findViewById(R.id.etxtProject)).setText(name);
		((EditText) details.findViewById(R.id.etxtServer)).setText(deviceUrl());
		// The row count is taken before the click, so the wait detects the new insert even when
		// earlier tests left devices behind.
		final int before = rows(DeviceContentProvider.CONTENT_URI_DEVICE);
		details.findViewById(R.id.btnConfig).performClick();
		waitFor("the device's config", () -> rows(DeviceContentProvider.CONTENT_URI_DEVICE) > before);
		// Sorted by _id descending, the first row is the one with the highest id, taken to be the
		// device just added.
		Cursor cursor = details.getContentResolver().query(DeviceContentProvider.CONTENT_URI_DEVICE,
				new String[] { "_id" }, null, null, "_id DESC");
		cursor.moveToFirst();
		// Builds the item URI by appending the new _id to the device content URI.
		Uri uri = Uri.parse(DeviceContentProvider.CONTENT_URI_DEVICE + "/" + cursor.getLong(0));
		cursor.close();
		return uri;
	}

	/** Does what DownloadManager does with the queued requests: fetches each to its destination. */
	public static void completeDownloads() throws Exception {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Request ids run from 0 up to the current request count, so every call fetches all
		// requests again, including ones already fetched. REPLACE_EXISTING lets those files be
		// rewritten.
		for (int id = 0; id < shadowOf(dm).getRequestCount(); id++) {
			DownloadManager.Request request = shadowOf(dm).getRequest(id);
			// The fetch blocks on the test thread, so every file is complete when this method
			// returns.
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Opens the device's manager screen as a tap on its row does. */
	public static DeviceManagerActivity openDevice(Uri device) {
		return start(DeviceManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DeviceManagerActivity.class).putExtra("vnd.android.cursor.item/device", device));
	}

	/** Taps a group (child -1) or a child of the device menu and returns the screen it asks for. */
	public static Intent tapMenu(DeviceManagerActivity manager, int group, int child) {
		ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.list);
		// For a group-only tap the group's packed position is used. For a child the group is
		// expanded first, because a child of a collapsed group has no flat list position.
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		if (child >= 0) {
			list.expandGroup(group);
			packed = ExpandableListView.getPackedPositionForChild(group, child);
		}
		// The click is sent with a throwaway View and id 0, so only the flat position reaches the
		// listener.
		list.performItemClick(new View(manager), list.getFlatListPosition(packed), 0);
		return shadowOf(manager).getNextStartedActivity();
	}
}
