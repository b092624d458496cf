/*
 * Shows, for each value column of the loaded CSV, its header with the minimum, maximum and
 * average. onCreateView takes the static list filled by CSVFilesActivity.fillDataList, and
 * adapter_listview builds one map per column from index 2 onward. The map keys are bound to the
 * fields of row_csv_limits.
 */
package nl.teltario.infodemo.csv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import nl.teltario.infodemo.R;

public class CSVTabFragmentLimits extends CSVTabFragment { 

  ListView listView;
  SimpleAdapter adapter;

  ArrayList<CSVData> mDataList;
  ArrayList<HashMap<String, String>> mylist;
  HashMap<String, String> map;

  public CSVTabFragmentLimits() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_csv_tab_limits, container, false);
    // The list is read when the view is created, so it reflects whatever fillDataList left in the
    // static list at that moment.
    mDataList = CSVFilesActivity.mDataList;
    // A fresh list on each view creation; reusing the old one would append every column a second
    // time when the view is recreated.
    mylist =  new ArrayList<HashMap<String, String>>();
    listView = (ListView) rootView.findViewById(R.id.list);
    adapter_listview();
    return rootView;  
  }
  
  public void adapter_listview() {
    int i;

    // Columns 0 and 1 are the date-side columns filled with mode 0 and are skipped. Each statistic
    // is shown as Float.toString text, for example "3.5".
    for( i=2; i < mDataList.size(); i++ ) {
      map = new HashMap<String, String>();
      map.put("header", mDataList.get(i).getHeader());
      map.put("min",    Float.toString(mDataList.get(i).getMinimum()) );      
      map.put("max",    Float.toString(mDataList.get(i).getMaximum()) );      
      map.put("avg",    Float.toString(mDataList.get(i).getAverage()) );      
      mylist.add(map);
    } 

    adapter = new SimpleAdapter( getActivity(), mylist, R.layout.row_csv_limits,
                                 new String[] { "header", "min", "max", "avg" },
        new int[] { R.id.header, R.id.min, R.id.max, R.id.avg});
    listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
    
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }
}
