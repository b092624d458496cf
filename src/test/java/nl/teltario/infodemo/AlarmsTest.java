/*
 * Robolectric tests that run the alarm screens, the notification registration and a pushed alarm
 * against the simulated device server, and check what the user sees. Lists are read through the
 * adapter's own group and child views, downloads are awaited with waitFor, and refresh holds its
 * AsyncTask back long enough to see the spinner. One test starts its own DeviceServer on a
 * temporary copy of the alarm files so it can rewrite them between loads; the others use the
 * shared server and count its logged requests.
 */
package nl.teltario.infodemo;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import devicesim.DeviceServer;
import nl.teltario.infodemo.alarm.AlarmCurrentActivity;
import nl.teltario.infodemo.alarm.AlarmHistoryActivity;
import nl.teltario.infodemo.gcm.AlarmNotificationActivity;
import nl.teltario.infodemo.gcm.GcmIntentService;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/**
	 * Prefix of the simulated device's requests as the server logs them, so DEVICE plus a file
	 * name identifies one GET.
	 */
	private static final String DEVICE = "GET /dm_sim/device2/";
	/**
	 * A URL that every test here expects to fail, so each download takes its error path.
	 */
	private static final String NOWHERE = "http://127.0.0.1:1/x";

	@Test
	public void currentAlarmsGroupByDateRefreshAndReset() throws Exception {
		AlarmCurrentActivity screen = start(AlarmCurrentActivity.class, tapMenu(openDevice(addDevice("Pump")), 2, 0));
		ExpandableListView list = list(screen, 2);
		assertEquals("15.12.2026 14.12.2026", headers(list));
		assertEquals("15.12.2026 10:20 High temperature active", row(list, 0, 0));
		assertEquals("15.12.2026 08:05 Low pressure active", row(list, 0, 1));
		assertEquals("14.12.2026 22:40 Sensor 2 fault active", row(list, 1, 0));

		// Counted before refreshing, so the test can assert exactly one more GET of the file.
		int gets = count(DEVICE + "alarm_current.xml");
		refresh(screen);
		// The flag is set as soon as refresh is selected and is cleared only when the download
		// reports back.
		assertTrue(screen.isRefreshing);
		waitFor("the reload", () -> !screen.isRefreshing);
		assertFalse(spinner(screen));
		assertEquals(gets + 1, count(DEVICE + "alarm_current.xml"));
		assertEquals("15.12.2026 14.12.2026", headers(list(screen, 2)));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
		// Reset costs one GET of alarm_reset.xml and its reload one more GET of the alarms, hence
		// gets + 2.
		waitFor("reset and reload", () -> count(DEVICE + "alarm_current.xml") == gets + 2 && !screen.isRefreshing);
		List<String> requests = server().requests();
		// The request just before the last alarm GET must be the reset, which proves the reload
		// waits for the reset to finish.
		assertEquals(DEVICE + "alarm_reset.xml", requests.get(requests.lastIndexOf(DEVICE + "alarm_current.xml") - 1));
		// After the reset the list must again show two expanded groups.
		list(screen, 2);
	}

	@Test
	public void alarmReloadsShowOnlyWhatTheDeviceNowReports() throws Exception {
		// A private copy lets the test rewrite the device's alarm file between loads without
		// touching the shared files.
		File dir = Files.createTempDirectory("device").toFile();
		Path alarms = new File(dir, "alarm_current.xml").toPath();
		Files.copy(new File("stubs/www/dm_sim/device2/alarm_current.xml").toPath(), alarms);
		Files.copy(new File("stubs/www/dm_sim/device2/alarm_reset.xml").toPath(),
				new File(dir, "alarm_reset.xml").toPath());
		// Port 0 lets the server take any free port, and base() then gives its address.
		DeviceServer device = DeviceServer.start(0, dir);
		try {
			AlarmCurrentActivity screen = start(AlarmCurrentActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AlarmCurrentActivity.class)
							.putExtra("url", device.base() + "/alarm_current.xml")
							.putExtra("reset", device.base() + "/alarm_reset.xml"));
			assertEquals("15.12.2026 14.12.2026", headers(list(screen, 2)));

			// The device now reports one alarm, so the reload after reset must drop the earlier
			// group.
			Files.writeString(alarms, "<alarms><item><date>14.12.2026</date><time>22:40</time>"
					+ "<text>Sensor 2 fault</text><state>active</state></item></alarms>");
			screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
			// list waits for the groups, because the reset and its reload finish asynchronously.
			assertEquals("14.12.2026", headers(list(screen, 1)));
			assertEquals("14.12.2026 22:40 Sensor 2 fault active", row(list(screen, 1), 0, 0));

			// An empty alarm list must leave an adapter with no groups rather than the previous
			// rows.
			Files.writeString(alarms, "<alarms></alarms>");
			refresh(screen);
			waitFor("the empty reload", () -> !screen.isRefreshing);
			assertEquals(0, list(screen).getCount());

			// History reads the same file, refilled with the two-group content, so its empty
			// reload is checked the same way.
			Files.copy(new File("stubs/www/dm_sim/device2/alarm_current.xml").toPath(), alarms,
					StandardCopyOption.REPLACE_EXISTING);
			AlarmHistoryActivity history = start(AlarmHistoryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AlarmHistoryActivity.class)
							.putExtra("url", device.base() + "/alarm_current.xml"));
			assertEquals("15.12.2026 14.12.2026", headers(list(history, 2)));
			Files.writeString(alarms, "<alarms></alarms>");
			refresh(history);
			waitFor("the empty history reload", () -> !history.isRefreshing);
			assertEquals(0, list(history).getCount());
		} finally {
			device.stop();
		}
	}

	@Test
	public void alarmHistoryGroupsByDateAndRefreshes() throws Exception {
		AlarmHistoryActivity screen = start(AlarmHistoryActivity.class, tapMenu(openDevice(addDevice("Pump")), 2, 1));
		assertEquals("13.12.2026 12.12.2026 11.12.2026", headers(list(screen, 3)));
		assertEquals("13.12.2026 09:15 Door open cleared", row(list(screen, 3), 0, 1));

		// As in the current alarms test, each refresh must cost exactly one GET.
		int gets = count(DEVICE + "alarm_history.xml");
		refresh(screen);
		waitFor("the reload", () -> !screen.isRefreshing);
		assertFalse(spinner(screen));
		assertEquals(gets + 1, count(DEVICE + "alarm_history.xml"));
		assertEquals("13.12.2026 12.12.2026 11.12.2026", headers(list(screen, 3)));
	}

	@Test
	public void notificationsRegisterAndSendIdToServer() throws Exception {
		String url = server().base() + "/gcm_server_php/register.php";
		setServerUrl(url);
		// Posts seen before this test, so get(posts) is the body this registration sent.
		int posts = server().posts().size();
		TextView display = registering(tapMenu(openDevice(addDevice("Pump")), 2, 2), "Registration sent");
		String[] lines = display.getText().toString().split("\n");
		assertEquals("Registering with GCM", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("Registered, id nl.teltario.infodemo:YOUR_SENDER_ID:"));
		assertEquals("Registration sent to " + url, lines[2]);
		// The id is read back from the second line and must arrive form-encoded in the POST.
		String id = lines[1].substring("Registered, id ".length());
		assertEquals("regId=" + java.net.URLEncoder.encode(id, "UTF-8"), server().posts().get(posts));
		assertTrue(server().requests().contains("POST /gcm_server_php/register.php"));
	}

	@Test
	public void pushAlarmPostsNotificationThatOpensCurrentAlarms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Built like a GCM delivery: the RECEIVE action in the app's package category, with the
		// text in the "message" extra.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "Pump 2 stopped");
		app.sendBroadcast(push);
		// Idling delivers the broadcast, which must start GcmIntentService with a wake lock held.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Runs the service's work synchronously on the captured intent; the lock must be released
		// afterwards.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		String text = note.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Received: ") && text.contains("Pump 2 stopped"));
		Intent[] opens = shadowOf(note.contentIntent).getSavedIntents();
		// The last saved intent is the one the notification opens.
		Intent open = opens[opens.length - 1];
		assertEquals(AlarmCurrentActivity.class.getName(), open.getComponent().getClassName());

		// Started with the notification's intent, the screen must finish its load and stay open.
		AlarmCurrentActivity screen = start(AlarmCurrentActivity.class, open);
		waitFor("the empty load", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unreachableServerEndsAlarmDownloadsEmpty() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlarmCurrentActivity current = start(AlarmCurrentActivity.class, new Intent(app, AlarmCurrentActivity.class)
				.putExtra("url", NOWHERE).putExtra("reset", NOWHERE));
		// The latest dialog is the download's progress dialog, so its closing marks the end of the
		// failed load.
		waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		refresh(current);
		waitFor("the failed reload", () -> !current.isRefreshing && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(spinner(current));
		// A failed download never builds an adapter.
		assertNull(list(current).getExpandableListAdapter());
		current.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
		waitFor("the failed reset", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A failed reset starts no reload.
		assertFalse(current.isRefreshing);

		AlarmHistoryActivity history = start(AlarmHistoryActivity.class,
				new Intent(app, AlarmHistoryActivity.class).putExtra("url", NOWHERE));
		waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		refresh(history);
		waitFor("the failed reload", () -> !history.isRefreshing && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(spinner(history));
		assertNull(list(history).getExpandableListAdapter());
	}

	@Test
	public void unreachableNotificationServerShowsFailure() throws Exception {
		setServerUrl(NOWHERE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmNotificationActivity.class);
		TextView display = registering(intent, "Registration failed: ");
		// No step may run after the failure.
		assertFalse(display.getText().toString().contains("Registration sent"));
	}

	/**
	 * commit writes synchronously, so the activity's onCreate reads the new URL.
	 */
	private static void setServerUrl(String url) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", url).commit();
	}

	/**
	 * Starts the notification screen and waits until its display shows the given text.
	 */
	private static TextView registering(Intent intent, String until) throws InterruptedException {
		TextView display = (TextView) start(AlarmNotificationActivity.class, intent).findViewById(R.id.display);
		waitFor(until, () -> display.getText().toString().contains(until));
		return display;
	}

	/**
	 * Counts exact request lines; checked exceptions from server() become AssertionError, so the
	 * count works inside waitFor lambdas.
	 */
	private static int count(String request) {
		try {
			return Collections.frequency(server().requests(), request);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static ExpandableListView list(Activity screen) {
		return (ExpandableListView) screen.findViewById(R.id.list);
	}

	/** Waits for the list to show that many groups, and checks that all are expanded. */
	private static ExpandableListView list(Activity screen, int groups) throws InterruptedException {
		// Groups appear only after the asynchronous load, so the count is awaited rather than read
		// once.
		waitFor(groups + " groups", () -> list(screen).getExpandableListAdapter() != null
				&& list(screen).getExpandableListAdapter().getGroupCount() == groups);
		for (int g = 0; g < groups; g++) {
			assertTrue(list(screen).isGroupExpanded(g));
		}
		return list(screen);
	}

	private static String headers(ExpandableListView list) {
		String text = "";
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// A null convertView makes the adapter inflate a fresh view, so each header is read
			// from a view of its own.
			text += " " + text(list.getExpandableListAdapter().getGroupView(g, true, null, list), R.id.header);
		}
		return text.trim();
	}

	private static String row(ExpandableListView list, int group, int child) {
		View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// Joins, with spaces, the four child fields that the alarm adapter fills.
		return text(view, R.id.date) + " " + text(view, R.id.time) + " " + text(view, R.id.text) + " "
				+ text(view, R.id.state);
	}

	private static CharSequence text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText();
	}

	/** Selects refresh with its download held back, checks the spinner, then lets the download run. */
	private static void refresh(Activity screen) {
		List<Runnable> held = new ArrayList<>();
		// The task's work is collected instead of run, so the spinner can be checked before the
		// download starts.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		assertTrue(spinner(screen));
		// Restores the normal executor before the held work runs on the real thread pool.
		ShadowPausedAsyncTask.reset();
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
	}

	/** Whether the action bar shows the refresh spinner. */
	private static boolean spinner(Activity screen) {
		// Idling runs the pending menu rebuild before the view tree is searched.
		shadowOf(Looper.getMainLooper()).idle();
		return has(screen.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree for any shown ProgressBar.
	 */
	private static boolean has(View view) {
		if (view instanceof android.widget.ProgressBar && view.isShown()) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (has(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}
}
