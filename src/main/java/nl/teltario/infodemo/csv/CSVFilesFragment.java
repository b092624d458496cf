/*
 * Downloads an XML index of CSV files and shows its items as rows of date, name and url. onCreate
 * reads title, url and server from the host activity's intent and calls loadPage. xmlParser turns
 * the downloaded stream into mylist, and handleDownloadComplete binds it to the list. The download
 * result and the view may arrive in either order, so both onCreateView and handleDownloadComplete
 * call adapter_listview. That method does nothing until rootView exists.
 */
package nl.teltario.infodemo.csv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DownloadFragment;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class CSVFilesFragment extends DownloadFragment { 
  View rootView;
  ListView listView;
  ListAdapter adapter;
  
  public static ArrayList<CSVData> mDataList = new ArrayList<CSVData>();
  ArrayList<String> mTempDataList;

  /* used for chart */
  String[] GRAPH_DATA_COLORS = new String[] { "#FF00FF00", "#FF0000FF", "#FFFF0000", "#FFFFFF00", "#FF00FFFF",
    "#FFFF00FF", "#FFFFFFFF",
    "#FF008000", "#FF000080", "#FF800000", "#FF808000", "#FF008080", "#FF800080", "#FF808080", "#FF80FF80",
    "#FF8080FF", "#FFFF8080", "#FFFFFF80", "#FF80FFFF", "#FFFF80FF", "#FFFFFFFF",
    "#FF00FF00", "#FF0000FF", "#FFFF0000", "#FFFFFF00", "#FF00FFFF", "#FFFF00FF", "#FFFFFFFF",
    "#FF008000", "#FF000080", "#FF800000", "#FF808000", "#FF008080", "#FF800080", "#FF808080", "#FF80FF80",
    "#FF8080FF", "#FFFF8080", "#FFFFFF80", "#FF80FFFF", "#FFFF80FF", "#FFFFFFFF"
  };  

  InputStream file_stream;
  private String serverIP;
  String mTitle;

  ArrayList<HashMap<String, String>> mylist;
  Map<String, String> map;

  public CSVFilesFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragment is attached by onCreate, so getActivity returns the host whose intent carries
    // the extras.
    Bundle extras = getActivity().getIntent().getExtras();

    if (extras != null) {
      mTitle = extras.getString("title");
      // mUrl and message are fields of DownloadFragment, set here before loadPage is called.
      mUrl = extras.getString("url");  
      serverIP = extras.getString("server");
    } else {
      mTitle = "";
      mUrl = "";
      serverIP = "";
    }    

    message = "CSV File Information";
    loadPage();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_csvfiles, container, false);
    // mylist is null until xmlParser has run, so a view created before the download finishes stays
    // empty until handleDownloadComplete binds it.
    if( mylist != null ) {
      adapter_listview();
    }
    return rootView;
  }  

  @Override
  public void handleDownloadComplete(String contentText) {
    adapter_listview();
  }
  
  @Override
  public void xmlParser(InputStream stream) {
    // Asks the parser for the date, name and url values of "item" elements. The raw cast below
    // assumes parse returns a list of string maps.
    XMLHashMapParserHandler parser = new XMLHashMapParserHandler(null, "", "item", new String[] { "date", "name", "url"} ); 
    mylist = (ArrayList) parser.parse(stream);
  }

  /**
   * The url value is placed in R.id.url, which CSVFilesActivity.handleEventRow reads back to build
   * the download address.
   */
  public void adapter_listview() {
    if( rootView != null ) {
      listView = (ListView) rootView.findViewById(R.id.list);
  
      // If building or setting the adapter throws, the exception is dropped and the list keeps its
      // previous contents.
      try{ 
        adapter = new SimpleAdapter( getActivity(), mylist, R.layout.row_csvfiles,
                                     new String[] { "date", "name", "url" },
                                     new int[] { R.id.date, R.id.name, R.id.url});
      
        listView.setAdapter(adapter);
      } catch(Exception e) {
        
      }
    } 
  }
}
