/*
 * Robolectric tests of the log-data screens: a device's CSV file list, the three-tab view a tapped
 * file opens, and how the CSV parser and CSVDrawView handle odd input. The first test reaches the
 * screens through the device menu. The others go through load(), which writes a CSV into a scratch
 * folder served by one DeviceServer shared by the class, has CSVFilesActivity load it and returns
 * the static CSVFilesActivity.mDataList that the load fills. Loading runs asynchronously, so each
 * step that depends on it polls with waitFor before asserting.
 */
package nl.teltario.infodemo.csv;

import static nl.teltario.infodemo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import devicesim.DeviceServer;
import nl.teltario.infodemo.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CsvTest {

	@Test
	public void logDataListsFilesAndShowsTheTickedColumn() throws Exception {
		// Group 3 of the device menu is "Log data" (see the headers in DevicesTest); -1 means no
		// child, as for every group tap there.
		Intent intent = tapMenu(openDevice(addDevice("Pump house")), 3, -1);
		assertEquals(CSVFilesActivity.class.getName(), intent.getComponent().getClassName());
		final CSVFilesActivity files = start(CSVFilesActivity.class, intent);
		final ListView list = (ListView) files.findViewById(R.id.list);
		// The list fills only after the file list has been fetched, so poll until both of its rows
		// are present.
		waitFor("the file list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("15.12.2026", text(row, R.id.date));
		assertEquals("Temperature log", text(row, R.id.name));
		assertEquals("log1.csv", text(row, R.id.url));
		assertEquals("Flow log", text(list.getAdapter().getView(1, null, list), R.id.name));

		row.performClick();
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued for the
		// following step.
		waitFor("the tab screen", () -> shadowOf(files).peekNextStartedActivity() != null);
		// Tapping a row fetches that row's url from the device, which the server's request log
		// records.
		assertTrue(server().requests().contains("GET /dm_sim/device2/log1.csv"));
		CSVTabActivity tabs = next(files, CSVTabActivity.class);
		ActionBar bar = tabs.getActionBar();
		assertEquals(3, bar.getTabCount());
		String[] names = { "Selection", "Graph", "Limits" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], bar.getTabAt(i).getText().toString());
		}

		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so only a
		// page the pager has already created can be found this way.
		ListView selection = (ListView) page(tabs, 0).findViewById(R.id.list);
		assertEquals(2, selection.getAdapter().getCount());
		View temperature = selection.getAdapter().getView(0, null, selection);
		assertEquals("Temperature", text(temperature, R.id.name));
		// The first column's swatch is opaque pure green; the pixel scan below relies on that to
		// tell its line from the rest of the graph.
		assertEquals(Color.parseColor("#FF00FF00"),
				((ColorDrawable) temperature.findViewById(R.id.imageView1).getBackground()).getColor());
		assertEquals("Pressure", text(selection.getAdapter().getView(1, null, selection), R.id.name));
		CheckBox check = (CheckBox) temperature.findViewById(R.id.check);
		assertFalse(check.isChecked());
		// Ticking the box selects the Temperature column, so it is the line the Graph tab draws.
		check.performClick();

		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Idling the main looper runs the pending fragment and layout work, so the graph page
		// exists and has a size before it is drawn into a bitmap.
		shadowOf(Looper.getMainLooper()).idle();
		// The column's line is green; its highest point, the column's max, is the plot's top (y 10).
		View graph = page(tabs, 1);
		Bitmap shot = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(shot));
		int top = -1;
		// The outer loop stops at the first row (top >= 0) holding a strongly green pixel, so top
		// is the topmost y of the line.
		for (int y = 0; y < shot.getHeight() && top < 0; y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				int p = shot.getPixel(x, y);
				if (Color.green(p) > 100 && Color.red(p) < 60 && Color.blue(p) < 60) {
					top = y;
					break;
				}
			}
		}
		// A margin of two pixels either side of 10 allows for the stroke width and anti-aliasing.
		assertTrue("top of the line at " + top, top >= 8 && top <= 12);

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView limits = (ListView) page(tabs, 2).findViewById(R.id.list);
		assertEquals(2, limits.getAdapter().getCount());
		// The averages are written as sum over count: six Temperature values summing to 128 give
		// about 21.333, and six Pressure values summing to 6077 give about 1012.83.
		float[][] expected = { { 20.5f, 22.1f, 128f / 6 }, { 1012f, 1014f, 6077f / 6 } };
		for (int i = 0; i < 2; i++) {
			View limit = limits.getAdapter().getView(i, null, limits);
			assertEquals(i == 0 ? "Temperature" : "Pressure", text(limit, R.id.header));
			// The limits are parsed back from displayed text, so they are compared to within 0.001
			// rather than exactly.
			assertEquals(expected[i][0], Float.parseFloat(text(limit, R.id.min)), 0.001);
			assertEquals(expected[i][1], Float.parseFloat(text(limit, R.id.max)), 0.001);
			assertEquals(expected[i][2], Float.parseFloat(text(limit, R.id.avg)), 0.001);
		}
	}

	@Test
	public void rowsBeforeTheHeaderAndOfAnotherWidthAreSkipped() throws Exception {
		// The header has four fields. Row 10:10 has three and row 10:20 has five, so both are
		// dropped, and only rows 10:00 and 10:30 remain: column A becomes [1, 4] and every column
		// holds two values.
		ArrayList<CSVData> data = load("Logger,v1,x,y\nDate,Time,A,B\n15.12.2026,10:00,1,5\n"
				+ "15.12.2026,10:10,2\n15.12.2026,10:20,3,6,9\n15.12.2026,10:30,4,7\n");
		// A CSVData prints as its header, so the list shows that the "Logger" line before the
		// header produced no column.
		assertEquals("[Date, Time, A, B]", data.toString());
		for (CSVData column : data) {
			assertEquals(column.getHeader(), 2, column.size());
		}
		assertEquals("[1, 4]", data.get(2).data().toString());

		data = load("Date,Time,A,B,C,D,E,F,G,H\n15.12.2026,10:00,1,2,3,4,5,6,7,8\n"
				+ "15.12.2026,10:10,1,2,3,4,5,6,7,\n15.12.2026,10:20,1,2,3,4,5,6,7,x\n");
		// Of the three rows, only the first gives column H (index 9) a value: the second ends in
		// an empty field and the third has "x", leaving [8].
		assertEquals("[8]", data.get(9).data().toString());
		// The tenth column is drawn in the same colour as the third.
		assertEquals(data.get(2).getColor(), data.get(9).getColor());
	}

	@Test
	public void timeRangesFlagTimesNotLaterAndInvalidDates() throws Exception {
		CSVDrawView view = new CSVDrawView(RuntimeEnvironment.getApplication(), null);
		view.initData(load("Date,Time,A\n15.12.2026,10:10,1\n15.12.2026,10:10,2\n"));
		// Two rows with the same time, 10:10, give 2.
		assertEquals(2, view.calcTimeRanges());
		view.initData(load("Date,Time,A\n15.12.2026,10:10,1\n15.13.2026,10:20,2\n"));
		// Month 13 makes the second date impossible, which gives 1.
		assertEquals(1, view.calcTimeRanges());
	}

	@Test
	public void graphOfOneRowWithNegativeValuesLabelsTheAxisFromTheMinimum() throws Exception {
		final List<String> labels = new ArrayList<String>();
		// setText is overridden to record every label the view writes while it still draws them.
		CSVDrawView view = new CSVDrawView(RuntimeEnvironment.getApplication(), null) {
			@Override
			public void setText(String text, float x, float y, String newColor) {
				labels.add(text);
				super.setText(text, x, y, newColor);
			}
		};
		ArrayList<CSVData> data = load("Date,Time,A\n15.12.2026,10:10,-5\n");
		data.get(2).setSelected(true);
		view.initData(data);
		view.setData(data);
		// One row of -5 gives an axis from -5 up to 0 in steps of one; containsAll allows other
		// labels to appear as well.
		assertTrue(labels.toString(), labels.containsAll(List.of("-5", "-4", "-3", "-2", "-1", "0")));
	}

	/**
	 * These statics outlive a single test: the server and folder are made on the first load, and
	 * loads numbers the files.
	 */
	private static File dir;
	private static DeviceServer files;
	private static int loads;

	/** Serves csv from a scratch folder and loads it through CSVFilesActivity as a tapped row does. */
	private static ArrayList<CSVData> load(String csv) throws Exception {
		if (files == null) {
			dir = Files.createTempDirectory("csvtest").toFile();
			// deleteOnExit deletes in reverse order of registration, so the files registered later
			// go first and the folder is empty by the time its own delete runs.
			dir.deleteOnExit();
			files = DeviceServer.start(0, dir);
		}
		// A fresh name for each load keeps a file from one call from being mistaken for another's.
		String name = "f" + loads++ + ".csv";
		File file = new File(dir, name);
		Files.writeString(file.toPath(), csv);
		file.deleteOnExit();
		final CSVFilesActivity activity = start(CSVFilesActivity.class,
				new Intent().putExtra("server", files.base()).putExtra("url", files.base() + "/none.xml"));
		activity.loadCSVData("15.12.2026", name, files.base() + "/" + name);
		waitFor(name, () -> shadowOf(activity).getNextStartedActivity() != null);
		// The wait above is what orders this read after the load has filled the static list.
		return CSVFilesActivity.mDataList;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View page(CSVTabActivity tabs, int position) {
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView();
	}
}
