/*
 * Hosts the list of CSV files and, when a row is tapped, downloads that file, parses it into the
 * static column list and opens the tab screen. handleEventRow builds the address from the row and
 * the server extra. loadCSVData starts a DownloadTask whose Parser callback stores the stream in
 * file_stream and whose complete callback calls fillDataList. fillDataList reads file_stream, so
 * it relies on Parser having stored a stream before completion. The tab fragments read mDataList
 * directly once CSVTabActivity starts.
 */
package nl.teltario.infodemo.csv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.opencsv.CSVReader;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.utils.DownloadFragment;
import nl.teltario.infodemo.utils.DownloadTask;

public class CSVFilesActivity extends Activity implements DownloadFragment.DownloadFragmentListener {

	ListView listView;
	ListAdapter adapter;
	
	/**
	 * Static so the tab fragments can read the parsed columns without having them passed along.
	 * Index 0 is the "Date" column, index 1 is the second header cell, and index 2 onward are the
	 * numeric value columns.
	 */
	public static ArrayList<CSVData> mDataList = new ArrayList<CSVData>();
	ArrayList<String> mTempDataList;

	/* used for chart */
	String[] GRAPH_DATA_COLORS = new String[] { "#FF00FF00", "#FF0000FF", "#FFFF0000", "#FFFFFF00", "#FF00FFFF",
			"#FFFF00FF", "#FFFFFFFF" };	
	
	/**
	 * Null until a download has delivered a stream through the Parser callback, and read only by
	 * fillDataList.
	 */
	InputStream file_stream;
	private String serverIP;
	String mTitle;
	
	ArrayList<HashMap<String, String>> mylist;
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csvfiles);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		
		// With no extras, serverIP is empty, so download addresses become "/" followed by the
		// row's url text.
		if (extras != null) {
			mTitle = extras.getString("title");
			setTitle(mTitle);
			serverIP = extras.getString("server"); 
		} else {
			mTitle = "";
			serverIP = "";
		}
		// The fragment is added only on first creation; on recreation the fragment manager
		// restores the existing one, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			// fragment
			getFragmentManager().beginTransaction().add(R.id.container, new CSVFilesFragment()).commit();
		}
	}

	/**
	 * Reads the three TextViews of the tapped row, as filled by CSVFilesFragment's adapter. For
	 * example, server "S" and url text "a.csv" give the address "S/a.csv". String.valueOf turns a
	 * null serverIP into the text "null".
	 */
	public void handleEventRow(View target) {
		String date = ((TextView) target.findViewById(R.id.date)).getText().toString();
		String name = ((TextView) target.findViewById(R.id.name)).getText().toString();
		String url = new StringBuilder(String.valueOf(serverIP)).append("/").append(((TextView) target.findViewById(R.id.url)).getText().toString()).toString();  
		
		loadCSVData(date, name, url);
	}

	@Override
	public void onDownloadFinished() {
	}

	/**
	 * Returns true without inflating anything, so the activity adds no menu items of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Up/home closes this activity, action_settings is consumed with no effect, and any other item
	 * goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * date and name are final because the anonymous callback captures them and hands them to
	 * fillDataList once the download completes.
	 */
	public void loadCSVData(final String date, final String name, String url) {
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {

			@Override
			public void handleDownloadComplete(String contentText) {
				fillDataList(date, name);
			}

			@Override
			public void Parser(InputStream file) {
				file_stream = file;
			}

			// Errors are swallowed, so after a failed download no tab screen is opened.
			@Override
			public void handleDownloadError(String msg) {
				
			}
		};

		(new DownloadTask(this, callback, name, url, 1)).execute();
	}

	/**
	 * Only the first row whose first cell is "Date" becomes the header, with one CSVData per
	 * non-null cell. Rows before it are skipped. A data row is kept only when its non-null cell
	 * count matches the header count and its value cells are numbers. Columns 0 and 1 get mode 0
	 * and the others mode 1.
	 */
	public void fillDataList(String date, String name) {
		// The list is static and shared, and the header test below depends on it being empty, so
		// it is cleared before every parse.
		mDataList.clear();
		CSVReader reader;
		try {
			reader = new CSVReader(new InputStreamReader(file_stream));
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				// The size check makes only the first "Date" row the header; a later "Date" row
				// falls into the data branch instead.
				if (nextLine[0].equals("Date") && mDataList.size() == 0) {
					for (String cell : nextLine) {
						if( cell != null ) {
							mDataList.add(new CSVData(cell));
							Log.i("CSV", cell);
						}
					}
				} else if (mDataList.size() > 0) {
					mTempDataList = new ArrayList<String>();
					for (String cell : nextLine) {
						if( cell != null ) {
							mTempDataList.add(cell);
							Log.i("CSV", cell);
						}
					}				
					// Example: header Date,Time,A,B gives 4 columns, and a row with 4 non-null
					// cells whose third and fourth cells are "3.5" and "x" fails parseFloat.
					// continue then skips the whole row.
					if( mTempDataList.size() == mDataList.size() ) {
						try {
							// Every value cell is validated before any setData call, so a rejected
							// row adds nothing to any column and the columns stay the same length.
							for( int i=2; i< mDataList.size(); i++ ) {
								Float.parseFloat(mTempDataList.get(i));
							}
						} catch (NumberFormatException e) {
							continue;
						}
						for( int i=0; i< 2; i++ ) {
							mDataList.get(i).setData(mTempDataList.get(i), 0);
						}
						for( int i=2; i< mDataList.size(); i++ ) {
							mDataList.get(i).setData(mTempDataList.get(i), 1);			
						}
					}
				}
			}
			int i, j;
			j=0;
			// Column i takes colour i-2. The array holds 7 colours, which repeat from the tenth
			// column on.
			for( i=2; i < mDataList.size(); i++ ) {
				mDataList.get(i).setColor(GRAPH_DATA_COLORS[j % GRAPH_DATA_COLORS.length]);
				j++;
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tab screen is started even if reading threw, showing whatever mDataList holds at
		// that point, which may be empty or partly filled.
		Intent intent = new Intent(this, CSVTabActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("name", name);
		intent.putExtra("title", mTitle);
		startActivity(intent);
	}

}
