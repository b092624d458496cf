/*
 * Holds one CSV column: its header, display colour, selection flag and raw cell strings, plus a
 * running minimum, maximum and average that setData keeps up to date.
 */
package nl.teltario.infodemo.csv;

import java.util.ArrayList;

public class CSVData {

	private String header;
	private String color;
	private boolean selected;
	private int id;
	private float minimum;
	private float maximum;
	private float average;
	private float total_value;
	private float counter_value;
	ArrayList<String> mDataList = new ArrayList<String>();
	
	public CSVData(String head_str ) {
		header = head_str;
		selected = false;
		// New columns start unselected and are drawn in opaque red.
		color = "#FFFF0000";
		resetValues();
	}

	
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Sentinel extremes let the first value replace both limits; the strings already stored in
	 * mDataList are kept.
	 */
	public void resetValues() {
		minimum = Float.MAX_VALUE;
		maximum = -Float.MAX_VALUE;
		counter_value = 0;
		total_value = 0;
		average = 0;
	}
	
	/**
	 * Returns 0 instead of the sentinel when no value has been added since the last reset.
	 */
	public float getMinimum() {
		if (minimum == Float.MAX_VALUE) {
			return 0;
		} else {
			return minimum;
		}
	}
	
	public float getMaximum() {
		if (maximum == -Float.MAX_VALUE) {
			return 0;
		} else {
			return maximum;
		}
	}

	public float getAverage() {
		return average;
	}
	
	public int setData(String data_str, int type) {
		float fvalue;
		fvalue = 0;
		// Only type > 0 parses the cell; other columns add 0, so text columns still count rows.
		// Values 2 and 4 give minimum 2, maximum 4 and average 6/2 = 3.
		if (type > 0) {
			fvalue = Float.parseFloat(data_str);
		}
		mDataList.add(data_str);
		if (fvalue < minimum) {
			minimum = fvalue;
		}
		if (fvalue > maximum) {
			maximum = fvalue;
		}
		total_value += fvalue;
		counter_value ++;
		average = total_value / counter_value;
		return 0;
	}

	public boolean getSelected() {
		return selected;
	}


	public void setSelected(boolean b) {
		this.selected = b;
	}

	public ArrayList<String> data() {
		return mDataList;
	}
	
	public int size() {
		return mDataList.size();
	}
	
	@Override
	public String toString() {
		return header;
	}



}
