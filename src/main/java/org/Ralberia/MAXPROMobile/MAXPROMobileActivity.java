/*
 * Runs the login screen. It restores a remembered username from the "Setup" preferences and builds
 * the server URL from the device type and address saved in the "DeviceRelated" preferences. It
 * sends the login request on a background task through the shared SessionHandler instance, then
 * stores the session ID and starts session renewal. Finally it opens either DisplayNVR or
 * SiteList. The "deviceselected" preference drives getDeviceURL, StartSession and createSiteListUI
 * alike. StartSession must run before createSiteListUI, because it sets the session ID that
 * createSiteListUI saves and passes on.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MAXPROMobileActivity extends Activity 
{
    Button login;
    Button setup;
    Button btnTitleRight;
    Button btnTitleLeft;
    CheckBox rememberMe;
    EditText etusername;
    EditText etpassword;
    String address;
    SharedPreferences sharedDevicePreference;
    /**
     * Defaults to "TRUE" and is replaced only by a non-empty value from the login response; it is
     * then saved under the key "playbacksuppot".
     */
    String playbacksupport = "TRUE";
    public static final int DOWNLOADING = 0; 
    public static final int COMPLETE = 1;
    private Handler waitToGetResponseFromServer;
	private String nvrsiteName = null;
	private String nvrsiteIP = null;
	ArrayList<String> siteList = new ArrayList<String>();
    SessionHandler currentSession;
    private volatile boolean running = true;
    /**
     * Kept in a field so the progress dialog's Cancel button and cancel listener can reach the
     * running login task.
     */
    AsyncTask task;
    String strDeviceAddress;
    int nDeviceType;
    private TextView honeywellText;
    private ProgressDialog progressDialog;
	/**
	 * Shows a long toast on the base context whenever it is run.
	 */
	Runnable DisplayTimeOut = new Runnable(){

	    public void run(){
	    	Toast.makeText(getBaseContext(), "session time out", Toast.LENGTH_LONG).show();
		  } 
	};
	
	/** SharedPreferences to Store User Details */
    private SharedPreferences pref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// A custom title must be requested before setContentView, or Android throws; the title layout
	// can only be set after the content view exists.
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);
        login=(Button)findViewById(R.id.button1);
        rememberMe=(CheckBox)findViewById(R.id.cbrememberme);
        etusername = (EditText)findViewById(R.id.etusername);
        etpassword = (EditText)findViewById(R.id.etpass);
        
        
        // Loads a TrueType font from the app assets and applies it to the label.
        TextView honeywellText = (TextView)findViewById(R.id.honeywellText);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/honeywell.ttf");
        honeywellText.setTypeface(tf);
        
        
        
        
        // The left title button opens device setup, and the right one is hidden on this screen.
        btnTitleLeft=(Button)findViewById(R.id.btnleft);
        btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setText("");
		btnTitleLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings));
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSetup(null);
			}
		});
	    btnTitleRight=(Button)findViewById(R.id.btnright);
	    btnTitleRight.setVisibility(View.INVISIBLE);
        
        // "Setup" holds only the remembered username here, while "DeviceRelated" holds the device
        // choice and addresses that other screens also read.
        pref = getSharedPreferences("Setup", MODE_PRIVATE);
        sharedDevicePreference = getSharedPreferences("DeviceRelated", MODE_PRIVATE);
        // An empty default means no user was remembered, which leads to the blank-field branch
        // below.
        String username = pref.getString("Username","");
        address =  pref.getString("Address", null);
        waitToGetResponseFromServer = new Handler(); 
        if (!username.equals(null)) {
			etusername.setHint("Username");
			etpassword.setHint("Password");
			// A saved name is filled in, the remember box is ticked and focus moves to the
			// password, so the user only has to type the password.
			if (!username.equals("")) {
				etusername.setText(username);
				rememberMe.setChecked(true);

				etpassword.requestFocus();

			} else {
				etusername.setText("");
				rememberMe.setChecked(false);
				
			}
		}
        
    }
    
    /**
     * The view argument is ignored, which lets onCreate call this with null from the title button.
     */
    public void onSetup(View v){ 	
    	Intent intent = new Intent(this, SupportedDeviceListActivity.class);
    	startActivity(intent);
    }
    public void onTest(View v){
    	Intent testIntent = new Intent(getApplicationContext(),DisplayNVR.class);
		startActivity(testIntent);
    }
    
    public void onLogin(View v)throws UnsupportedEncodingException
    {   
    	
	    	String username = etusername.getText().toString();
	    	String password = etpassword.getText().toString();
	    	
	    	 // When the box is ticked the username is saved; when unticked, an empty string is
	    	 // written over it, so the next launch shows a blank field.
	    	 if (rememberMe.isChecked()) {
				SharedPreferences pref = getSharedPreferences("Setup", MODE_PRIVATE);
				SharedPreferences.Editor editObj = pref.edit();
				
				if (!username.equals(null)) {
					editObj.putString("Username", username);
				}
				editObj.commit();
			}
	    	 else {
					// clear this username
					SharedPreferences pref = getSharedPreferences("Setup", MODE_PRIVATE);
					SharedPreferences.Editor editObj = pref.edit();
					editObj.putString("Username", "");
					editObj.commit();
				}
	    	
    		 String deviceURL = getDeviceURL();
    	
    		  if(deviceURL ==  "nodeviceselected" || deviceURL == null || (!deviceURL.contains("http://") && !deviceURL.contains("https://")) || deviceURL.contains(":///") || isSpacethere(deviceURL))
    		  { 
    			  DisplayAlertBox("ENTER VALID URL IN SETTING PAGE",false);
    		  }
    		  else
    		 	{
    			 ConnectServer( username, password,deviceURL );
    		    }
    }
    
    private boolean isSpacethere (String httpRequestUrl)
    {
    	if ((httpRequestUrl.trim()).contains(" "))
    	{
    		return true;
    	}
    	return false;
    }

    
    public String getDeviceURL()
    { 
    	SharedPreferences devicepreference= getSharedPreferences("DeviceRelated", MODE_PRIVATE);
    	
		
		// -1 means no device has been chosen yet, which falls through to the default case.
		int deviceSelected = devicepreference.getInt("deviceselected", -1);
		
		// Stores the base URL of the selected device type and returns the request URL
		String httpUrl;
		switch (deviceSelected)
		{
			// Each case trims the stored address and writes it to "httpURL" for other screens
			// before returning it. A missing ("NA") or blank address gives "nodeviceselected".
			case DeviceIDMapper.RAPIDEYE_SERVER_ID:
						String tempUrl = devicepreference.getString("rapideyeserveraddress", "NA").trim();
						if (tempUrl != "NA" && tempUrl.length() != 0 )
							{
								SharedPreferences.Editor edit=devicepreference.edit();
								edit.putString("httpURL", tempUrl);
								edit.commit();
								httpUrl = tempUrl.trim();
							}
							else
								{
									httpUrl = "nodeviceselected";
								}
							break;
							
			case DeviceIDMapper.MAXPROCLOUD_ID:		tempUrl = devicepreference.getString("maxprocloudserveraddress", "NA").trim();
						if (tempUrl != "NA" && tempUrl.trim().length() != 0  )
						{
							SharedPreferences.Editor edit=devicepreference.edit();
							edit.putString("httpURL", tempUrl);
							edit.commit();
							httpUrl = tempUrl.trim();
						}
						else
						{
							httpUrl = "nodeviceselected";
						}
						break;
						
			case DeviceIDMapper.MAXPRONVR_ID:
						tempUrl = devicepreference.getString("ip", "NA").trim();
						if(tempUrl != "NA" && tempUrl.length() != 0 )
						{
							SharedPreferences.Editor edit=devicepreference.edit();
							edit.putString("httpURL", "http://"+tempUrl);
							edit.commit();
							
							String streamServerPath = "/Honeywell.Maxpronvr.streamserver";

							httpUrl = "http://"+tempUrl.trim()+streamServerPath;
						}
						else
						{
							httpUrl = "nodeviceselected";
						}
						break;
						
			default:
			{
				httpUrl = "nodeviceselected";
			}
		 }
		return httpUrl;
    }
    
    
    
    
    /**
     * Saves the session ID first so the next screen can read it. The NVR type goes straight to
     * DisplayNVR, and every other type gets the site list.
     */
    public void createSiteListUI(ArrayList<String> sitelist){

		SharedPreferences preference= getSharedPreferences("DeviceRelated", MODE_PRIVATE);
		SharedPreferences.Editor edit=preference.edit();
		edit.putString("SessionID", currentSession.getSessionID());
		edit.commit();
		int deviceSelected = preference.getInt("deviceselected", -1);

		if (deviceSelected == DeviceIDMapper.MAXPRONVR_ID)
		{
			Intent nvrIntent = new Intent(getApplicationContext(),DisplayNVR.class);
			nvrIntent.putExtra("Site", "MAXPRONVR");
			nvrIntent.putExtra("whichdevicecalled",deviceSelected);
			startActivity(nvrIntent);
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(),SiteList.class);
			intent.putStringArrayListExtra("sitelist", sitelist);
			// Also serialises the site list into the "DeviceRelated" preferences, besides passing
			// it in the intent.
			DeviceIDMapper.convertArrayListToSerialisedObjectsToSharedPreference(sitelist, "DeviceRelated", this);
			intent.putExtra("SessionID",currentSession.getSessionID());
			intent.putExtra("whichdevicecalled",deviceSelected);
			
			startActivity(intent);
		}
	}
    
    /**
     * Must run before the login task starts, because doInBackground calls currentSession. Since
     * getInstance is a singleton, this state is shared with other screens.
     */
    private void CreateSessionObject()
	{
		currentSession = SessionHandler.getInstance();
		currentSession.setCurrentActivity(this);
		
	}
	
	/**
	 * Rebuilds the device address from DeviceIDMapper.getURL for the selected type, then starts
	 * renewal requests. For any unmatched type, strDeviceAddress keeps its previous value.
	 */
	public void StartSession(String sessionID)
	{
		currentSession.setSessionID(sessionID);
		
		SharedPreferences pref = getSharedPreferences("DeviceRelated", MODE_PRIVATE);
		nDeviceType = pref.getInt("deviceselected", -1);
		if (nDeviceType == DeviceIDMapper.MAXPRONVR_ID)
		{
			strDeviceAddress = DeviceIDMapper.getURL(DeviceIDMapper.MAXPRONVR_ID, this).trim() + "/Honeywell.Maxpronvr.StreamServer";
		}
		else
		if (nDeviceType == DeviceIDMapper.RAPIDEYE_SERVER_ID)
		{
			strDeviceAddress = DeviceIDMapper.getURL(DeviceIDMapper.RAPIDEYE_SERVER_ID, this).trim();
		}
		else
		if (nDeviceType == DeviceIDMapper.MAXPROCLOUD_ID)
		{
			strDeviceAddress = DeviceIDMapper.getURL(DeviceIDMapper.MAXPROCLOUD_ID, this).trim();
		}
			
		currentSession.setDeviceURL(strDeviceAddress);
		currentSession.StartRenewRequest();
	}
	
	public void ConnectServer(String strUserName, String strPassword, String strDeviceURL)
	{
		CreateSessionObject();
		
		if( strDeviceURL ==  "nodeviceselected")
		{ 
			DisplayAlertBox("No Device is Selected",false);
		}
	
		// doInBackground returns true or null, but onPostExecute decides by the xmlHandler field,
		// not by that result.
		task = new AsyncTask()
		{
			XMLContentHandler xmlHandler = null;
			
			@Override
			protected Object doInBackground(Object... arg0) 
			{
				xmlHandler = currentSession.SendLoginRequest(strUserName, strPassword, strDeviceURL);
				if(xmlHandler != null)
				{
					return true;
				}
				else {
					return null;
				}
			}
			
			@Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(MAXPROMobileActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
                		new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) interrupts the network call. A cancelled task runs
						// onCancelled instead of onPostExecute.
						task.cancel(true);
						dialog.dismiss();
					} });
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel(true);
					} });
                progressDialog.show();
            }
			
			@Override
	        protected void onPostExecute(Object result) 
			{
				progressDialog.dismiss();
				// Checks run in order: an explicit "FALSE" authentication fails first, then a
				// missing site list or session ID counts as a connection failure, and only after
				// that is the response accepted.
				if(xmlHandler != null)
				{
					if(xmlHandler.mAuthentication != null && xmlHandler.mAuthentication.equals("FALSE"))
					{
						etpassword.setText("");
						DisplayAlertBox("Authentication Failed.",false);
						return;
					}
					else if(xmlHandler.siteList == null || xmlHandler.mSessionID == null)
					{
						etpassword.setText("");
						DisplayAlertBox("Connection Failed.", false);
						return;
					}

					etpassword.setText("");
					siteList = xmlHandler.siteList;
					if(xmlHandler.mPlaybackSupport != null &&  !xmlHandler.mPlaybackSupport.equals(""))
					{
						playbacksupport = xmlHandler.mPlaybackSupport;
					}
					SharedPreferences.Editor editObj = sharedDevicePreference.edit();
					editObj.putString("playbacksuppot", playbacksupport);
					editObj.commit();
					// An empty site list shows an alert and starts no session.
					if (siteList.size() > 0) 
					{
						// Stops a login that was cancelled from starting a session.
						if (isCancelled())
							return;
						
			                StartSession(xmlHandler.mSessionID);
			                // Registers this activity with the shared session again after
			                // StartSession.
			                currentSession.setCurrentActivity(MAXPROMobileActivity.this);
			                
							createSiteListUI(siteList);
							
					} 
					else 
					{
						DisplayAlertBox("No sites associated with this user",false);
					}
				}
				else
				{
					DisplayAlertBox("Connection Failed. Please check whether device is connected to Proper Network.", false);
				}
	       }
			
			@Override
	        protected void onCancelled() 
			{
                super.onCancelled();
                
	       }
	   };
	   // The argument is not read by doInBackground.
	   task.execute("");
	 }
    
        
    /**
     * Shows a modal dialog with an OK button. The flag decides whether the back key can dismiss
     * it, and every call in this class passes false.
     */
    public void DisplayAlertBox(String strMessage, boolean bCancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strMessage)
       		   .setCancelable(bCancelable)
       		   .setPositiveButton("OK", new DialogInterface.OnClickListener() 
       		   {
       			   public void onClick(DialogInterface dialog, int id) 
       			   {
       				dialog.cancel();
       			   }
       		   });
		AlertDialog alert = builder.create();

		alert.show();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean ret = false; 
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		ret = true; 
    	}
    	else{
    		ret = super.onKeyDown(keyCode, event);
    	}
    	
    	return ret; 

    }


	}
