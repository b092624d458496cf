package nl.teltario.infodemo.csv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.teltario.infodemo.R;

public class CSVTabFragmentGraph extends CSVTabFragment { 

  private CSVDrawView drawView;

  ArrayList<CSVData> mDataList;

  String title;

  public CSVTabFragmentGraph() {
    
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_csv_tab_graphs, container, false);
    drawView = (CSVDrawView) rootView.findViewById(R.id.drawing);
    // The pager may create this tab's view before the selection tab's, so this reads the loaded
    // list itself.
    drawView.initData(CSVFilesActivity.mDataList);
    return rootView;  
  }
  
  @Override
  public void enterFragment() {
    // The data is refreshed on every visit, so checkbox changes made on the selection tab show up
    // in the graph.
    drawView.setData( CSVTabFragmentSelection.mDataList);
  }
}
