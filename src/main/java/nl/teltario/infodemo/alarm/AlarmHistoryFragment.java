/*
 * Fetches the alarm history XML and lists its items in an expandable list, one group per run of
 * equal dates. onCreate needs the layout, group and item ids and the message from the arguments,
 * as AlarmHistoryActivity supplies them, and the URL from the activity's intent; it then starts
 * loadPage. xmlParser stores the parsed maps in list. adapter_listview is reached from
 * handleDownloadComplete, or from onCreateView when list is already filled. It regroups list into
 * groups and binds AdapterAlarmList to the view with id list.
 */
package nl.teltario.infodemo.alarm;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.teltario.infodemo.GroupExpList;
import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DownloadFragment;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class AlarmHistoryFragment extends DownloadFragment {
	
	AdapterAlarmList adapter;
	ExpandableListView listView;
	View rootView;
	SparseArray<GroupExpList> groups = new SparseArray<GroupExpList>();
	ArrayList<HashMap<String, String>> newlist;
	GroupExpList group_item;
	Map<String,String> destination;
	Map<String,String> map;
	ArrayList<HashMap<String, String>> list =  new ArrayList<HashMap<String, String>>();
	private int fragment_layout;
	private int resource_id_group;
	private int resource_id_child;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// With no intent extras the URL becomes the empty string.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString("url");
		} else {
			mUrl = "";
		}
		final Bundle args = getArguments();
		fragment_layout = args.getInt("layout");
		resource_id_group = args.getInt("group");
		resource_id_child = args.getInt("item");
		message = args.getString("message");
		loadPage();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(fragment_layout, container, false);
		// An empty list means no load has completed yet, so grouping waits for
		// handleDownloadComplete.
		if (!list.isEmpty()) {
			adapter_listview();
		}
		return rootView;
   	}
	
    @Override
    public void handleDownloadComplete(String result) {
    	adapter_listview();
    }
    
    @Override
	public void xmlParser(InputStream input_stream) {
		XMLHashMapParserHandler handle_data = new XMLHashMapParserHandler(null, "", "item", new String[] {"date", "time", "text", "state", "\u00efd"} );
		// list is swapped for the parser's result, so the next adapter_listview call sees only the
		// latest download.
		list = (ArrayList) handle_data.parse(input_stream);
	}
	
	public void adapter_listview() {
		String date;
		String old_date;
		int header_count = 0;
		newlist = new ArrayList<HashMap<String, String>>();
		group_item = new GroupExpList("today");
        map = new HashMap<String, String>();
        destination = new HashMap<String,String>();
        date="";
        
		// Groups are rebuilt from scratch on each call, keyed 0, 1, 2 and so on in the order they
		// close.
		groups.clear();
		int size = list.size();
		// Input must be ordered by date for one group per day. Dates A,B,A give three groups. A
		// missing "date" throws at equals.
		// A load with no items shows an empty list, with no group.
		old_date = size == 0 ? "" : list.get(0).get("date");
		for (int i = 0; i < size; i++) {
			date = list.get(i).get("date");
			if (!date.equals(old_date)) {
				// A date change closes the previous run under its own date, old_date. The new
				// date's group is closed later, by the next change or after the loop.
				group_item = new GroupExpList(old_date);
	            group_item.setChildren(newlist);
	            newlist = new ArrayList<HashMap<String, String>>();
	            groups.append(header_count, group_item);
	            header_count++;
			}
			map = list.get(i);
			destination = new HashMap<String,String>();
	        // Children are shallow copies of the parsed maps, holding the same key and value
	        // strings.
	        for (Map.Entry<String, String> entry : map.entrySet()) destination.put(entry.getKey(), entry.getValue());
			newlist.add((HashMap<String, String>) destination);
			old_date = date;
		}
		
		group_item = new GroupExpList(date);
        group_item.setChildren(newlist);
        newlist = new ArrayList<HashMap<String, String>>();
        if (size > 0) {
            groups.append(header_count, group_item);
        }
     // listview

        try  {
            // If rootView is still null because the download finished before onCreateView, this
            // lookup throws and the catch leaves the list unbound until onCreateView calls this
            // method again.
            listView = (ExpandableListView) rootView.findViewById(R.id.list);
            adapter = new AdapterAlarmList(this.getActivity(), groups, null, resource_id_group, resource_id_child);	
            listView.setAdapter(adapter);
            int count = adapter.getGroupCount();
            for(int x = 1;x <= count; x++){
            	listView.expandGroup(x - 1);
            }
        } catch (Exception e) {
        }
     }

}
