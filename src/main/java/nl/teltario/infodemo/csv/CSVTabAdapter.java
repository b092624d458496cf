/*
 * Supplies the three CSV tabs in order (selection, graph, limits) and tells each tab when it
 * becomes or stops being the visible page. setPrimaryItem compares the new primary fragment with
 * the one it last recorded, calls leaveFragment on the old one and enterFragment on the new one.
 * This lets the graph tab pick up selections made on the selection tab.
 */
package nl.teltario.infodemo.csv;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class CSVTabAdapter extends FragmentPagerAdapter {
  public CSVTabAdapter(FragmentManager fm) {
    super(fm);
  }

  // Returns a Fragment corresponding to one of the pages/tabs.
  @Override
  public CSVTabFragment getItem(int position) { 
    // Positions other than 0 to 2 yield null; getCount keeps the pager within that range.
    CSVTabFragment fragment = null;
    switch (position) { 
      case 0: {
        fragment = new CSVTabFragmentSelection();  
        break;
      }
      case 1: {
        fragment = new CSVTabFragmentGraph();  
        break;
      }
      case 2: {
        fragment = new CSVTabFragmentLimits();  
        break;
      }
    }
    return fragment;
  }

  @Override
  public int getCount() {
    return 3; 
  }

  private CSVTabFragment mCurrentFragment;

  public CSVTabFragment getCurrentFragment() {
    return mCurrentFragment;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    // The identity check makes leave and enter fire only when the primary page actually changes.
    // On the first call c is null, so only enterFragment runs.
    CSVTabFragment c = getCurrentFragment();
    if( c != object  ) {
      if( c instanceof CSVTabFragment ) {
        c.leaveFragment();
      }
      if (object instanceof CSVTabFragment) {
        mCurrentFragment = (CSVTabFragment) object;
        mCurrentFragment.enterFragment();
      }
    }
    super.setPrimaryItem(container, position, object); 
  }
}
