/*
 * Adds ScanListFragment to menu_container on first creation, passing on the "url" extra, and
 * closes when the up button is pressed.
 */
package nl.teltario.infodemo.scan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import nl.teltario.infodemo.R;

/**
 * Hosts ScanListFragment with the "url" extra as the document to scan.
 */
public class ScanActivity extends FragmentActivity implements ScanListFragment.OnHeadlineSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// On recreation the fragment is restored and this block is skipped; without extras no
		// fragment is added at all.
		if (savedInstanceState == null && extras != null) {
			setTitle(extras.getString("title"));
			Bundle args = new Bundle();
			args.putString("url", extras.getString("url"));
			args.putString("file", "");
			ScanListFragment fragment = new ScanListFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.menu_container, fragment).commit();
		}
	}

	@Override
	public void onArticleSelected(int position) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the activity rather than navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
