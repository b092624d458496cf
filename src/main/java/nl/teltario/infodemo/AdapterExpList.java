/*
 * Adapts a SparseArray of GroupExpList entries to an ExpandableListView, inflating the group and
 * child layouts given to the constructor and reusing convertView whenever the list passes one
 * back. Groups are read by index through valueAt, and children through the group's children list.
 * Each child row is filled by pairing childKeys with childViews index by index, so a subclass
 * changes only those two arrays.
 */
package nl.teltario.infodemo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable list over GroupExpList entries: a group shows its header (and its image, when images
 * are given), a child its "name" and "value".
 */
public class AdapterExpList extends BaseExpandableListAdapter {

	/**
	 * Groups come out in the SparseArray's ascending key order, because a position is an index
	 * into its values, not a key.
	 */
	private final SparseArray<GroupExpList> groups;
	/**
	 * Optional drawable ids matched to groups by position; when this is null or too short, or the
	 * layout lacks R.id.image, the image is left as it was inflated.
	 */
	private final ArrayList<Integer> groupImages;
	private final int groupLayout;
	private final int childLayout;
	private final LayoutInflater inflater;
	/** The child keys and the views of the child layout that show them. */
	protected String[] childKeys = { "name", "value" };
	/**
	 * Must hold at least as many ids as childKeys has keys, or getChildView runs past its end.
	 */
	protected int[] childViews = { R.id.name, R.id.value };

	public AdapterExpList(Context context, SparseArray<GroupExpList> groups, ArrayList<Integer> groupImages,
			int groupLayout, int childLayout) {
		this.groups = groups;
		this.groupImages = groupImages;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).children.size();
	}

	@Override
	public GroupExpList getGroup(int groupPosition) {
		return groups.valueAt(groupPosition);
	}

	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions double as ids, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(groupLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.header)).setText(getGroup(groupPosition).header);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (image != null && groupImages != null && groupPosition < groupImages.size()) {
			image.setImageResource(groupImages.get(groupPosition));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(childLayout, parent, false);
		}
		HashMap<String, String> child = getChild(groupPosition, childPosition);
		for (int i = 0; i < childKeys.length; i++) {
			((TextView) convertView.findViewById(childViews[i])).setText(child.get(childKeys[i]));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
