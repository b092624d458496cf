/*
 * Downloads an XML document from the "url" intent extra and shows it as a fully expanded, grouped
 * list. loadPage passes DownloadTask a callback. Its Parser method replaces groups with the parsed
 * result, and its completion method rebinds the list from groups. adapter_listview builds an
 * AdapterExpList over groups on the current rootView, so it can run from onCreateView and again
 * when the download finishes.
 */
package nl.teltario.infodemo;

import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.InputStream;

import nl.teltario.infodemo.utils.DownloadTask;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class CopyOfInfoFragment extends Fragment {

	SparseArray<GroupExpList> groups = new SparseArray<GroupExpList>();

	GroupExpList mylist;
	AdapterExpList adapter;
	View rootView;
	ExpandableListView listView;
	String mUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps groups and the started download across configuration changes,
		// so onCreate and loadPage run once while onCreateView rebinds each new view.
		setRetainInstance(true);
		
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {			
			mUrl = extras.getString("url");
		}
		else {
			// With no extras, the download starts with an empty URL.
			mUrl = "";
		}
		
		loadPage();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_info, container, false);
		
		if (groups != null) {
			adapter_listview();
		}
		
		return rootView;
	}
	
	public void loadPage(){
		
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
			
			@Override
			public void handleDownloadComplete(String result_string) {  
				adapter_listview();
			}
			
			@Override
			public void handleDownloadError(String result_string) { }
			
			@Override
			public void Parser(InputStream result_stream) {			
				// Parses the response with group and item tags and name and value fields. The
				// result replaces groups wholesale.
				XMLHashMapParserHandler parsedHash = new XMLHashMapParserHandler(null, "group", "item", new String[]{"name", "value"});
				groups = (SparseArray<GroupExpList>) parsedHash.parse(result_stream);
			}
		};
		
		(new DownloadTask(getActivity(), callback, "Getting Information", mUrl, 2)).execute();
	}
	
	public void adapter_listview(){
		
		try{
			listView = (ExpandableListView) rootView.findViewById(R.id.list);
			adapter = new AdapterExpList(getActivity(), groups, null, R.layout.explist_info_group, R.layout.explist_info_child);
			listView.setAdapter(adapter);
			int count = adapter.getGroupCount();
	        // Expands every group. With 3 groups, position runs from 1 to 3 and expandGroup
	        // receives 0, 1 and 2.
	        for (int position = 1; position <= count; position++)
	            listView.expandGroup(position - 1);
		}
		catch(Exception ex){}
	}

}
