/*
 * Tests the version list and the software list, two screens over DeviceContentProvider's version
 * table. Covered are adding versions ticked in the "Software versions" dialog, opening a row in
 * MainActivity, deleting through the action mode, binding rows past the fiftieth, and the failure
 * path. Before each test the versions_url setting points at sw_control1.xml on the DeviceServer,
 * and the dialog offers the three versions in that file. The helpers find the dialog by its tag,
 * wait for its list, tick positions and press Add. deleteFirst then removes the first row through
 * the action mode.
 */
package nl.teltario.infodemo;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import nl.teltario.infodemo.device.DeviceContentProvider;
import nl.teltario.infodemo.versions.SoftwareListActivity;
import nl.teltario.infodemo.versions.VersionListActivity;

@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

	private static final Uri VERSIONS = DeviceContentProvider.CONTENT_URI_VERSION;

	@Before
	public void pointVersionsAtStandIn() throws Exception {
		// Runs before each test. The failure test overwrites the setting before starting any
		// screen.
		setting(server().base() + "/product1/sw_control1.xml");
	}

	@Test
	public void versionListAddsTicksAndDeletes() throws Exception {
		VersionListActivity list = open(VersionListActivity.class);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		// Of the three offered versions, positions 0 and 2 are ticked, so two rows are stored.
		addTicked(list, 3, 0, 2);
		assertEquals(2, rows(VERSIONS));
		ListView rows = list.getListView();
		waitFor("the two new rows", () -> rows.getCount() == 2);

		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		ListView offered = dialogList(list, 1);
		// Only versions not yet stored are offered. With positions 0 and 2 already added, one
		// remains, the former position 1.
		assertEquals("Firmware 1.02", offered.getItemAtPosition(0).toString());
		((View) offered.getParent()).findViewById(R.id.btnCancel).performClick();

		// Cancel before the download completes: its completion finds the dialog closed.
		List<Runnable> held = new ArrayList<>();
		// The executor is replaced with one that only collects runnables. AsyncTask work started
		// by the next add is held, so the download cannot finish before Cancel.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		shadowOf(Looper.getMainLooper()).idle();
		// The default executor is restored after the held task was queued, so later tasks run
		// normally.
		ShadowPausedAsyncTask.reset();
		DialogFragment early = (DialogFragment) list.getFragmentManager().findFragmentByTag("Software versions");
		early.getView().findViewById(R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The held download now completes after its dialog was cancelled. The dialog must stay
		// removed.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(early.isAdded());

		deleteFirst(list, rows);
	}

	@Test
	public void softwareListRefreshOpensDialogAndDeletes() throws Exception {
		SoftwareListActivity software = open(SoftwareListActivity.class);
		// A completion broadcast for download id 1 is delivered, and idle runs its receivers,
		// before the refresh is used.
		software.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		shadowOf(Looper.getMainLooper()).idle();
		software.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		// Refresh opens the same dialog. Ticking position 1 stores fw102.bin, as the title check
		// below confirms.
		addTicked(software, 3, 1);
		ListView rows = software.getListView();
		waitFor("the new row", () -> rows.getCount() == 1);
		// A click carrying the row's id opens MainActivity, which is titled with the stored name.
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		assertEquals("fw102.bin", next(software, MainActivity.class).getTitle().toString());
		deleteFirst(software, rows);
	}

	@Test
	public void versionRowOpensMainActivityWithStoredValues() throws Exception {
		VersionListActivity list = open(VersionListActivity.class);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		addTicked(list, 3, 2);
		ListView rows = list.getListView();
		waitFor("the new row", () -> rows.getCount() == 1);
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		MainActivity main = next(list, MainActivity.class);
		assertEquals("fw103.bin", main.getTitle().toString());
		// Expected texts in the order of views. Position 2 is stored as fw103.bin, with its URL
		// under the server's product1 path, storage "0", product "1" and an empty description.
		String[] shown = { "fw103.bin", server().base() + "/product1/fw103.bin", "0", "1", "" };
		int[] views = { R.id.name, R.id.url, R.id.storage, R.id.product, R.id.description };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], ((TextView) main.findViewById(views[i])).getText().toString());
		}
	}

	@Test
	public void bothListsBindRowsPastTheFiftieth() throws Exception {
		// One ContentValues is reused for all inserts: the other columns stay empty and only name
		// changes.
		ContentValues values = new ContentValues();
		for (String column : new String[] { "url", "storage", "product", "description" }) {
			values.put(column, "");
		}
		for (int i = 0; i <= 50; i++) {
			// %03d gives fw000 up to fw050, which makes 51 rows, so the last one is at index 50.
			values.put("name", String.format("fw%03d", i));
			RuntimeEnvironment.getApplication().getContentResolver().insert(VERSIONS, values);
		}
		for (Class<? extends ListActivity> cls : List.of(VersionListActivity.class, SoftwareListActivity.class)) {
			// Both screens must show fw050 in the 51st row, which is reached only after scrolling.
			assertEquals("fw050", fiftyFirstRow(open(cls).getListView(), R.id.version_name));
		}
	}

	@Test
	public void unreachableVersionsListStoresNothing() throws Exception {
		setting("http://127.0.0.1:1/x");
		VersionListActivity list = open(VersionListActivity.class);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's fragment is found even though its download is bound to fail.
		DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("Software versions");
		// The downloads run one after another, so once the refresh's progress dialog closes the
		// dialog's own download has failed too.
		SoftwareListActivity software = open(SoftwareListActivity.class);
		software.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		// The latest dialog is the refresh's progress dialog. Its closing marks the refresh as
		// failed.
		Dialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor("the failed refresh", () -> !progress.isShowing());
		// A failed refresh adds no dialog to the software screen.
		assertNull(software.getFragmentManager().findFragmentByTag("Software versions"));
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(0, ((ListView) dialog.getView().findViewById(android.R.id.list)).getCount());
		// Add with nothing offered and nothing ticked must store no row. The dialog then closes on
		// its own.
		dialog.getView().findViewById(R.id.btnAdd).performClick();
		assertEquals(0, rows(VERSIONS));
		waitFor("the dialog to close", () -> !dialog.isAdded());
	}

	private static void setting(String url) {
		// commit writes the setting synchronously, so a screen started next reads the new URL.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("versions_url", url).commit();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Both list screens are started with the same title extra.
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("title", "Pump house"));
	}

	/** Waits for the shown VersionDialog to list count versions and returns its list. */
	private static ListView dialogList(Activity activity, int count) throws InterruptedException {
		// The dialog fragment is added asynchronously after the add action, so its tag is polled
		// for.
		waitFor("the versions dialog", () -> activity.getFragmentManager().findFragmentByTag("Software versions") != null);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Software versions");
		ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
		// The adapter is set only once the version list has loaded, so both a non-null adapter and
		// the expected count are waited for.
		waitFor("the offered versions", () -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	private static void addTicked(Activity activity, int count, int... positions) throws InterruptedException {
		ListView list = dialogList(activity, count);
		for (int position : positions) {
			// The position also serves as the click's id, and each click toggles the tick on that
			// row.
			list.performItemClick(null, position, position);
		}
		((View) list.getParent()).findViewById(R.id.btnAdd).performClick();
	}

	/** Ticks the first row, checks the action mode title and presses Delete. */
	private static void deleteFirst(Activity activity, ListView rows) throws InterruptedException {
		int before = rows(VERSIONS);
		// The URI of the first row is kept, so the test can check that this exact row is gone, not
		// just that the count dropped.
		Uri ticked = ContentUris.withAppendedId(VERSIONS, rows.getItemIdAtPosition(0));
		((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBox1)).performClick();
		View decor = activity.getWindow().getDecorView();
		assertNotNull(find(decor, "1 selected"));
		// Earlier intents are cleared so that the check below sees only this click. While the
		// action mode is on, a row click must not open MainActivity.
		shadowOf(activity).clearNextStartedActivities();
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Delete is found by its text in the decor view, where the action mode's menu is shown.
		find(decor, "Delete").performClick();
		assertEquals(before - 1, rows(VERSIONS));
		assertEquals(0, rows(ticked));
		waitFor("the list without the row", () -> rows.getCount() == before - 1);
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly. Returns the first match in
	 * tree order, or null when none matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
