/*
 * Drives the screens reached from the device manager's menu (info, scan, support and location)
 * against the local DeviceServer. Each test checks the texts the screen shows, the intents it
 * launches, the alarm it schedules or the error dialog it raises. A test adds a device through
 * TestSupport and taps a menu group to get the screen's intent. It then either fetches the queued
 * DownloadManager requests itself or polls the main looper while the app downloads on other
 * threads. screen() runs the looper before reading any text, so assertions never see half-finished
 * UI work.
 */
package nl.teltario.infodemo;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.teltario.infodemo.device.DeviceManagerActivity;
import nl.teltario.infodemo.maps.LocationActivity;
import nl.teltario.infodemo.maps.LocationDataActivity;
import nl.teltario.infodemo.scan.ScanActivity;
import nl.teltario.infodemo.scan.ScanService;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	/**
	 * The app keeps the added device's files under external storage in devices/demo1. Tests read
	 * these files to check downloads and edit them to change what a screen shows.
	 */
	private static File stored(String name) {
		return new File(Environment.getExternalStorageDirectory(), "devices/demo1/" + name);
	}

	/** Texts of the shown TextViews, in screen order. */
	private static List<String> texts(View view, List<String> out) {
		// isShown needs the view and every ancestor to be visible, so text inside hidden
		// containers is skipped, unlike the single-view check in AppStart.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// The instanceof test is part of the loop condition, so a plain View ends the recursion
		// without a cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static List<String> screen(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// Starting at android.R.id.content leaves out the action bar, so the list holds only the
		// activity's own layout texts.
		return texts(activity.findViewById(android.R.id.content), new ArrayList<String>());
	}

	private static Intent menu(int group) throws Exception {
		// Every call adds a fresh device and opens its manager, so each call costs one config
		// download. Child -1 taps the group row itself.
		DeviceManagerActivity manager = openDevice(addDevice("Pump house"));
		return tapMenu(manager, group, -1);
	}

	private static long logoRequests() throws Exception {
		// The server's request log is shared by every test in the JVM, so callers compare this
		// count against an earlier reading, never against a fixed number.
		return server().requests().stream().filter(r -> r.endsWith("/logo.png")).count();
	}

	@Test
	public void infoShowsAllGroupsExpanded() throws Exception {
		InfoActivity info = start(InfoActivity.class, menu(0));
		ExpandableListView list = (ExpandableListView) info.findViewById(R.id.list);
		// The latest dialog is taken to be the download's progress dialog. Its closing marks the
		// end of the download.
		waitFor("the info download", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		// The expected order is the group title followed by label/value pairs. The Network rows
		// appear only because both groups are expanded.
		assertEquals(List.of("General", "Serial", "123456", "Software", "2.10", "Uptime", "12 days", "Network",
				"IP address", "192.168.1.20", "Netmask", "255.255.255.0"), screen(info));
	}

	@Test
	public void scanShowsPlaceholderThenServiceRowsAndRepeatsWhileShown() throws Exception {
		// With this setting the scan alarm repeats every 5000 ms, as asserted below. commit writes
		// it before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("example_text", "five").commit();
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, menu(1)).setup();
		ScanActivity scan = controller.get();
		// Before any data has been fetched, the list shows only the placeholder row.
		assertEquals(List.of("no items found"), screen(scan));
		// The activity started ScanService with the scan.xml URL. The test runs that service
		// itself further down, rather than letting it run on its own.
		Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(deviceUrl() + "/scan.xml", fetch.getStringExtra("url"));

		AlarmManager alarms = (AlarmManager) scan.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(5000, alarm.getIntervalMs());
		// The alarm's PendingIntent carries the same URL, so each time it fires, scan.xml is
		// fetched again.
		assertEquals(deviceUrl() + "/scan.xml", shadowOf(alarm.operation).getSavedIntent().getStringExtra("url"));

		// handleIntent runs the service's work on this thread. Afterwards the screen shows three
		// rows, each made of name, value and unit.
		Robolectric.buildIntentService(ScanService.class, fetch).create().handleIntent();
		assertEquals(List.of("Temperature", "21.5", "C", "Pressure", "1013", "hPa", "Humidity", "45", "%"),
				screen(scan));
		controller.pause();
		// After pause no alarm is left, so the scan repeats only while the screen is shown.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void supportShowsContactAndOpensDialerBrowserAndMail() throws Exception {
		Intent intent = menu(4);
		// The contact file was queued as a DownloadManager request during the menu step. Those
		// requests are only recorded, so it must be written to disk here, before the screen reads
		// it.
		completeDownloads();
		SupportActivity support = start(SupportActivity.class, intent);
		assertEquals(List.of("Device Maker Support", "Example Street 1", "1000 AA", "Amsterdam", "Noord-Holland",
				"Netherlands", "+31 20 000 0000", "support@device-maker.example", "www.device-maker.example"),
				screen(support));
		// The logo is fetched by the app on its own thread, not through DownloadManager. The wait
		// needs both a non-empty file and a closed progress dialog.
		waitFor("the logo", () -> stored("comp_logo.png").length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		// A byte-for-byte comparison with the served file proves the stored logo is the downloaded
		// one.
		assertArrayEquals(Files.readAllBytes(new File("stubs/www/dm_sim/device2/logo.png").toPath()),
				Files.readAllBytes(stored("comp_logo.png").toPath()));
		assertNotNull(((ImageView) support.findViewById(R.id.imvLogo)).getDrawable());

		support.findViewById(R.id.txtvCall).performClick();
		Intent dial = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number goes into the tel: URI exactly as shown, spaces included.
		assertEquals("tel:+31 20 000 0000", dial.getDataString());
		support.findViewById(R.id.txtvWeb).performClick();
		Intent web = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.device-maker.example", web.getDataString());
		support.findViewById(R.id.txtvEmail).performClick();
		Intent chooser = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels wrapped inside the chooser's EXTRA_INTENT, so it has to be
		// unwrapped before its recipient can be checked.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@device-maker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void locationShowsDataAndHandsMapsValueToMapApp() throws Exception {
		Intent intent = menu(6);
		completeDownloads();
		LocationDataActivity data = start(LocationDataActivity.class, intent);
		assertEquals(List.of("Demo site", "Dam 1", "1012 JS", "Amsterdam", "Noord-Holland", "Netherlands",
				"Show on map"), screen(data));
		// The button is child 6 of the name view's parent. That matches its place after the six
		// address texts in the screen order above.
		Button show = (Button) ((ViewGroup) data.findViewById(R.id.txtvName).getParent()).getChildAt(6);
		show.performClick();
		LocationActivity location = next(data, LocationActivity.class);
		assertEquals("52.3702,4.8952", ((TextView) location.findViewById(R.id.txtvLocation)).getText().toString());
		Intent map = shadowOf(location).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The location text goes unchanged into the geo URI, both as the position and as the
		// query.
		assertEquals("geo:52.3702,4.8952?q=52.3702,4.8952", map.getDataString());
	}

	@Test
	public void missingContactOrLocationFileShowsErrorWhoseOkCloses() throws Exception {
		// completeDownloads is never called here, so the contact and location files never reach
		// disk. That absence is what raises the error dialogs.
		DeviceManagerActivity manager = openDevice(addDevice("Pump house"));
		for (Intent intent : new Intent[] { tapMenu(manager, 4, -1), tapMenu(manager, 6, -1) }) {
			// The screen's class is read from the tapped intent, so one loop covers both group 4
			// (support) and group 6 (location).
			Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(error.isShowing());
			assertTrue(shadowOf(error).getMessage().toString().startsWith("No "));
			assertFalse(screen.isFinishing());
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The screen is not finishing until OK has been pressed and the looper has run the
			// click's follow-up work.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void invalidEmailGivesToastAndNoChooser() throws Exception {
		Intent intent = menu(4);
		completeDownloads();
		File contact = stored("contact.xml");
		// Replacing @ makes the stored address invalid. The toast quotes it, and no chooser is
		// started.
		Files.writeString(contact.toPath(), Files.readString(contact.toPath()).replace("support@", "support at "));
		SupportActivity support = start(SupportActivity.class, intent);
		support.findViewById(R.id.txtvEmail).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("support at device-maker.example"));
		assertNull(shadowOf(support).getNextStartedActivity());
	}

	@Test
	public void logoIsReadFromDiskOnSecondStartAndRefreshDownloadsItAgain() throws Exception {
		Intent intent = menu(4);
		completeDownloads();
		// Logo fetches made during setup, or by earlier tests, are counted first, so that only
		// this test's requests are measured.
		long before = logoRequests();
		start(SupportActivity.class, intent);
		waitFor("the logo", () -> stored("comp_logo.png").length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before + 1, logoRequests());

		SupportActivity again = start(SupportActivity.class, intent);
		// The second start finds comp_logo.png on disk. No request is made, and no download thread
		// needs to be waited for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, logoRequests());
		assertNotNull(((ImageView) again.findViewById(R.id.imvLogo)).getDrawable());

		// The file is deleted so the wait below cannot be met by the old copy. The refresh must
		// fetch the logo again, raising the count to before + 2.
		assertTrue(stored("comp_logo.png").delete());
		assertTrue(shadowOf(again).clickMenuItem(R.id.action_refresh));
		waitFor("the logo again", () -> stored("comp_logo.png").length() > 0);
		assertEquals(before + 2, logoRequests());
	}

	@Test
	public void infoWithUnreachableOrEmptyUrlEndsInErrorHandling() throws Exception {
		// Two failing inputs, an unreachable address and an empty URL. Each must close the
		// progress dialog, keep the screen open and leave the list empty.
		for (String url : new String[] { "http://127.0.0.1:1/x", "" }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("url", url);
			InfoActivity info = start(InfoActivity.class, intent);
			waitFor("the error of " + url, () -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(info.isFinishing());
			assertEquals(0, ((ExpandableListView) info.findViewById(R.id.list)).getCount());
		}
	}
}
