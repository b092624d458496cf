/*
 * Gives every CSV tab page no-op enter and leave hooks that subclasses may override.
 */
package nl.teltario.infodemo.csv;

import android.support.v4.app.Fragment;

/**
 * Base of the CSV tab fragments; CSVTabAdapter calls these as the pager changes page.
 */
public class CSVTabFragment extends Fragment {

	public void enterFragment() {
	}

	public void leaveFragment() {
	}
}
