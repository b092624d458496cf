/*
 * Shows the title from the intent extras, adds CopyOfInfoFragment to the container, and closes
 * when the action bar's up button is pressed.
 */
package nl.teltario.infodemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Hosts CopyOfInfoFragment, which reads the "url" extra.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new CopyOfInfoFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
