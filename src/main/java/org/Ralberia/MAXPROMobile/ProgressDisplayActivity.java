package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows a progress message over the given activity, for example while the session reconnects;
 * its one button is enabled only when the caller asks for it.
 */
public class ProgressDisplayActivity {

	private final Activity activity;
	private ProgressDialog progressDialog = null;

	public ProgressDisplayActivity(Activity activity) {
		this.activity = activity;
	}

	public void ShowProgressMessage(String message, boolean enableButton) {
		// One dialog per instance: later calls only change the message and the button state.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back cannot close it; only the OK button can, and only when enabled.
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		// getButton returns null until the dialog has been shown, so this has to follow show().
		progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enableButton);
	}

	public void HideProgressMessage() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
