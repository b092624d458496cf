package nl.teltario.infodemo.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import nl.teltario.infodemo.R;
import nl.teltario.infodemo.alarm.AlarmCurrentActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Notification id counter. It is static, so it survives across intents and resets only when
	 * the process restarts.
	 */
	public static int notification = 1;
	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;
	private static final String TAG = "GCMDemo GIS";

	public GcmIntentService() {
		// This string only names the worker thread. IntentService handles queued intents one at a
		// time on that thread.
		super(CommonUtilities.SENDER_ID); // Identifier for Worker thread
		Log.i(TAG, "GcmIntentService Contructor ");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		Log.i(TAG, "Intent... ");

		// An empty bundle skips all handling, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			Log.i(TAG, "Extra's not empty ");
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 *
			 * Note: The following FOR loop emulates processing something like a
			 * server call. It runs twice, sleeping 5 seconds each time.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
				Log.i(TAG, "Send error ");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				Log.i(TAG, "Deleted messages on server");
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				for (int i = 0; i < 2; i++) {
					Log.i(TAG,
							"Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());
					try {
						// An interrupt only cuts this pause short, and the loop carries on.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG,
						"Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification("Received: " + extras.toString());
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Every branch of the type checks ends here, including unrecognised types, so the wake
		// lock release below is reached.
		Log.i(TAG, "GcmIntentService End");
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.
	private void sendNotification(String msg) {
		// Tapping the notification opens AlarmCurrentActivity with its declared parent activities
		// on the back stack. Auto-cancel removes the notification after the tap.
		Log.i(TAG, "sendNotification");
		// get the notification manager
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(this, AlarmCurrentActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(AlarmCurrentActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent, which is updated in place.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("GCM Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true).setContentText(msg);

		mBuilder.setContentIntent(resultPendingIntent);

		// The counter is incremented before use, so the first id is 2. Each call gets a new id,
		// and earlier notifications stay instead of being replaced.
		notification++;
		mNotificationManager.notify(notification, mBuilder.build());
	}
}
