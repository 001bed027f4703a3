/*
 * Lets the user pick a camera name from a single-choice list and passes the pick to
 * SearchClips.SetCameraNameForPlayback. The constructor prepares a plain titled Dialog around a
 * list view. showDialog then replaces the dialog field with an AlertDialog built from the given
 * names. dismissDialog closes whichever dialog the field holds at that moment.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class AvailCameraList extends Dialog implements View.OnClickListener {
	private ListView availCameraListView;
	private ProgressDialog progressBar = null;
	private Activity activity;
	private SearchClips searchClips;
	private Dialog dialog;

	public AvailCameraList(Activity a, SearchClips searchClips) {
		super(a);
		this.activity = a;
		this.searchClips = searchClips;
		dialog = new Dialog(this.activity);
		dialog.setTitle("Select a Camera for Clip Search");

		View dialogView = this.getCameraListVideoViewLayout();
		dialog.setContentView(dialogView);
	}

	/**
	 * Builds in code a vertical, centred, full-size layout holding only the list view, which gets
	 * weight 1 so it takes the free height.
	 */
	public View getCameraListVideoViewLayout() {
		LinearLayout.LayoutParams linear_match_match = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams linear_wrap_wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams avail_cameraList_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		LinearLayout linear_main = new LinearLayout(activity);
		linear_main.setLayoutParams(linear_match_match);
		linear_main.setOrientation(LinearLayout.VERTICAL);
		linear_main.setGravity(Gravity.CENTER);

		LinearLayout linear_child = new LinearLayout(activity);
		linear_child.setLayoutParams(linear_wrap_wrap);
		linear_child.setOrientation(LinearLayout.VERTICAL);

		availCameraListView = new ListView(activity);
		availCameraListView.setLayoutParams(avail_cameraList_params);

		linear_main.addView(availCameraListView);

		return linear_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showDialog(final ArrayList<String> cameraList) {
		// The guard checks the chooser shown last, so a second call while it is open does nothing.
		if (!dialog.isShowing()) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						activity,
						android.R.layout.select_dialog_singlechoice,
						cameraList);
				// One listener serves both the list rows and the OK button.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A negative which means the OK button was pressed, so the row comes from
						// the list's checked position; tapping a row passes its index directly, so
						// the camera name is sent on the tap and again on OK.
						if (which < 0) {
							ListView lw = ((AlertDialog) dialog).getListView();
							 which = lw.getCheckedItemPosition();
						}

						String strCameraName = cameraList.get(which);
						searchClips
								.SetCameraNameForPlayback(strCameraName);
					}
				};
				// Row 0 starts checked, so pressing OK without tapping a row picks the first
				// camera.
				builder.setTitle("Select a Camera for Clip Search")
						.setSingleChoiceItems(adapter, 0, listener)
						.setPositiveButton("OK", listener);
				dialog = builder.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Runs even when building the alert failed, and it styles the list from
			// getCameraListVideoViewLayout rather than the alert's own list.
			availCameraListView.setDividerHeight(3);
			availCameraListView.requestFocus();
		}
	}

	public void dismissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
