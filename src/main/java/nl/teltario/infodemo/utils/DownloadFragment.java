/*
 * Adapts DownloadTask to a fragment: loadPage starts a download of mUrl in mode 1, so a progress
 * dialog shows message. Subclasses set mUrl and message and implement the two abstract steps.
 */
package nl.teltario.infodemo.utils;

import android.app.Activity;
import android.app.Fragment;

import java.io.InputStream;

/**
 * Fragment that downloads mUrl, parses it with xmlParser and then calls handleDownloadComplete.
 * The listener, by default the hosting activity when it implements DownloadFragmentListener, is
 * told when each download ends, well or not.
 */
public abstract class DownloadFragment extends Fragment {

	public interface DownloadFragmentListener {
		void onDownloadFinished();
	}

	protected String mUrl;
	protected String message;
	private DownloadFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener gets no finish calls unless setListener is
		// used.
		if (activity instanceof DownloadFragmentListener) {
			mListener = (DownloadFragmentListener) activity;
		}
	}

	public void setListener(DownloadFragmentListener listener) {
		mListener = listener;
	}

	public void loadPage() {
		DownloadTask.DownloadCompleteHandler callback = new DownloadTask.DownloadCompleteHandler() {

			@Override
			public void handleDownloadComplete(String result) {
				// The subclass handles the result first, so the host is told only after that
				// handling is done.
				DownloadFragment.this.handleDownloadComplete(result);
				downloadFinished();
			}

			@Override
			public void handleDownloadError(String error) {
				downloadFinished();
			}

			@Override
			public void Parser(InputStream in) {
				xmlParser(in);
			}
		};
		new DownloadTask(getActivity(), callback, message, mUrl, 1).execute();
	}

	private void downloadFinished() {
		if (mListener != null) {
			mListener.onDownloadFinished();
		}
	}

	/**
	 * Called on DownloadTask's worker thread, so implementations must not touch views.
	 */
	public abstract void xmlParser(InputStream in);

	public abstract void handleDownloadComplete(String result);
}
