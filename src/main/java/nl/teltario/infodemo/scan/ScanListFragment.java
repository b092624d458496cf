/*
 * List fragment that shows live scan rows. onCreate reads the file and url arguments and two
 * preferences, then shows a placeholder row until data arrives. While the fragment is resumed and
 * the checkbox preference is on, a repeating alarm starts ScanService every scan_interval seconds,
 * and a receiver takes its broadcasts and refreshes the adapter. onPause cancels the alarm, stops
 * the service and unregisters the receiver. The host activity must implement
 * OnHeadlineSelectedListener, which is told the position of each clicked row.
 */
package nl.teltario.infodemo.scan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import nl.teltario.infodemo.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ScanListFragment extends ListFragment {
	OnHeadlineSelectedListener mCallback;

	String name;
	String value;
	String unity;
	
	String menu_file;
	String menu_url;
	
	int layout;
	ScanItem scan_item;
	ScanListAdapter scanlist_adapter;
	ArrayList<ScanItem> mScanList = new ArrayList<ScanItem>();
	
	ListView mLvScans;

	boolean enableSettingsIcon = false;
	int scan_interval;
	ScanService mService;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be created with arguments, since getArguments is dereferenced here
		// without a null check.
		menu_file = getArguments().getString("file", "");
		menu_url = getArguments().getString("url", "");
		
		loadSummaries();

		layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.layout.simple_list_item_activated_1
				: android.R.layout.simple_list_item_1);

		// Dummy
		if (mScanList.isEmpty()) {
			// A single placeholder row keeps the list from looking empty; the first RESULT_OK
			// broadcast replaces it.
			scan_item = new ScanItem("no items found", "", "");
			mScanList.add(scan_item);
		}

		scanlist_adapter = new ScanListAdapter(getActivity(), mScanList);
		setListAdapter(scanlist_adapter);
		
		// Starts one scan right away, passing only the url extra; the repeating alarm is set up
		// later in onResume.
		if (enableSettingsIcon) {
			Intent intent = new Intent(getActivity(), ScanService.class);
			intent.putExtra("url", menu_url);
			getActivity().startService(intent);
		}
	}
	
	public void loadSummaries() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The setting is on when the preference has never been stored.
		enableSettingsIcon = sharedPref.getBoolean("example_checkbox", true);
		// The interval is stored as text; an empty or non-numeric value gives the default of 5
		// seconds.
		try {
			scan_interval = Integer.parseInt(sharedPref.getString("example_text", "5"));
		} catch (NumberFormatException e) {
			scan_interval = 5;
		}
	}

	// ======================================================================================================

	// Show a messagebox
	private void messageBox(String method, String message) {
		Log.d("EXCEPTION: " + method, message);

		AlertDialog.Builder messageBox = new AlertDialog.Builder(getActivity());
		messageBox.setTitle(method);
		messageBox.setMessage(message);
		messageBox.setCancelable(false);
		messageBox.setNeutralButton("OK", null);
		messageBox.show();
	}

	// Interface for Activity callback
	public interface OnHeadlineSelectedListener {
		void onArticleSelected(int position);
	}

	public void onStart() {
		super.onStart();
		// Single choice applies only when the menu container holds a fragment, so the clicked row
		// stays highlighted.
		if (getFragmentManager().findFragmentById(R.id.menu_container) != null)
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public void onResume() {
		super.onResume();
		if (enableSettingsIcon) {
			Intent intent = new Intent(getActivity(), ScanService.class);
			intent.putExtra("file", menu_file);
			intent.putExtra("url", menu_url);
			// onPause builds a PendingIntent for the same service with the same request code, 111,
			// so AlarmManager.cancel can match this alarm.
			PendingIntent pintent = PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar cal = Calendar.getInstance();
			// Start every scan_interval seconds
			AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// The first run is due now and the repeat is given in milliseconds, so the default of
			// 5 seconds becomes 5000.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), scan_interval * 1000, pintent);
		}
		// Registration here is paired with unregisterReceiver in onPause, so updates only arrive
		// while the fragment is in the foreground.
		getActivity().registerReceiver(receiver, new IntentFilter(ScanService.NOTIFICATION));
	}

	public void onPause() {
		super.onPause();
		Intent intent = new Intent(getActivity(), ScanService.class);
		PendingIntent pintent = PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
		// Also stops a service that an alarm has already started.
		getActivity().stopService(intent);
		getActivity().unregisterReceiver(receiver);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails at attach time, with a message
			// naming the activity.
			this.mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * The host is told first, then the row is checked; the highlight only shows when onStart has
	 * set single choice mode.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		this.mCallback.onArticleSelected(position);
		getListView().setItemChecked(position, true);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Three codes arrive here: 2 from startScan, then RESULT_OK or RESULT_CANCELED
				// from publishResults. A missing code reads as 0, which equals RESULT_CANCELED.
				// Only RESULT_OK replaces the rows, but every broadcast triggers a redraw.
				int resultCode = bundle.getInt(ScanService.RESULT);
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<ScanItem> items = bundle.getParcelableArrayList(ScanService.SCANLIST);
					mScanList = items;
					// The adapter keeps its own copy, so only clearing and refilling that list
					// changes what is shown; reassigning mScanList alone would not.
					scanlist_adapter.mScanList.clear();
					scanlist_adapter.mScanList.addAll(mScanList);
				}
				scanlist_adapter.notifyDataSetChanged();
			}	
		}
	};
}
