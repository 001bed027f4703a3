/*
 * Keeps one shared session with a device web server: its credentials, base URL, session ID and
 * selected site, plus the activity used for reconnect messages. Requests go through
 * ExecuteHttpRequest, which POSTs to a default.aspx Mode URL and parses the XML reply into an
 * XMLContentHandler. After login, StartRenewRequest posts a runnable every 5 seconds that sends
 * RenewSession in an AsyncTask. A "false" reply triggers a fresh login with the stored
 * credentials, a repeat discovery for the saved site, and progress messages on the current
 * activity. StopRenewRequest ends the loop, and LogoutSession stops it, sends LOGOFF and drops the
 * instance.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SessionHandler {

	/**
	 * Created lazily by getInstance and set to null by InvalidateSession, so the next getInstance
	 * after logout starts with every field null.
	 */
	private static SessionHandler sessionInstance = null;
	/**
	 * Set by callers from the login reply, and replaced with the trimmed new ID when the renew
	 * loop logs in again; it is appended unencoded to every request URL.
	 */
	private String sessionID = null;
	/**
	 * Base address with no path; each request appends /default.aspx?Mode=... to it.
	 */
	private String deviceURL = null;
	private String username = null;
	private String password = null;
	private String siteName = null;
	/**
	 * Window that hosts the reconnect progress display; SiteList sets itself here in onCreate.
	 */
	private Activity currentActivity = null;
	/**
	 * True from the moment a renew reply reports the session dead until a later renew reports it
	 * alive again.
	 */
	private boolean bServerReconnect = false;
	/**
	 * Set once a reconnect login yields a session ID, and cleared together with bServerReconnect
	 * when a renew finds the session alive.
	 */
	private boolean bServerReconnectSuccess = false;
	/**
	 * Volatile because it is set by Start/StopRenewRequest and read by the runnable, which is
	 * reposted from the renew task's background thread.
	 */
	private volatile boolean bRenewRunning = false;
	
	private static final String RECONNECTMESSAGE = "Server Connection Lost. Please wait till we reconnect back...";
	private static final String ERRORMESSAGE = "Error connecting to Server again. Please logout and login again";
	/**
	 * Sentinel passed through publishProgress; onProgressUpdate compares it by reference, which
	 * matches because this same constant object is the one passed.
	 */
	private static final String HIDEPROGRESS = "Hide Progress Bar";
	/**
	 * Built on the first progress update, bound to whatever currentActivity was at that moment,
	 * and reused for later updates.
	 */
	ProgressDisplayActivity progressBar = null;

	private SessionHandler() {
				
	}

	/**
	 * Returns the shared instance, creating a fresh one on first use or after InvalidateSession
	 * has cleared it.
	 */
	public static SessionHandler getInstance() {
		if (sessionInstance == null) {
			sessionInstance = new SessionHandler();
		}
		return sessionInstance;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getDeviceURL() {
		return deviceURL;
	}

	public void setDeviceURL(String deviceAddress) {
		this.deviceURL = deviceAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setCurrentActivity(Activity activity){
		this.currentActivity = activity;
	}
	
	public boolean isServerReconnecting(){
		return this.bServerReconnect;
	}
	
	public boolean isServerReconnected(){
		return bServerReconnectSuccess;
	}
	
	/**
	 * Stores the credentials and URL before sending so the renew loop can log in again with them.
	 * Returns null if the request or parsing fails, otherwise the handler from which the caller
	 * reads mSessionID.
	 */
	public XMLContentHandler SendLoginRequest(String strUsername,
			String strPassword, String strDeviceURL) {
		XMLContentHandler xmlHandler = null;

		try {
			setUsername(strUsername);
			setPassword(strPassword);
			setDeviceURL(strDeviceURL);
			
			// The credentials go in the POST body, not in the URL
			String httpRequestURL = strDeviceURL + "/default.aspx?Mode=Authentication";

			Log.d("SendLoginRequest", "Sending Login request...");
			xmlHandler = ExecuteHttpRequest(httpRequestURL, new BasicNameValuePair("UserName", strUsername),
					new BasicNameValuePair("Password", strPassword));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlHandler;
	}

	/**
	 * Uses the stored deviceURL and sessionID. The site name is form-encoded as UTF-8, so "North
	 * Gate" is sent as North+Gate. Returns null on any failure.
	 */
	public XMLContentHandler SendDiscoverCameraRequest(String siteName) {
		XMLContentHandler xmlHandler = null;

		try {
			String httpRequestURL = deviceURL + "/default.aspx?Mode=Discovery"
					+ "&SessionID=" + sessionID + "&SiteName="
					+ URLEncoder.encode(siteName, "UTF-8");

			Log.d("SendDiscoverCameraRequest", "Sending Discover Camera request...");
			xmlHandler = ExecuteHttpRequest(httpRequestURL);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlHandler;
	}

	/**
	 * Stops renewal first so that no RenewSession is sent for a session being closed. The reply is
	 * ignored and null is always returned. The network I/O runs on the calling thread, and
	 * LogoutSession calls this from an AsyncTask.
	 */
	public String SendLogoutRequest() {
		
		try {
			
			StopRenewRequest();
			
			String httpRequestURL = deviceURL + "/default.aspx?Mode=LOGOFF"
					+ "&SessionID=" + sessionID;

			Log.d("SendLogoutRequest", "Sending Logout request...");
			ExecuteHttpRequest(httpRequestURL);
					
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Each run starts one renew task, and that task reposts this runnable 5 seconds later. The
	 * checks end the chain once the session ID is gone or renewal has been stopped.
	 */
	Runnable renewRequestRunnable = new Runnable() {

		@Override
		public void run() {
			if (sessionID != null && bRenewRunning) {
				Log.d("Renew Request", "sessionID :" + sessionID + "|address :" + deviceURL);
				sendRenewRequest();
			}
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
	 * the runnable always runs there.
	 */
	private final Handler renewSessionHandler = new Handler();
	
	/**
	 * Runs one renew cycle on a background thread and reports reconnect progress to the UI through
	 * publishProgress.
	 */
	private void sendRenewRequest() {

		AsyncTask<Object, Object, Object> renewTask = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				XMLContentHandler xmlHandler = null;
				try {
					String httpRequestURL = deviceURL + "/default.aspx?Mode=RenewSession"
							+ "&SessionID=" + sessionID;
					
					xmlHandler = ExecuteHttpRequest(httpRequestURL);
					// Reposted as soon as the request returns and before the reply is examined, so
					// the cycle continues even when this reply leads to a reconnect. With the 60 s
					// timeouts, a stalled server can push the next check to more than a minute
					// after this one started.
					renewSessionHandler.postDelayed(renewRequestRunnable, 5000);// Reinitializing the handler for the next renew session
					
					// A null handler or a missing mRenewSession (network or parse failure) leaves
					// both flags unchanged. Only an explicit "false", matched ignoring case, means
					// the session is gone.
					if (xmlHandler != null && xmlHandler.mRenewSession != null) {
						if (xmlHandler.mRenewSession.compareToIgnoreCase("false") == 0) {
							bServerReconnect = true;
							Log.d("renew request", "Session expired/Server restarted. So session id : " + sessionID + " got cleaned up.");
							// The second value becomes the boolean second argument of
							// ShowProgressMessage; "false" is passed while reconnecting.
							this.publishProgress(RECONNECTMESSAGE, "false");
							
							//Send request to server to reconnect
							Log.d("renew request", "Sending new Login Request...");
							// Reuses the stored credentials, and SendLoginRequest stores them
							// again unchanged.
							xmlHandler = SendLoginRequest(username, password, deviceURL);
							if (xmlHandler != null && xmlHandler.mSessionID != null) {
								// Trimmed so any whitespace around the parsed text does not end up
								// in later request URLs.
								sessionID = xmlHandler.mSessionID.trim();															
								if (siteName != null && siteName.length() != 0) {
									// Repeats discovery for the last opened site under the new
									// session; the result is discarded.
									SendDiscoverCameraRequest(siteName);
								}
								Log.d("renew request", "Login Authentication succeeded. New session ID : " + sessionID);	
								bServerReconnectSuccess = true;
								// Keeps the reconnect message on screen for about 3 seconds before
								// the hide request is published.
								Thread.sleep(3000);
								this.publishProgress(HIDEPROGRESS, "false");
							}
							else
							{
								Log.d("renew request", "Login Authentication failed. Unable to reconnect. Please logout and login again.");	
								// The message stays up with "true" as its flag. Because the
								// runnable was already reposted, the next cycle tries again.
								this.publishProgress(ERRORMESSAGE, "true");
							}
							
						} else {
							bServerReconnect = false;
							bServerReconnectSuccess = false;
							Log.d("renew request", "Session Alive for session id : " + sessionID );
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override	
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				// The task always publishes a pair: a message string and a "true" or "false"
				// string.
				if (values != null && values.length != 0) {
					try{
						String strProgressMessage = (String)values[0];
						// Boolean.parseBoolean gives true only for "true", ignoring case.
						Boolean bEnableButton = Boolean.parseBoolean((String)values[1]);	
						if (progressBar == null) {
							progressBar = new ProgressDisplayActivity(currentActivity);
						}						
						
						if (strProgressMessage != HIDEPROGRESS) {
							progressBar.ShowProgressMessage(strProgressMessage, bEnableButton);
						} 
						else
						{
							progressBar.HideProgressMessage();
						}					
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}
		};
		renewTask.execute("");
	}
	
	/**
	 * Asks for confirmation. On OK it stops renewal, returns to the login screen, and sends LOGOFF
	 * in the background before clearing the singleton.
	 */
	public void LogoutSession(final Activity currActivity) {

		new AlertDialog.Builder(currActivity)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Exit")
				.setMessage("Are you sure you want to logout?")
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							    // Stop renew request
								sessionInstance.StopRenewRequest();
								//loading the login page again
								Intent intent = new Intent(currActivity, MAXPROMobileActivity.class);
								// CLEAR_TOP closes every activity above an existing login screen
								// in the task instead of stacking another copy on top.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								currActivity.startActivity(intent);
								currActivity.finish();		
								
								// LOGOFF is sent from a background task because SendLogoutRequest
								// performs blocking network I/O.
								final AsyncTask<Object, Object, Object> logoffTask = new AsyncTask<Object, Object, Object>() {
									@Override
									protected Object doInBackground(
											Object... arg0) {
										// sending logout to the server
										sessionInstance.SendLogoutRequest();
										// Cleared only after LOGOFF was sent, since
										// SendLogoutRequest reads deviceURL and sessionID from
										// this instance.
										InvalidateSession();
										return null;
									}

								};

								logoffTask.execute("");
								

							}
						}).show();
	}

	/**
	 * Always POSTs. Form parameters, when given, go in a UTF-8 form-encoded body; otherwise all
	 * data rides in the URL. A new client is made per call, so no connection or cookie state
	 * carries over between requests. Returns null on a bad URI, a network error or a parse
	 * failure.
	 */
	public XMLContentHandler ExecuteHttpRequest(String httpServerURL, NameValuePair... formParameters) {

		XMLContentHandler xmlHandler = null;
		
		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpPost httpPost = new HttpPost(new URI(httpServerURL));
			if (formParameters.length > 0)
				httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(formParameters), "UTF-8"));

			HttpParams httpParameters = httpClient.getParams();
			// 60 s to connect and 60 s of socket inactivity while reading, so an unresponsive
			// server can block the caller for about a minute at each stage.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);

			HttpConnectionParams.setSoTimeout(httpParameters, 60000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
				InputStream in = httpResponse.getEntity().getContent();
				StringBuffer buffer = new StringBuffer();

				// getContentLength returns -1 when the length is unknown, for example with chunked
				// replies, and that still takes the read branch; only an explicit 0 skips reading.
				int contentLength = (int) httpResponse.getEntity()
						.getContentLength();
				// With nothing read, the buffer stays empty and the parse below fails, so the
				// method returns null.
				if (contentLength == 0) {
					Log.e("ExecuteHttpRequest", "Error while getting response from Server");
				} else {
					char[] data = new char[1024];

					try {
						Reader reader = new InputStreamReader(in, "UTF-8");
						int len = 0;
						while (-1 != (len = reader.read(data)))
							buffer.append(data, 0, len);
					} catch (Exception e) {
						Log.e("ExecuteHttpRequest", "Exception during ExecuteHttpRequest : " + e.getMessage());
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
					// A parser that lacks these features throws here; the error is only printed
					// and parsing goes ahead.
					e.printStackTrace();
				}

				try {
					// If creation fails, sp stays null; getXMLReader then throws
					// NullPointerException, which the Throwable clause below turns into a null
					// result.
					sp = spf.newSAXParser();
				} catch (ParserConfigurationException e) {
					Log.e("ExecuteHttpRequest", "Exception during XML Parser instantiation : " + e.getMessage());
					e.printStackTrace();
				} catch (SAXException e) {
					Log.e("ExecuteHttpRequest", "Exception during XML Parser instantiation : " + e.getMessage());
					e.printStackTrace();
				}

				try {
					XMLReader xr = sp.getXMLReader();
					// While parsing, the handler fills fields such as mSessionID, mRenewSession,
					// mDiscoveryError and cameraList.
					xmlHandler = new XMLContentHandler();
					xr.setContentHandler(xmlHandler);
					xr.parse(new InputSource(new StringReader(buffer
							.toString())));
				} catch (SAXException e) {
					Log.e("ExecuteHttpRequest", "Exception during XML parsing of Server Reponse : " + e.getMessage());
					e.printStackTrace();
					// A partly filled handler is dropped so callers never receive half-parsed
					// data.
					xmlHandler = null;
				} catch (Throwable e) {
					Log.e("ExecuteHttpRequest", "Exception during XML parsing of Server Reponse : " + e.getMessage());
					e.printStackTrace();
					xmlHandler = null;
				}
			}
		} catch (IOException e) {
			Log.e("ExecuteHttpRequest", "Exception while getting response from Server : " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("ExecuteHttpRequest", "Exception while getting response from Server : " + e.getMessage());
			e.printStackTrace();
		}

		return xmlHandler;
	}

	public static void InvalidateSession() {
		// Only drops the static reference; the Handler's queued runnable is separate, which is why
		// LogoutSession calls StopRenewRequest before this.
		sessionInstance = null;
	}

	public void StopRenewRequest() {
		bRenewRunning = false;
		// Removes a pending run. A renew task still executing will repost the runnable, but with
		// the flag false that run does nothing and the chain ends.
		renewSessionHandler.removeCallbacks(renewRequestRunnable);
	}

	public void StartRenewRequest() {
		bRenewRunning = true;
        // The first renew check comes 5 s after this call; each cycle then reposts itself.
        renewSessionHandler.postDelayed(renewRequestRunnable, 5000);
	}
}
