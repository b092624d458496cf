/*
 * Draws a line chart of CSV columns into an offscreen bitmap that onDraw copies to the screen.
 * mDataList is read by position: entry 0 holds date cells, entry 1 time cells, and entries from 2
 * on numeric columns, of which only the selected ones are plotted. initData computes the time span
 * and value range. onSizeChanged and setData allocate a new bitmap and then draw the grid and the
 * data lines, so both need mDataList and the time range set by initData first. The setPath,
 * setLine and setText helpers share drawPath and drawPaint, and each call resets the colour.
 */
package nl.teltario.infodemo.csv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CSVDrawView extends View {

	private static final float BASE_X = 50.0f;
	private static final float BASE_Y = 10.0f;
	private static final float GRID_X = 6.0f;
	private static final float GRID_Y = 5.0f;
	
	
	private Path drawPath;
	private Paint drawPaint;
	private int paintColor = 0xFF006600;
	private Paint canvasPaint;
	int viewWidth = 500;
	int viewHeight = 500;
	private Canvas drawCanvas;
	private Bitmap canvasBitmap;
	String title;
	private long timeMinRange = 0;
	private long timeRange = 0;
	private float minValue = 0;
	private float maxValue = 0;
    ArrayList<CSVData> mDataList;
    private int widthGraph;
    private int heightGraph;
    private int heightGraphOffset;
    private Context context;
	
	public CSVDrawView(Context context, AttributeSet attrs){
		super(context, attrs);
		setupDrawing();
		this.context = context;
	}
	
	private void setupDrawing(){
		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setColor(paintColor);
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(1);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		canvasPaint = new Paint(Paint.DITHER_FLAG);
		 invalidate();
		 requestLayout();
	}
	
	public void setSizes(int width, int height) {
		// A new bitmap is allocated from viewWidth and viewHeight on every call, so earlier
		// drawing is discarded before each redraw.
		canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// The plot area leaves 50 px on the left for value labels, 20 on the right, 10 on top and
		// 50 below for time labels. A 500 by 500 view gives widthGraph 430, heightGraph 440 and a
		// baseline heightGraphOffset at y 450.
		widthGraph = (int) (viewWidth - BASE_X - 20);
		heightGraph = (int) (viewHeight - BASE_Y - 50);
		heightGraphOffset = (int) (heightGraph + BASE_Y);
		setSizes(viewWidth, viewHeight);
		calcValueRanges();
		drawGraphs(); 
		drawData();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        // Any path not yet flushed by setPath operation 2 is drawn over the bitmap.
        canvas.drawPath(drawPath, drawPaint);
    }

	public void setColor(String newColor){
		//set color
		paintColor = Color.parseColor(newColor);
		drawPaint.setColor(paintColor);
	}

	public void setLine(float startX, float startY, float stopX, float stopY, String newColor){
		setColor(newColor);
		drawPath.moveTo(startX, startY);
		drawPath.lineTo(stopX, stopY);
		drawCanvas.drawPath(drawPath, drawPaint);
		drawPath.reset();
		invalidate();
		requestLayout();
	}
	
	public void setPath(float X, float Y, String newColor, int draw_operation){
		setColor(newColor);
		// Operation 0 starts a subpath and 1 extends it. Operation 2 strokes the whole path onto
		// the bitmap in this call's colour and clears it. Other values only change the colour.
		switch (draw_operation) {
			case 0:
				drawPath.moveTo(X, Y);
				break;
			case 1:
				drawPath.lineTo(X, Y);
				break;
			case 2:
				drawCanvas.drawPath(drawPath, drawPaint);
				drawPath.reset();
		}
		invalidate();
		requestLayout();
	}

	public void setText(String text, float x, float y, String newColor){
		setColor(newColor);
		drawCanvas.drawText(text, x, y, drawPaint);
		invalidate();
		requestLayout();
	}
	
	public void initData(ArrayList<CSVData> data_list) {
		mDataList = data_list;
		calcTimeRanges();
		calcValueRanges();
	}
	
	public void setData(ArrayList<CSVData> data_list) {
		mDataList = data_list;
		setSizes(viewWidth, viewHeight);
		calcValueRanges();
		drawGraphs(); 
		drawData();
	}
	
	protected void drawData() {
		String color;
		String tstring;
		long time;
		int i,k,max;
		float Xpos;
		float Ypos;
		float fvalue;
		
		ArrayList<String> data_list;
		ArrayList<String> date_list;
		ArrayList<String> time_list;
		color = "#FFFF0000";
		CSVData helplist = mDataList.get(0);

		setPath(0, 0, color, 0);
		date_list = mDataList.get(0).data();
		// Row k of every column lines up with date and time row k; the row count comes from the
		// date column.
		time_list = mDataList.get(1).data();
		for (i = 2; i < mDataList.size(); i++) {
			if (mDataList.get(i).getSelected() == true) {
				data_list = mDataList.get(i).data();
				 max = helplist.size();
				for (k = 0; k < max; k++) {
					tstring = data_list.get(k);
					String date_str = date_list.get(k);
					String time_str = time_list.get(k);
					time = convertDatetoInt(date_str,time_str);
					fvalue = Float.parseFloat(tstring);
					// Long arithmetic, so a timeRange of 0 (one row) puts the point at the left
					// edge. With timeRange 60000, widthGraph 430 and a point 30000 ms after the
					// start, X = 50+215 = 265.
					Xpos = BASE_X + (timeRange == 0 ? 0 : (time - timeMinRange) * widthGraph / timeRange );
					// Values are scaled into heightGraph and subtracted from the baseline because
					// canvas y grows downward. A range of 0 to 100, heightGraph 440 and value 25
					// give Ypos 110, drawn at y 340.
					Ypos = (fvalue - minValue) * heightGraph / (maxValue - minValue);
					if (k==0) {
						setPath(Xpos, heightGraphOffset - Ypos, color, 0);
					} else {
						setPath(Xpos, heightGraphOffset - Ypos, color, 1);
					}
				}
				// Stroking with the column's own colour makes each selected column one line in
				// that colour.
				setPath(0, 0, mDataList.get(i).getColor(), 2);
			}
		}
	}
		
	protected void drawGraphs() {
		float Ypos;
		float Xpos;
		float Xpos2;
		int i;
		float valueRange;
		String color;
		String text;
		String time_str;
		String date_str;
		long time;
		
		color = "#FFCCCCCC";

		// draw bounding box
		setPath(BASE_X, BASE_Y, color, 0);
		// The box is a single path from top-left to bottom-left to bottom-right, so only the left
		// and bottom edges are drawn; the last call adds no point and only strokes.
		setPath(BASE_X, heightGraphOffset, color, 1);
		setPath(BASE_X + widthGraph, heightGraphOffset, color, 1);
		setPath(BASE_X + widthGraph, heightGraphOffset, color, 2);
		
		// draw grid vertical plus timescale
		SimpleDateFormat time_format = new SimpleDateFormat("HH:mm",Locale.GERMAN);
		// With GRID_X 6 this runs for i from 0 to 6, giving seven vertical lines, so case 6 is the
		// right edge.
		for (i=0; i <= GRID_X ;i++ ) {
			Xpos = (float) (widthGraph * i / GRID_X);
			setLine(BASE_X + Xpos, BASE_Y, BASE_X + Xpos, heightGraphOffset, color);
			
			time = (long) (timeMinRange + (float) (timeRange * i / GRID_X));
			// The edge lines show the first and last rows' own date and time strings; inner lines
			// show only an HH:mm time interpolated across timeRange.
			switch (i) {
			case 0:
				date_str = mDataList.get(0).data().get(0);
				time_str = mDataList.get(1).data().get(0);
				break;
			case 6:
				date_str = mDataList.get(0).data().get(mDataList.get(0).data().size()-1);
				time_str = mDataList.get(1).data().get(mDataList.get(0).data().size()-1);
				break;
			default:
				date_str = "";
				time_str = time_format.format(new Date(time+59000));
				break;
			}

			Xpos2 = 20;
			setText(date_str, (Xpos2 - (4 * i)) + Xpos, heightGraphOffset + 30, color);
			setText(time_str, (BASE_X - 15) + Xpos, heightGraphOffset + 45, color);
		}
		
		// draw grid horizontal
		text = "";
		valueRange = maxValue - minValue;
		for (i=0; i <= GRID_Y ;i++ ) {
			Ypos = (float) (heightGraph * i / GRID_Y);
			setLine(BASE_X, heightGraphOffset - Ypos, BASE_X + widthGraph, heightGraphOffset - Ypos, color);
			// Labels are min+i*range/5 truncated to int, so min -20 and max 80 give -20,0,...,80.
			text = Integer.toString((int) (minValue + i * valueRange / GRID_Y));
			setText(text, BASE_X - 40, heightGraphOffset - Ypos, color);
		}
		
	}
	
	protected int calcTimeRanges() {
		String date_str;
		String time_str;
		long time;
		long time_old;
		
		time_old = 0;
		timeMinRange = 0;
		timeRange = 0;
		ArrayList<String> date_list = mDataList.get(0).data();
		ArrayList<String> time_list = mDataList.get(1).data();
		// Rows must be strictly increasing in time, so the last row sets timeRange as its distance
		// from the first. The method returns 1 at the first row whose date or time fails
		// validation, and 2 at the first row not later than the one before. Either early return
		// leaves the ranges as far as they were computed.
		for (int j = 0; j < mDataList.get(0).size(); j++) {
			date_str = date_list.get(j);
			time_str = time_list.get(j);
			time = convertDatetoInt(date_str,time_str);
			if (time == 0) {
				return 1;
			}
			// timeMinRange 0 means unset, so the first valid row always sets it.
			if ((time< timeMinRange) || (timeMinRange == 0)) {
				timeMinRange= time;
			}
			if (time <= time_old ) {
				return 2;
			}
			timeRange = (time - timeMinRange);
			time_old = time;
		}
		return 0;
   		
   	}
	
	protected long convertDatetoInt(String date_str, String time_str) {
		long res = 0;
		Time newTime = new Time();
		
		// Date cells need the day at characters 0-1, the month at 3-4 and a four-digit year at
		// 6-9; time cells need the hour at 0-1 and the minute at 3-4. Non-numeric fields throw
		// NumberFormatException; out-of-range ones return 0, which calcTimeRanges treats as
		// invalid.
		int day = Integer.parseInt(date_str.substring(0, 2));
		if ((day == 0) || (day > 31)) {
			return 0; 
		}
		int month = Integer.parseInt(date_str.substring(3, 5));
		if ((month == 0) || (month > 12)) {
			return 0; 
		}
		int year = Integer.parseInt(date_str.substring(6, 10));
		if ((year < 1980) || (year > 3000)) {
			return 0; 
		}
		int hour = Integer.parseInt(time_str.substring(0, 2));
		if (hour > 24) {
			return 0; 
		}
		int min = Integer.parseInt(time_str.substring(3, 5));
		if (min > 59) {
			return 0; 
		}
	   	// Time.set takes the month zero-based, and seconds are always set to 0.
	   	month--;
		newTime.set(0, min, hour, day, month, year);
		
		res=newTime.toMillis(false);
		return res;
	}


	protected int calcValueRanges() {
		float fvalue;
			
		// Both limits start at 0, so the value axis always includes zero. Selected columns
		// spanning 5 to 80 give a range of 0 to 80, and a column reaching down to -20 lowers the
		// minimum to -20.
		minValue = 0.0f;
		maxValue = 0.0f;
		for (int i = 2; i < mDataList.size(); i++) {
			if (mDataList.get(i).getSelected() == true) {
				fvalue = mDataList.get(i).getMinimum();
				if (fvalue < minValue) {
					minValue = fvalue;
				}
				fvalue = mDataList.get(i).getMaximum();
				if (fvalue > maxValue) {
					maxValue = fvalue;
				}
			}
		}
		
		if (minValue > 0) {
			minValue = 0;
		}
		return 0;
   	}
	

}
