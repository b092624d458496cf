/*
 * Holds one scan row as three strings, name, value and unity, and makes it Parcelable so that
 * lists of rows can travel in Intent extras between ScanService and ScanListFragment.
 */
package nl.teltario.infodemo.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanItem implements Parcelable {
	
	String mName, mValue, mUnity;

	public ScanItem(String name, String value, String unity) {
		mName = name;
		mValue = value;
		mUnity = unity;
	}

	public ScanItem(Parcel in) {
		readFromParcel(in);
	}
	
	public String getName() {
		return mName;
	}
	
	/**
	 * Returns the value field, the middle column of a row.
	 */
	public String getInfo() {
		return mValue;
	}
	
	public String getUnity() {
		return mUnity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in readFromParcel; swapping either side would
		// mix up the fields after a round trip.
		dest.writeString(mName);
		dest.writeString(mValue);
		dest.writeString(mUnity);
	}

	private void readFromParcel(Parcel in) {
		mName = in.readString();
		mValue = in.readString();
		mUnity = in.readString();
	}
	
	public static final Parcelable.Creator<ScanItem> CREATOR = new Parcelable.Creator<ScanItem>() {
		public ScanItem createFromParcel(Parcel in) {
			return new ScanItem(in);
		}

		public ScanItem[] newArray(int size) {
			return new ScanItem[size];
		}
	};
}
