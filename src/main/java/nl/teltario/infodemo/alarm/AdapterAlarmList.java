/*
 * Reuses AdapterExpList with four child fields in place of name and value, so each alarm row is
 * filled from its date, time, text and state entries.
 */
package nl.teltario.infodemo.alarm;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

import nl.teltario.infodemo.AdapterExpList;
import nl.teltario.infodemo.GroupExpList;
import nl.teltario.infodemo.R;

/**
 * Alarm list: a group shows its date, a child row its date, time, text and state.
 */
public class AdapterAlarmList extends AdapterExpList {

	public AdapterAlarmList(Context context, SparseArray<GroupExpList> groups, ArrayList<Integer> groupImages,
			int groupLayout, int childLayout) {
		super(context, groups, groupImages, groupLayout, childLayout);
		// Both arrays are replaced together, which keeps key i paired with view i.
		childKeys = new String[] { "date", "time", "text", "state" };
		childViews = new int[] { R.id.date, R.id.time, R.id.text, R.id.state };
	}
}
