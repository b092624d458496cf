/*
 * Registers with GCM under SENDER_ID on a worker thread, then POSTs the id as a form field to the
 * URL from the "server_url" preference, which defaults to SERVER_URL. Each step is reported
 * through CommonUtilities.displayMessage. The receiver registered in onCreate, and unregistered in
 * onDestroy, appends each DISPLAY_MESSAGE_ACTION broadcast's message to the display as a line of
 * its own.
 */
package nl.teltario.infodemo.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import nl.teltario.infodemo.R;

/**
 * Registers with GCM, sends the registration id to the notification server (setting server_url)
 * and shows each step.
 */
public class AlarmNotificationActivity extends Activity {

	TextView mDisplay;
	GoogleCloudMessaging gcm;
	String regid;

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mDisplay.append(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE) + "\n");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		mDisplay = (TextView) findViewById(R.id.display);
		// Registered before registration starts, so the first progress message is not missed.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		gcm = GoogleCloudMessaging.getInstance(this);
		registerInBackground(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("server_url", CommonUtilities.SERVER_URL));
	}

	private void registerInBackground(final String serverUrl) {
		// The background task reports through the application context rather than through the
		// activity.
		final Context context = getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					CommonUtilities.displayMessage(context, "Registering with GCM");
					regid = gcm.register(CommonUtilities.SENDER_ID);
					CommonUtilities.displayMessage(context, "Registered, id " + regid);
					sendRegistrationIdToBackend(serverUrl, regid);
					CommonUtilities.displayMessage(context, "Registration sent to " + serverUrl);
				} catch (IOException ex) {
					CommonUtilities.displayMessage(context, "Registration failed: " + ex.getMessage());
				}
				return null;
			}
		}.execute();
	}

	private void sendRegistrationIdToBackend(String serverUrl, String id) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// The id is form-encoded, so an id "a:b" is sent as "regId=a%3Ab".
		out.write(("regId=" + URLEncoder.encode(id, "UTF-8")).getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request and waits for the answer, allowing 15 s to connect and
		// 10 s to read.
		int status = conn.getResponseCode();
		conn.disconnect();
		// Any status other than 200 becomes an IOException, such as "server answered 500", which
		// is shown as a failed registration.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("server answered " + status);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}
}
