/*
 * Shows a product's support contact and lets the user email, dial or browse to it. onCreate parses
 * /devices/<product>/contact.xml from external storage into mylist and fills the text views from
 * the first record. If the file is missing or unreadable, it shows an error dialog whose handler
 * finishes the activity. The logo is read from a per-product cached file. If that file is absent,
 * loadPage downloads it from the record's logo URL, writes it to the cache and displays it.
 * isRefreshing ties the download to the refresh menu item, which shows a progress view until
 * either download callback clears the flag.
 */
package nl.teltario.infodemo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import nl.teltario.infodemo.utils.DialogUtilities;
import nl.teltario.infodemo.utils.DownloadTask;
import nl.teltario.infodemo.utils.StreamUtilities;
import nl.teltario.infodemo.utils.XMLHashMapParserHandler;

public class SupportActivity extends Activity {

	/**
	 * Contact records parsed from contact.xml. Only the first map is read.
	 */
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * Logo bytes buffered by the download's Parser callback and written to fileLogo by the
	 * completion callback.
	 */
	InputStream logoStream;
	TextView TxtvName;
	TextView TxtvAddress;
	TextView TxtvPC;
	TextView TxtvCity;
	TextView TxtvState;
	TextView TxtvCountry;
	TextView mTxtvCall;
	TextView mTxtvEmail;
	TextView mTxtvWeb;
	ImageView mImgvLogo;
	String urlLogo;
	String fileLogo;
	
