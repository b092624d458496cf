/*
 * Builds the About dialog from the about_window layout, with a title, one Ok button, and the app
 * name and version written into the inflated view.
 */
package nl.teltario.infodemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutWindow extends DialogFragment {


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View v = inflater.inflate(R.layout.about_window, null);
		builder.setView(v);
		
		// A null listener is enough, because AlertDialog buttons dismiss the dialog on click.
		builder.setNeutralButton("Ok", null);
		builder.setTitle("About");
        
        Dialog alt = builder.create();
        
        // The views are found on v, not on the dialog, so they can be filled after create().
        TextView txtAppName = (TextView) v.findViewById(R.id.txtAppName);
        txtAppName.setText("Remote Demo");
        TextView txtAppVersion = (TextView) v.findViewById(R.id.txtAppVersion);
        txtAppVersion.setText(R.string.app_version);
        
		return alt;
	}
	
}
