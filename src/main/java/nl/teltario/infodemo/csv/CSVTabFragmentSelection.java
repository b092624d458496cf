/*
 * Lists the value columns of the loaded CSV with checkboxes. onCreateView copies the headers of
 * columns 2 onward into mHeaderList, which sets the adapter's row count, while CSVSelectionAdapter
 * reads colours and flags from the data list itself. CSVTabAdapter calls leaveFragment when
 * another tab becomes primary. leaveFragment then puts the adapter's list into the static
 * mDataList that the graph tab reads on enterFragment.
 */
package nl.teltario.infodemo.csv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import nl.teltario.infodemo.R;

public class CSVTabFragmentSelection extends CSVTabFragment { 

  ListView listView;
  CSVSelectionAdapter adapter;
  
  public static ArrayList<CSVData> mDataList = new ArrayList<CSVData>();
  ArrayList<String> mTempDataList;
  ArrayList<String> mHeaderList = new ArrayList<String>();
  ArrayList<String> mColorList = new ArrayList<String>();

  InputStream file_stream;

  Map<String, String> map;
  
  public CSVTabFragmentSelection() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_csv_tab_selection, container, false);
    listView = (ListView) rootView.findViewById(R.id.list);
    // After this assignment both static fields refer to the same list object, so checkbox changes
    // are visible through either one.
    mDataList = CSVFilesActivity.mDataList;

    // Cleared so that a recreated view does not list every header twice.
    mHeaderList.clear();
    
    for( int i=2; i < mDataList.size(); i++ ) {
      mHeaderList.add(mDataList.get(i).getHeader());
      mColorList.add(mDataList.get(i).getColor());
    } 

    adapter = new CSVSelectionAdapter(getActivity(), mDataList, mHeaderList);
    listView.setAdapter(adapter);

    return rootView;  
  }

  @Override
  public void leaveFragment() {
    // Requires onCreateView to have run first, since adapter is assigned only there.
    mDataList = adapter.getDataList();
  }
}
