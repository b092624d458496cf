/*
 * Adds the current-alarms fragment once, tagged "AlarmC", and drives its reloads from the action
 * bar. isRefreshing is set when a reload starts and cleared in onDownloadFinished. Every change
 * calls invalidateOptionsMenu, and the rebuilt menu shows a progress view in place of the refresh
 * icon while the flag is set. Reset downloads the reset URL and, only if that succeeds, starts the
 * same reload.
 */
package nl.teltario.infodemo.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.InputStream;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DownloadFragment;
import nl.teltario.infodemo.utils.DownloadTask;

/**
 * Hosts AlarmCurrentFragment as AlarmHistoryActivity hosts its fragment; reset requests the
 * "reset" URL and then reloads the current alarms.
 */
public class AlarmCurrentActivity extends Activity implements DownloadFragment.DownloadFragmentListener {

	AlarmCurrentFragment fragment;
	private MenuItem refresh;
	public boolean isRefreshing = false;
	String mUrlReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setTitle(extras.getString("title"));
			// Stays null when the intent has no "reset" extra; resetAlarms passes it on unchanged.
			mUrlReset = extras.getString("reset");
		}

		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.fragment_info);
			args.putInt("group", R.layout.explist_info_group);
			args.putInt("item", R.layout.explist_alarmh_child);
			args.putString("message", "Current alarm data");
			fragment = new AlarmCurrentFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().add(R.id.container, fragment, "AlarmC").commit();
		} else {
			// After recreation the restored fragment is looked up by the tag used when it was
			// added, and pointed back at this activity.
			fragment = (AlarmCurrentFragment) getFragmentManager().findFragmentByTag("AlarmC");
			if (fragment != null) {
				fragment.setListener(this);
			}
		}
	}

	@Override
	public void onDownloadFinished() {
		isRefreshing = false;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_current, menu);
		refresh = menu.findItem(R.id.action_refresh);
		if (isRefreshing) {
			refresh.setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			refresh.setActionView(null);
			refresh.setIcon(R.drawable.ic_action_refresh);
		}
		return true;
	}

	private void reload() {
		// A second refresh while one is running starts no new download but still rebuilds the
		// menu.
		if (!isRefreshing) {
			isRefreshing = true;
			fragment.loadPage();
		}
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_refresh:
			reload();
			return true;
		case R.id.action_reset:
			resetAlarms();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void resetAlarms() {
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
			@Override
			public void handleDownloadComplete(String result) {
				reload();
			}

			// A failed reset starts no reload, so the list and isRefreshing stay as they were.
			@Override
			public void handleDownloadError(String error) {
			}

			@Override
			public void Parser(InputStream in) {
			}
		};
		// Mode 1 shows a progress dialog with the given message while the reset URL is fetched.
		new DownloadTask(this, callback, "Reset alarms", mUrlReset, 1).execute();
	}
}
