/*
 * Shows the sites of the chosen device as a sorted, searchable list and opens the camera view for
 * a tapped site. Sites come from the launching intent or, failing that, from stored preferences
 * through DeviceIDMapper. Typing builds a filtered copy with its own adapter, and afterSearching
 * tells the click handler which list a tapped index refers to. A tap runs a Discovery request in
 * an AsyncTask behind a cancelable spinner and parses the XML camera list. On success it records
 * the site in the shared SessionHandler and starts DisplayNVR; the title back button asks to log
 * out.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SiteList extends Activity {
	/**
	 * Replaced in initialiseVariables before the adapter is built, so this empty list is never
	 * displayed.
	 */
	ArrayList<String> siteList = new ArrayList<String>();
	ArrayList<String> cameraList;
	ListView listview;
	SharedPreferences preference;
	SharedPreferences pref;
	EditText searchBox;
	String strDeviceAddress;
	int nDeviceType;
	Button titlebackButton;

	Button btnTitleRight;

	SessionHandler currentSession;
	/**
	 * Raw AsyncTask holding the most recent discovery run.
	 */
	AsyncTask task;
	private ProgressDialog progressDialog;
	/**
	 * Reset to zero before each discovery; onPostExecute opens the camera screen only when it is
	 * above zero.
	 */
	int cameraCount;
	Activity activity;
	String isPlayBackSupported;

	/**
	 * Filtered copy rebuilt on every keystroke; while afterSearching is true, list positions index
	 * into it.
	 */
	ArrayList<String> siteListTempForSearch;
	ArrayAdapter<String> adaptertempForsearch;
	ArrayAdapter<String> adapter;
	boolean afterSearching = false;
	
	/**
	 * Volatile because doInBackground writes it on a worker thread and onCancelled writes it on
	 * the UI thread.
	 */
	private volatile boolean running = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sitelist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.windowtitle);
		listview = (ListView) findViewById(R.id.sitelist);
		preference = getSharedPreferences(
				"DeviceRelated",
				Context.MODE_PRIVATE);

		// Initialise the variables
		initialiseVariables();

		// Same singleton the rest of the app uses, so discovery sends whatever session ID is
		// stored there.
		currentSession = SessionHandler.getInstance();
		adapter = new ArrayAdapter<String>(this, R.layout.sitelistrow,
				R.id.textViewsitelist, siteList);
		titlebackButton = (Button) findViewById(R.id.btnleft);
		searchBox = (EditText) findViewById(R.id.searchbox);
		// Text cleared so only the back icon drawable shows on the button.
		titlebackButton.setText("");

		titlebackButton.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.back32));
		titlebackButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the logout confirmation rather than just closing the screen.
				currentSession.LogoutSession(SiteList.this);
			}
		});

		btnTitleRight = (Button) findViewById(R.id.btnright);
		btnTitleRight.setVisibility(View.INVISIBLE);

		activity = this;
		// Lets the renew loop show reconnect messages over this screen.
		currentSession.setCurrentActivity(this);

		listview.setAdapter(adapter);
		listview.setTextFilterEnabled(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The tapped index is a position in whichever adapter is showing, so after a
				// search it must be looked up in the filtered list.
				if (afterSearching) {
					getCameraList(siteListTempForSearch.get(index));
				}

				else {
					getCameraList(siteList.get(index));
				}
			}
		});

		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filter the site list by the search text
				int searchLength = searchBox.getText().length();
				// Empty search text restores the full-list adapter and the unfiltered indexing.
				if (searchLength == 0) {

					listview.setAdapter(adapter);
					afterSearching = false;
				} else {

					siteListTempForSearch = new ArrayList<String>();
					for (int i = 0; i < siteList.size(); i++) {

						// Skips names shorter than the query, which cannot contain it.
						if (searchLength <= siteList.get(i).length()) {
							// Case-insensitive substring match using fixed US rules so results do
							// not depend on the device locale; for example "gate" matches "North
							// Gate".
							if (siteList
									.get(i)
									.toLowerCase(Locale.US)
									.contains(
											searchBox.getText().toString()
													.toLowerCase(Locale.US))) {

								siteListTempForSearch.add(siteList.get(i));
							}
						}
					}
					// A new adapter per change, backed by the freshly built filtered list.
					adaptertempForsearch = new ArrayAdapter<String>(
							getApplicationContext(), R.layout.sitelistrow,
							R.id.textViewsitelist, siteListTempForSearch);

					listview.setAdapter(adaptertempForsearch);
					afterSearching = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void initialiseVariables() { // Initialize the variables
		pref = getSharedPreferences(
				"DeviceRelated",
				MODE_PRIVATE);

		// -1 when no device has been selected.
		nDeviceType = pref.getInt("deviceselected", -1);
		
		listview = (ListView) findViewById(R.id.sitelist);

		// The intent's list takes precedence; preferences are read only when the extra is absent.
		siteList = this.getIntent().getStringArrayListExtra("sitelist");
		if (siteList == null)
			siteList = DeviceIDMapper
					.convertSerialisedObjectsToSharedPreferenceToArrayList(
							"DeviceRelated",
							this);
		// Sorted in place by String order, where uppercase letters come before lowercase, so
		// "Zeta" sorts ahead of "alpha".
		Collections.sort(siteList);
	}

	/*
	 * Discovers the cameras of the given site and opens DisplayNVR with the
	 * camera list.
	 */

	private void getCameraList(final String sitename) {
		// The device ID is read again on every tap, so a change in preferences takes effect
		// without reopening the screen.
		preference = getSharedPreferences(
				"DeviceRelated",
				Context.MODE_PRIVATE);

		final int deviceID = preference.getInt("deviceselected", -1);

		// Cleared before each run so a failed discovery leaves no stale cameras and a count of 0.
		cameraList = new ArrayList<String>();
		cameraCount = 0;

		task = new AsyncTask() {
			String httpreq;
			XMLContentHandler xmlHandler = null;

			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				running = true;
				// The base URL comes from the stored device ID, not from SessionHandler's
				// deviceURL.
				String tempURL = DeviceIDMapper.getURL(deviceID, activity);
				try {
					httpreq = tempURL + "/default.aspx?Mode=Discovery"
							+ "&SessionID=" + currentSession.getSessionID()
							+ "&SiteName=" + URLEncoder.encode(sitename, "UTF-8");
					URI httpreqUri = new URI(httpreq);

					HttpClient httpClient = new DefaultHttpClient();

					HttpPost httpPost = new HttpPost(httpreqUri);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					InputStream in = httpResponse.getEntity().getContent();
					StringBuffer buffer = new StringBuffer();
					char[] data = new char[1024];
					// -1 for an unknown length still reads; only 0 skips reading, which leaves an
					// empty buffer that fails to parse and ends in the failure dialog.
					int contentLength = (int) httpResponse.getEntity()
							.getContentLength();
					if (contentLength != 0) {
						
						try {
							Reader reader = new InputStreamReader(in, "UTF-8");
							int len = 0;
							while (-1 != (len = reader.read(data)))
								buffer.append(data, 0, len);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					httpClient.getConnectionManager().shutdown();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = null;
					// Keep the parser from resolving external entities in the server response
					try {
						spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// If creation fails, sp stays null and getXMLReader throws, which is
						// caught as Throwable below while xmlHandler is still null.
						sp = spf.newSAXParser();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
					try {
						XMLReader xr = sp.getXMLReader();
						xmlHandler = new XMLContentHandler();
						xr.setContentHandler(xmlHandler);
						xr.parse(new InputSource(new StringReader(buffer
								.toString())));
						// The handler's list is used directly and sorted in place, in the same
						// String order as the sites.
						cameraList = xmlHandler.cameraList;
						isPlayBackSupported = xmlHandler.mPlaybackSupport;
						Collections.sort(cameraList);
						cameraCount = cameraList.size();

					} catch (SAXException e) {
						e.printStackTrace();
						xmlHandler = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// The empty result is not used by onPostExecute.
				return msg;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(SiteList.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Discovering Cameras...");
				// Cancelling the spinner calls cancel(true); AsyncTask then runs onCancelled
				// instead of onPostExecute, so no screen opens.
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				progressDialog.show();
			}

			@Override
			protected void onCancelled() {
				running = false;
				super.onCancelled();
			}

			protected void onPostExecute(Object result) {
				progressDialog.cancel();
				// Failure means a null handler (request or parse error) or a discovery error flag
				// exactly equal to "TRUE", compared case-sensitively.
				if (xmlHandler == null || (xmlHandler.mDiscoveryError != null && xmlHandler.mDiscoveryError.equals("TRUE"))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SiteList.this);
					builder.setMessage("Camera discovery Failed")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					    AlertDialog alert = builder.create();
					    alert.show();
				}
				else if (cameraCount > 0) {
					// Stored so that after a reconnect the renew loop repeats discovery for this
					// site.
					currentSession.setSiteName(sitename);
					Intent intent = new Intent(getApplicationContext(),
											   DisplayNVR.class);
					intent.putStringArrayListExtra("cameraList", cameraList);
					intent.putExtra("siteName", sitename);
					// Passed through as the raw string parsed from the reply.
					intent.putExtra("isPlayBackEnabled", isPlayBackSupported);
					SiteList.this.startActivity(intent);
				} 
			}
		};
		task.execute();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back only finishes this screen; it shows no logout prompt and does not stop session
		// renewal.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
