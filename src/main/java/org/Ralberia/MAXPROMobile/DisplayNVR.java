/*
 * Fills the camera list in one of two ways: at once from a list carried in the launch intent, or,
 * when no list is given, after a background discovery call on the shared session for the site
 * name. The playback flag decides what a tap on a camera does. It comes from the intent, else from
 * stored preferences, and a discovery reply may replace it. The left title button closes the
 * screen, and the right one asks the session to log out.
 */
package org.Ralberia.MAXPROMobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the cameras of one site. SiteList hands the discovered cameras in; for an NVR the login
 * screen hands only the site name, and the cameras are discovered here. A tapped camera opens
 * SearchClips when the server supports playback.
 */
public class DisplayNVR extends ListActivity {
	/**
	 * Backs both the adapter and the list handed to SearchClips, so adapter positions index into
	 * it directly.
	 */
	ArrayList<String> cameraList;
	String siteName;
	/**
	 * Compared case-insensitively with "TRUE"; any other value, such as "FALSE", blocks playback.
	 */
	String isPlayBackSupported;
	SessionHandler currentSession;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is added to the window, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.devicelistview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);

		currentSession = SessionHandler.getInstance();
		// Marks this screen as the current activity of the shared session.
		currentSession.setCurrentActivity(this);

		Intent intent = getIntent();
		siteName = intent.getStringExtra("siteName");
		// Some callers name the site under "Site" rather than "siteName".
		if (siteName == null)
			siteName = intent.getStringExtra("Site");
		cameraList = intent.getStringArrayListExtra("cameraList");
		isPlayBackSupported = intent.getStringExtra("isPlayBackEnabled");
		if (isPlayBackSupported == null)
			isPlayBackSupported = getSharedPreferences("DeviceRelated", MODE_PRIVATE).getString("playbacksuppot", "TRUE");

		((TextView) findViewById(R.id.textView1)).setText(siteName);
		Button titlebackButton = (Button) findViewById(R.id.btnleft);
		titlebackButton.setText("");
		titlebackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.back32));
		titlebackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnTitleRight = (Button) findViewById(R.id.btnright);
		btnTitleRight.setText("");
		btnTitleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.logout));
		btnTitleRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentSession.LogoutSession(DisplayNVR.this);
			}
		});

		// A null list means no caller supplied cameras, which is the NVR login path, so they are
		// discovered here.
		if (cameraList == null)
			discoverCameras();
		else
			showCameras();
	}

	private void showCameras() {
		setListAdapter(new ArrayAdapter<String>(this, R.layout.sitelistrow, R.id.textViewsitelist, cameraList));
	}

	private void discoverCameras() {
		// Starts from an empty list so that a failed or empty discovery still shows an empty list
		// rather than leaving the adapter without data.
		cameraList = new ArrayList<String>();
		new AsyncTask<Object, Object, XMLContentHandler>() {
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(DisplayNVR.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Discovering Cameras...");
				// Cancelling only closes the spinner; the task keeps running, and its result still
				// fills the list.
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			@Override
			protected XMLContentHandler doInBackground(Object... params) {
				// Runs off the main thread and blocks until the server replies.
				return currentSession.SendDiscoverCameraRequest(siteName);
			}

			@Override
			protected void onPostExecute(XMLContentHandler xmlHandler) {
				progressDialog.cancel();
				// A failure counts only when the reply marks the discovery error with exactly
				// "TRUE".
				if (xmlHandler != null && "TRUE".equals(xmlHandler.mDiscoveryError)) {
					new AlertDialog.Builder(DisplayNVR.this).setMessage("Camera discovery Failed")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();
				} else if (xmlHandler != null) {
					cameraList = xmlHandler.cameraList;
					// Uses natural String order, which is case-sensitive, so the list shows the
					// cameras alphabetically.
					Collections.sort(cameraList);
					if (xmlHandler.mPlaybackSupport != null)
						isPlayBackSupported = xmlHandler.mPlaybackSupport;
					// The session learns the site only after a discovery that succeeded.
					currentSession.setSiteName(siteName);
				}
				// Runs in every case; after an error or a null reply it shows the empty list set
				// up above.
				showCameras();
			}
		}.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Accepts "TRUE" in any case, for example "true".
		if ("TRUE".equalsIgnoreCase(isPlayBackSupported)) {
			Intent intent = new Intent(this, SearchClips.class);
			intent.putExtra("cameraname", cameraList.get(position));
			intent.putExtra("sitename", siteName);
			// The whole list goes along so that SearchClips can offer the other cameras of the
			// site as well.
			intent.putStringArrayListExtra("cameranameList", cameraList);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Playback is not supported", Toast.LENGTH_SHORT).show();
		}
	}
}
