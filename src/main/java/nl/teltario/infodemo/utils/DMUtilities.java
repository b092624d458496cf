/*
 * Wraps two Download Manager steps: queuing a file download under external storage, and turning a
 * failed download's reason code into a toast.
 */
package nl.teltario.infodemo.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Download Manager helpers.
 */
public class DMUtilities {

	/**
	 * Queues url for download to dir + name + ext below the external storage root, e.g.
	 * "devices/demo1" + "/contact" + ".xml".
	 */
	public static void addRequest(String url, String dir, String name, String ext, DownloadManager dm) {
		// The parts are joined with no separator, so name must start with "/" unless dir ends with
		// one.
		File file = new File(Environment.getExternalStorageDirectory(), dir + name + ext);
		// Creates any missing folders of the destination before the download is queued.
		file.getParentFile().mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		dm.enqueue(request);
	}

	/**
	 * Tells the user why the download at the cursor's position failed.
	 */
	public static void checkStatus(Cursor c, Context context) {
		// The cursor must already be on the failed download's row; only its reason column is read.
		int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
		String text;
		switch (reason) {
		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
			text = "no external storage";
			break;
		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			text = "insufficient space";
			break;
		case DownloadManager.ERROR_FILE_ERROR:
			text = "file error";
			break;
		case DownloadManager.ERROR_HTTP_DATA_ERROR:
		case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
			text = "server error";
			break;
		default:
			// Any other code is shown as its number, so reason 404 gives "Download failed: error
			// 404".
			text = "error " + reason;
		}
		Toast.makeText(context, "Download failed: " + text, Toast.LENGTH_LONG).show();
	}
}
