/*
 * IntentService that runs one scan per intent it is given. It first broadcasts the current rows
 * with code 2, then downloads XML from the url extra, parses its item elements into ScanItem rows
 * in mScanList, and broadcasts the list with RESULT_OK or RESULT_CANCELED. Every broadcast uses
 * the NOTIFICATION action and the SCANLIST and RESULT extras that ScanListFragment's receiver
 * reads. Bound clients get the service instance through LocalBinder.
 */
package nl.teltario.infodemo.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScanService extends IntentService {
	
	public final static String SCANLIST = "scan";
	public final static String RESULT = "result";
	public final static String NOTIFICATION = "nl.teltario.infodemo.menu";
	private final static String TAG = "ScanService";
	/**
	 * This is a field, reset for each intent and set to RESULT_CANCELED again by a parse error.
	 */
	private int result = Activity.RESULT_CANCELED;
	/**
	 * The list outlives each intent. If the download fails, ParseFetchData never runs, so the
	 * previous rows are broadcast again with RESULT_CANCELED.
	 */
	ArrayList<ScanItem> mScanList =  new ArrayList<ScanItem>();

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();

	// Random number generator
	private final Random mGenerator = new Random();

	/**
	 * Hands in-process clients the service instance itself, so they can call its public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public ScanService getService() {
			Log.i(TAG, "service getService");
			return ScanService.this;
		}
	}

	/**
	 * method for clients
	 */
	public int getRandomNumber() {
		return mGenerator.nextInt(100);
	}

	public ScanService() {
		super("ScanService");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		// With no url extra the string stays empty, and new URL("") then throws
		// MalformedURLException, so RESULT_CANCELED is broadcast.
		String menu_url = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			menu_url = extras.getString("url", "");
		}
		startScan();
		// Reset for each intent, because the field still holds the outcome of the previous one.
		result = Activity.RESULT_CANCELED;
		InputStream content = null;
		try {
			content = downloadUrl(menu_url);
			// Set as soon as the stream opens. ParseFetchData catches its own parse errors and sets
			// RESULT_CANCELED, so a malformed document leaves the shown rows as they are.
			result = Activity.RESULT_OK;
			ParseFetchData(content);
			content.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		publishResults(result);
	}

	private void startScan() {
		Intent intent = new Intent(NOTIFICATION);
		// 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the receiver only redraws and
		// keeps its rows.
		intent.putExtra(RESULT, 2);
		intent.putParcelableArrayListExtra(SCANLIST, mScanList);
		sendBroadcast(intent);	
	}
	
	private void publishResults(int result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULT, result);
		intent.putParcelableArrayListExtra(SCANLIST, mScanList);
		sendBroadcast(intent);
	}
	
	// File is in XML format
	public void ParseFetchData(InputStream is) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder dBuilder = null;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The list is cleared before parsing. A document that fails to parse leaves it empty, and
		// the RESULT_CANCELED code stops the fragment from showing it.
		mScanList.clear();
		try {
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			NodeList itemNodes = doc.getElementsByTagName("item");

			// For example, <item><name>Temp</name><value>21</value><unity>C</unity></item> becomes
			// ScanItem("Temp", "21", "C"). A missing value or unity becomes an empty string, and
			// if a child repeats, the last one wins.
			for (int item = 0; item < itemNodes.getLength(); item++) {
				Node itemNode = itemNodes.item(item);
				
				String name = "";
				String value = "";
				String unity = "";
				
				NodeList childNodes = itemNode.getChildNodes();

				for (int i = 0; i < childNodes.getLength(); i++) {
					Node childNode = childNodes.item(i);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						if (childNode.getNodeName().equals("name"))
							name = childNode.getTextContent();
						if (childNode.getNodeName().equals("value"))
							value = childNode.getTextContent();
						if (childNode.getNodeName().equals("unity"))
							unity = childNode.getTextContent();
					}
				}
				
				// Items without a name, or with an empty one, are dropped.
				if (!name.equals("")) {
					ScanItem scan_item = new ScanItem(name, value, unity);
					mScanList.add(scan_item);
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
			result = Activity.RESULT_CANCELED;
		} catch (IOException e) {
			e.printStackTrace();
			result = Activity.RESULT_CANCELED;
		}
	}

	// Given a string representation of a URL, sets up a connection and gets
	// an input stream.
	public InputStream downloadUrl(String urlString) throws IOException {

		// Allows 15 s to connect and 10 s per read. The caller must close the returned stream.
		// HttpURLConnection throws IOException from getInputStream for HTTP error statuses.
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);

		conn.connect(); // Starts the query

		InputStream stream = conn.getInputStream();
		return stream;
	}

	/**
	 * Every client gets the same binder, created once with the service.
	 */
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public IBinder onUnBind(Intent intent) {
		return mBinder;
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