	String product;
	private MenuItem refresh;
	/**
	 * True while a logo download runs. It decides whether the refresh item shows a progress view
	 * or its icon.
	 */
	boolean isRefreshing = false;
	boolean result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_support);		
		
		findViewsById();

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {			
			setTitle(extras.getString("title"));
			product = extras.getString("product");
		}
		
		// Reset so that getFileInfo passes null as the parser's first argument.
		mylist = null;
		// Without extras, product is null and the path becomes /devices/null/contact.xml.
		result = getFileInfo("/devices/" + product + "/contact.xml", "contact");
        
		if (!result){
			// callback_error finishes the activity when DialogUtilities calls its handleError.
			DialogUtilities.setDialogError(this, "No support information available", callback_error);
		}
		else{
			// A key missing from the record gives null, which TextView.setText shows as empty
			// text.
			TxtvName.setText(mylist.get(0).get("name"));
			TxtvAddress.setText(mylist.get(0).get("address"));
			TxtvPC.setText(mylist.get(0).get("pc"));
			TxtvCity.setText(mylist.get(0).get("city"));
			TxtvState.setText(mylist.get(0).get("state"));
			TxtvCountry.setText(mylist.get(0).get("country"));
			mTxtvCall.setText(mylist.get(0).get("tel"));
			mTxtvEmail.setText(mylist.get(0).get("email"));
			mTxtvWeb.setText(mylist.get(0).get("url"));
			
			urlLogo = mylist.get(0).get("logo");
			fileLogo = Environment.getExternalStorageDirectory() + "/devices/" + product + "/comp_logo.png";

			
			// A non-null stream means the cached logo exists and can be opened. The bitmap is then
			// decoded straight from the path. Otherwise the logo is downloaded.
			FileInputStream fis = getFileLogo(fileLogo);
			if(fis!=null)
				mImgvLogo.setImageBitmap(BitmapFactory.decodeFile(fileLogo));
			else
				loadPage();
		}
	}
	
	
	/**
	 * Parses an external-storage XML file into mylist, reading elements named tag. Returns false
	 * when the file is missing or an IOException occurs, and true only once parsing and closing
	 * both complete.
	 */
	private boolean getFileInfo(String file_name, String tag){
		
		FileInputStream fis;
		boolean success = false;
		File xml_file = new File(Environment.getExternalStorageDirectory() + file_name);
		
		if (!xml_file.exists())
			success = false;
		else{
			try {
				fis = new FileInputStream(xml_file);
				
				XMLHashMapParserHandler parser = new XMLHashMapParserHandler(mylist == null ? null : mylist.get(0), "", tag, null);
				mylist = (ArrayList<HashMap<String, String>>) parser.parse(fis);
				fis.close();
				
				success = true;
			} catch (IOException e) {
				success = false;
				e.printStackTrace();
			} 
		}
		return success;
	}
	
	/**
	 * Returns an open stream on the file, or null when the file does not exist or cannot be
	 * opened. The caller treats null as "no cached logo".
	 */
	private FileInputStream getFileLogo(String file_name){

		FileInputStream fis = null;
		File logo_file = new File(file_name);
		
		Log.i("Sup", file_name);
		
		if (!logo_file.exists()){
			Log.i("Sup", "Logo file not found");
		}
		else{
			try {
				fis = new FileInputStream(logo_file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
		}
		
		return fis;
	}
	
	private void findViewsById() {
		TxtvName = (TextView) findViewById(R.id.txtvName);
		TxtvAddress = (TextView) findViewById(R.id.txtvAddress);
		TxtvPC = (TextView) findViewById(R.id.txtvPC);
		TxtvCity = (TextView) findViewById(R.id.txtvCity);
		TxtvState = (TextView) findViewById(R.id.txtvState);
		TxtvCountry = (TextView) findViewById(R.id.txtvCountry);
		
		mTxtvCall = (TextView) findViewById(R.id.txtvCall);
		mTxtvEmail = (TextView) findViewById(R.id.txtvEmail);
		mTxtvWeb = (TextView) findViewById(R.id.txtvWeb);
		
		mImgvLogo = (ImageView) findViewById(R.id.imvLogo);
    }
	
	/**
	 * Click handler shared by the email, phone and web views. It branches on which view instance
	 * was tapped.
	 */
	public void handleEventMainMenu(View view) {
		
		if (view == mTxtvEmail){
			
			String email = mTxtvEmail.getText().toString();
			// Patterns.EMAIL_ADDRESS must match the whole text. Otherwise only a toast is shown.
			boolean isValid = isEmailValid(email);
			if (!isValid)
				Toast.makeText(getBaseContext(), "email address : " + email + "is not valid",Toast.LENGTH_SHORT).show();
			else{
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);  
				// The message/rfc822 type steers the chooser toward email apps. The file
				// /devices/manu.xml on external storage is attached.
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/devices/manu.xml")));
				try {
					startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (view == mTxtvCall){
			
			final String posted_by = mTxtvCall.getText().toString();
			// Trimming keeps surrounding spaces out of the URI, so " 12345 " becomes tel:12345.
			// ACTION_DIAL opens the dialer without placing the call.
			String uri = "tel:" + posted_by.trim() ;
		    Intent intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(Uri.parse(uri));
		    startActivity(intent);
		}
		else if (view == mTxtvWeb){
			
			String url = mTxtvWeb.getText().toString();
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
	        }
			Uri intentUri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
			startActivity(intent);
		}
    }
	
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
      }

	
    DialogUtilities.CustErrorHandler callback_error = new DialogUtilities.CustErrorHandler() {
    	
		@Override
		public void handleError(String result_string) {
			finish();
		}
	};
    
    /**
     * Downloads urlLogo. Parser buffers the response into logoStream, and the completion handler
     * writes that buffer to fileLogo and displays it.
     */
    public void loadPage(){
		
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {
			
			@Override
			public void handleDownloadComplete(String result_string) { 
				
				try {
					
					File file = new File(fileLogo);
					FileOutputStream output = new FileOutputStream(file);
					
					byte data[] = new byte[1024];  
		            int count;  
		            // Copies in 1024-byte chunks until read returns -1 at the end. A 2500-byte
		            // logo takes reads of 1024, 1024 and 452 bytes.
		            while ((count = logoStream.read(data)) > 0)  
		                output.write(data, 0, count);
		            
		            output.close();
		            mImgvLogo.setImageBitmap(BitmapFactory.decodeFile(fileLogo));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The refresh flag is cleared whether or not the write succeeded.
				isRefreshing = false;
				invalidateOptionsMenu();			
			}
			
			@Override
			public void handleDownloadError(String result_string) { 
				// Clearing the flag and invalidating the menu replaces the progress view with the
				// refresh icon after a failure too.
				isRefreshing = false;
				invalidateOptionsMenu();
			}
			
			@Override
			public void Parser(InputStream result_stream) {		
				
				try {
					// The response is copied into a byte array, so logoStream can still be read in
					// handleDownloadComplete without result_stream.
					logoStream = new ByteArrayInputStream(StreamUtilities.copyInputStream(result_stream).toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		(new DownloadTask(this, callback, "Getting logo", urlLogo, 2)).execute();
	}
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.support, menu);
		
		// This method reruns after each invalidateOptionsMenu, so the refresh item tracks
		// isRefreshing.
		refresh = menu.findItem(R.id.action_refresh);
		// Check if it should display the refresh action
        if (isRefreshing) {
        	refresh.setActionView(R.layout.actionbar_indeterminate_progress);
        }
        else {
        	// The action view must be cleared for the icon to show again once a refresh ends.
        	refresh.setActionView(null);
        	refresh.setIcon(R.drawable.ic_action_refresh);
        }
        
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
	    case R.id.action_refresh:
	    	
	    	// A tap during a download starts no second one. Otherwise the logo is downloaded again
	    	// and the cached file is overwritten, even when it already exists.
	    	if (!isRefreshing) {
                isRefreshing = true; 
                loadPage();
            }
	    	invalidateOptionsMenu();
	    	break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
}
