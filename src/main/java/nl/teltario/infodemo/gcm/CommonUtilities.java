package nl.teltario.infodemo.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper classes.
 */
public final class CommonUtilities {
	static final String TAG = "GCM"; // Naam voor de LogCat

	/**
	 * Base URL of the Demo Server (such as http://my_host:8080/gcm-demo)
	 */
	static final String SERVER_URL = "http://192.168.2.3/gcm_server_php/register.php";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_SENDER_ID";
	

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "nl.teltario.infodemo.gcm.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * This method is defined in the common helper because it's used both by the
	 * UI and the background service.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Receivers must listen for DISPLAY_MESSAGE_ACTION and read the text from EXTRA_MESSAGE.
		// No permission or package is set, so every receiver registered for this action gets it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
