/*
 * Keeps action bar tabs and a ViewPager in step: swiping to a page selects the tab at the same
 * position, and selecting a tab moves the pager there. The three tabs are matched to
 * CSVTabAdapter's pages by position only.
 */
package nl.teltario.infodemo.csv;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import nl.teltario.infodemo.R;

/**
 * The loaded CSV file in three tabs: Selection, Graph and Limits.
 */
@SuppressWarnings("deprecation")
public class CSVTabActivity extends FragmentActivity implements ActionBar.TabListener {

	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csv_tab);
		Bundle extras = getIntent().getExtras();
		final ActionBar actionBar = getActionBar();
		if (extras != null) {
			setTitle(extras.getString("title"));
			actionBar.setSubtitle(extras.getString("name") + " " + extras.getString("date"));
		}
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The pager must exist before the tabs are added, because adding the first tab selects it
		// and onTabSelected calls setCurrentItem.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new CSVTabAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		for (String tab : new String[] { "Selection", "Graph", "Limits" }) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing needs to happen when a tab loses or regains selection; the pager follows
	 * onTabSelected only.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
