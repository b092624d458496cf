/*
 * Fetches one URL per task: onPreExecute may show an indeterminate dialog, doInBackground buffers
 * the body and parses it, and onPostExecute dismisses the dialog and calls exactly one of the two
 * handler callbacks.
 */
package nl.teltario.infodemo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL on a worker thread and hands the whole body to the handler's Parser there.
 * Completion or the error is reported on the main thread. Mode 0 shows no progress dialog.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

	public interface DownloadCompleteHandler {
		void handleDownloadComplete(String result);

		void handleDownloadError(String error);

		void Parser(InputStream in);
	}

	private Context context;
	private DownloadCompleteHandler handler;
	private String message;
	private String url;
	private int mode;
	/**
	 * Set only on the worker thread and read in onPostExecute, where null means the download
	 * succeeded.
	 */
	private String error;
	private ProgressDialog dialog;

	public DownloadTask(Context context, DownloadCompleteHandler handler, String message, String url, int mode) {
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.url = url;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		if (mode != 0) {
			dialog = ProgressDialog.show(context, "", message, true);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			int status = conn.getResponseCode();
			// Statuses of 400 and above are errors, such as "Server answered 404 for " plus the
			// URL; anything lower is read as the body.
			if (status >= 400) {
				error = "Server answered " + status + " for " + url;
				return null;
			}
			// The body is read into memory, so the parser may keep the stream after completion.
			InputStream in = conn.getInputStream();
			handler.Parser(new ByteArrayInputStream(StreamUtilities.copyInputStream(in).toByteArray()));
			in.close();
			// The URL is the result passed to handleDownloadComplete; the result is null on every
			// failure.
			return url;
		} catch (IOException e) {
			// Covers connection failures, timeouts and a malformed url alike.
			error = "Download of '" + url + "' failed: " + e.getMessage();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed only while it is showing, which also covers mode 0, where dialog stays null.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (error == null) {
			handler.handleDownloadComplete(result);
		} else {
			handler.handleDownloadError(error);
		}
	}
}
