/*
 * Hosts an AlarmHistoryFragment tagged "AlarmH" and drives its reload from an action-bar button,
 * using isRefreshing to swap the button for a progress view until the fragment reports
 * onDownloadFinished.
 */
package nl.teltario.infodemo.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DownloadFragment;

public class AlarmHistoryActivity extends Activity implements DownloadFragment.DownloadFragmentListener {

	AlarmHistoryFragment fragment;
	private MenuItem refresh;
	public boolean isRefreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		
		// The fragment is created only on a fresh start; after recreation the manager restores it,
		// so it is looked up by tag and this activity is registered again as its listener.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.fragment_info);
			args.putInt("group", R.layout.explist_info_group);
			args.putInt("item", R.layout.explist_alarmh_child);
			args.putString("message","Alarm history data");
			fragment = new AlarmHistoryFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().add(R.id.container, fragment, "AlarmH").commit();
		}
		else
		{
			fragment = (AlarmHistoryFragment) getFragmentManager().findFragmentByTag("AlarmH");
			if (fragment != null) {
				fragment.setListener(this);
			}
		}
	}
	
    @Override
    public void onDownloadFinished() {
        // Clearing the flag and rebuilding the menu puts the refresh icon back in place of the
        // progress view.
        isRefreshing = false;
        invalidateOptionsMenu();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alarm_history, menu);
		refresh = menu.findItem(R.id.action_refresh);
		// This runs on every menu rebuild, so invalidateOptionsMenu is how the button follows
		// isRefreshing.
		if (isRefreshing) {
			refresh.setActionView(R.layout.actionbar_indeterminate_progress);
		} else {
			refresh.setActionView(null);
			refresh.setIcon(R.drawable.ic_action_refresh);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_val = true;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		case R.id.action_refresh:
			// Taps while a load is running start no second load.
			if (!isRefreshing) {
				isRefreshing = true;
				fragment.loadPage();
			}
			invalidateOptionsMenu();
			break;
		default:
			return_val = super.onOptionsItemSelected(item);
		}
		return return_val;
	}

}
