/*
 * Downloads an XML feed of alarm items and shows them in an expandable list grouped by date.
 * onCreate takes the URL from the host activity's intent and the layout ids from the fragment
 * arguments, then starts loadPage. xmlParser replaces list with the parsed item maps.
 * handleDownloadComplete, or onCreateView when list is already filled, then runs adapter_listview,
 * which splits list into runs of equal dates and binds them through AdapterAlarmList. Binding
 * needs rootView, so a pass that runs before onCreateView binds nothing.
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

public class AlarmCurrentFragment extends DownloadFragment {
	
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
		// The URL is read from the host activity's intent rather than from the arguments; without
		// extras it is the empty string.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString("url");
		} else {
			mUrl = "";
		}
		// Arguments are required: a fragment created without setArguments fails here with a null
		// bundle.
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
		// Binds at once when a load has already filled list, as when the view is recreated after
		// the download finished.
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
		// The parse result replaces list wholesale through an unchecked cast.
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
        
		// Cleared first so that a refresh rebuilds the groups instead of adding to the old ones.
		groups.clear();
		int size = list.size();
		// Grouping assumes the items arrive ordered by date. A date that comes back later starts a
		// new group, so dates A,A,B,A give groups A(2), B(1), A(1). Every item needs a "date"
		// value, because a null throws at equals.
		// A load with no items shows an empty list, with no group.
		old_date = size == 0 ? "" : list.get(0).get("date");
		for (int i = 0; i < size; i++) {
			date = list.get(i).get("date");
			if (!date.equals(old_date)) {
				// The closed group is labelled with old_date, the date of the run that just ended,
				// not the new date.
				group_item = new GroupExpList(old_date);
	            group_item.setChildren(newlist);
	            newlist = new ArrayList<HashMap<String, String>>();
	            groups.append(header_count, group_item);
	            header_count++;
			}
			map = list.get(i);
			destination = new HashMap<String,String>();
	        // Each item is copied into a new map, so the group children are separate map objects
	        // from those held in list.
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
        try  {
            listView = (ExpandableListView) rootView.findViewById(R.id.list);
            adapter = new AdapterAlarmList(this.getActivity(), groups, null, resource_id_group, resource_id_child);	
            listView.setAdapter(adapter);
            int count = adapter.getGroupCount();
            // Expands every group, indexes 0 to count-1, so all items are visible after loading.
            for(int x = 1;x <= count; x++){
            	listView.expandGroup(x - 1);
            }
        } catch (Exception e) {
        }
     }

}
