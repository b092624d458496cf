/*
 * Shows a modal error dialog whose only way out is OK, which calls back with the same message.
 */
package nl.teltario.infodemo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtilities {

	public interface CustErrorHandler {
		void handleError(String message);
	}

	/**
	 * Shows the message in an error dialog; its OK hands the message to the handler.
	 */
	public static void setDialogError(Context context, final String message, final CustErrorHandler handler) {
		// Not cancelable, so Back or an outside touch cannot close it without the handler being
		// called; handler must not be null.
		new AlertDialog.Builder(context)
				.setTitle("Error")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.handleError(message);
					}
				}).show();
	}
}
