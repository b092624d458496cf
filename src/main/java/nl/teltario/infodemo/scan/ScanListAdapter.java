/*
 * Adapter that shows ScanItem rows in a list, one inflated scan_item layout per row with name,
 * value and unity text views. A private ViewHolder kept in each row's tag saves looking up those
 * views again when Android recycles a row. The adapter works on its own list, which
 * ScanListFragment's receiver clears and refills directly before calling notifyDataSetChanged.
 */
package nl.teltario.infodemo.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.teltario.infodemo.R;

public class ScanListAdapter extends BaseAdapter {
	
	ArrayList<ScanItem> mScanList; // Uw scan item lijst. Deze is vul ik ergens heel ver weg

	LayoutInflater mInflater;

	public ScanListAdapter(Context context, ArrayList<ScanItem> finishes) {
		// The items are copied into a new list, so later changes to the caller's list do not reach
		// the adapter until they are copied in again.
		mScanList = new ArrayList<ScanItem>();
		mScanList.addAll(finishes);
		notifyDataSetChanged();

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mScanList.size();
	}

	@Override
	public ScanItem getItem(int position) {
		return mScanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move with the rows whenever the list is refilled.
		return position;
	}

	private class ViewHolder {
		TextView mTxtvName;
		TextView mTxtvInfo;
		TextView mTxtvUnity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		ScanItem mScanItem = getItem(position);

		// A row is inflated only when no recycled view is offered; a recycled view already carries
		// its holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.scan_item, null);
			holder = new ViewHolder();

			holder.mTxtvName = (TextView) convertView.findViewById(R.id.txtvName);
			holder.mTxtvInfo = (TextView) convertView.findViewById(R.id.txtvValue);
			holder.mTxtvUnity = (TextView) convertView.findViewById(R.id.txtvUnity);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// ===============================================================
		// Name
		holder.mTxtvName.setText(mScanItem.getName());

		// Info
		holder.mTxtvInfo.setText(mScanItem.getInfo());
		
		// Unity
		holder.mTxtvUnity.setText(mScanItem.getUnity());

		// ===============================================================

		return convertView;
	}

}
