/*
 * A screen for picking a camera and a start and end time, which then asks the server saved in
 * preferences for recorded clips and lists them. Button taps go through one shared listener. The
 * date pickers report back through onSet, which uses the mode field to decide whether a pick is
 * the start or the end time. getClips builds the query URL and runs a background task; the task's
 * response and error fields are read on the UI thread to fill clipInformation and the list
 * adapter. Tapping a real clip row opens ClipPlayBack with that clip's data.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;
import com.Honeywell.MAXPROMobile.adapters.ClipAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.pig.impl.util.Constants;

public class SearchClips extends Activity implements DateTimePicker.ICustomDateTimeListener {
	
	
	ListView lvClips;
	TextView searchCountText;
	TextView siteNameTextView;
	Button cameraListBtn;
	Button startDateTime;
	Button endDateTime;
	Button searchClips;
	Button cancel;
	/**
	 * "NO" marks a time that has not been chosen yet; the Search button and getClips test for it
	 * with equals.
	 */
	String startDatetimeGMT ="NO";
	String endDateTimeGMT = "NO";
	ProgressBar clipProgressBar;
	Calendar calStartDateTime;
	Calendar calEndDateTime;
	private DateTimePicker startDateTimePicker;
	private DateTimePicker endDateTimePicker;
	private AvailCameraList availCameraListView;
	private TextView titleName;
	private Button btnTitleRight;
	private Button titlebackButton;
	int mode; //1 for startDateTime 2 for endDatetime
	SharedPreferences preference;
	ArrayList<String> res;
	SessionHandler currentSession;
	String siteName;
	String httpurlClips;
	String urlFromSettingPage;
	String errorMessage;
	String[] items;
	ArrayList<String> cameraList;
	String response;
	String cameraName;
	boolean isThereAnError;
	/**
	 * Holds whatever getClips returned, so the Cancel button can stop it; null before any search
	 * or when getClips refused to start one.
	 */
	private AsyncTask currentSearchTask = null;
	AsyncTask<String, ?, ?> taskforClips;
	/**
	 * Rows behind the list: null before a search and replaced by every finished search; the item
	 * click handler indexes it by list position.
	 */
	List<ClipInformation> clipInformation = null;
	private ClipPlayBack clipPlayBackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.searchclips);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);
		this.titleName = (TextView) findViewById(R.id.textView1);
		this.titleName.setText ("Search Clips");
		btnTitleRight = (Button) findViewById(R.id.btnright);
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setText("");
		btnTitleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.logout));
		btnTitleRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				currentSession.LogoutSession(SearchClips.this);
				
			}
		});
		titlebackButton = (Button) findViewById(R.id.btnleft);
		titlebackButton.setText("");
		titlebackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.back32));
		titlebackButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
		// The session singleton supplies logout and the session ID that getClips puts in the query
		// URL.
		currentSession = SessionHandler.getInstance();
		cameraName = getIntent().getStringExtra("cameraname");
		siteName = getIntent().getStringExtra("sitename");
		cameraList = getIntent().getStringArrayListExtra("cameranameList");
		cameraListBtn = (Button)findViewById(R.id.buttonCameraSelect);
		startDateTime = (Button)findViewById(R.id.buttonStart);
		endDateTime = (Button)findViewById(R.id.buttonEnd);
		searchClips = (Button)findViewById(R.id.buttonSearch);
		cancel = (Button)findViewById(R.id.buttoncancel);
		clipProgressBar = (ProgressBar)findViewById(R.id.pgpanel1);
		lvClips = (ListView)findViewById(android.R.id.list);
		searchCountText = (TextView)findViewById(R.id.searchCountText);
		siteNameTextView =(TextView)findViewById(R.id.siteNameText);
		

		cameraListBtn.setOnClickListener(localListener);
		startDateTime.setOnClickListener(localListener);
		endDateTime.setOnClickListener(localListener);
		searchClips.setOnClickListener(localListener);
		cancel.setOnClickListener(localListener);
		startDateTimePicker = new DateTimePicker(this, this);
		endDateTimePicker = new DateTimePicker(this, this);
		availCameraListView = new AvailCameraList(this, this);
		preference =getSharedPreferences("DeviceRelated", MODE_PRIVATE);
		siteNameTextView.setText(siteName);	
		endDateTimePicker.set24HourFormat(true);
		startDateTimePicker.set24HourFormat(true);
		currentSession.setCurrentActivity(this); //Associate the current activity with the Session Handler.
		if(cameraName != null && !cameraName.isEmpty())
			cameraListBtn.setText(cameraName);
		// With no saved address the empty default makes the query URL start with "/default.aspx".
		urlFromSettingPage = preference.getString("httpURL", "");
		lvClips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Position maps straight to clipInformation because onPostExecute builds the
				// adapter from that same list.
				ClipInformation selectedClip = clipInformation.get(position);
				// Error and no-clip outcomes are shown as one placeholder row whose STARTTIMEDATE
				// holds the marker text; such rows open nothing.
				if(selectedClip.STARTTIMEDATE != "ERROR" && selectedClip.STARTTIMEDATE != "NOCLIPS")
				{
					Intent clipIntent = new Intent(SearchClips.this, ClipPlayBack.class);
					clipIntent.putExtra(Constants.EXTRA_INTENT_CLIP_INFO, selectedClip);
					clipIntent.putExtra(Constants.EXTRA_POSITION, position);
					startActivity(clipIntent);
					
					
				}
					
			}
			
		});	

			}
	
	@Override
	protected void onDestroy() {		
		
		super.onDestroy();
	}	
	/**
	 * Stores the camera used by the next query and shows it on the camera button.
	 */
	public void SetCameraNameForPlayback(String cameraName)
	{
		this.cameraName = cameraName;
		  cameraListBtn.setText(cameraName);
	}
   /**
    * One listener serves all five buttons and dispatches on the view id.
    */
   View.OnClickListener localListener = new View.OnClickListener() {
		
		public void onClick(View v) {

			switch(v.getId())
			{
				case R.id.buttonCameraSelect:
					if(cameraList != null)
					{
						if(!cameraList.isEmpty())
						{
							availCameraListView.showDialog(cameraList);
						}
						else
						{
							Toast.makeText(getApplicationContext(),"CameraList is Empty", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Log.e("Error in SearchClips","cameraList is null");
					}
					break;
				case R.id.buttonStart:
					 // mode tells onSet which field the picked value belongs to, since both
					 // pickers report to this same activity.
					 mode = 1;
					 startDateTimePicker.showDialog("Select Search Start Time");
					break;
				case R.id.buttonEnd:
					 endDateTimePicker.showDialog("Select Search End Time");
					 mode = 2;
					break;
				case R.id.buttonSearch:
					if(cameraList != null)
					{
						if(!cameraList.isEmpty())
						{
							lvClips.setAdapter(null);
							lvClips.invalidateViews(); //Refresh the screen
							// With no camera chosen, the first entry of cameraList becomes the
							// search camera.
							if(cameraName == null || cameraName.isEmpty())
							{
								SetCameraNameForPlayback(cameraList.get(0));
							}
							// The picker opens, but getClips still runs below; with the start
							// still "NO" it only shows a toast, so the user presses Search again
							// after picking.
							if(startDatetimeGMT.equals("NO"))
							{
								 mode = 1;
								 startDateTimePicker.showDialog("Select Search Start Time");
							}				
							// A missing end time defaults to now; for example, with start 13:00
							// and Search pressed at 14:05, the query covers 13:00 to 14:05.
							if(endDateTimeGMT.equals("NO"))
							{
								calEndDateTime = Calendar.getInstance();
								 
								    Date deviceDateTime = calEndDateTime.getTime();
								    endDateTime.setText(DeviceIDMapper.convertDateToString(deviceDateTime));
								    endDateTimeGMT = DeviceIDMapper.convertToUTCDateTime(deviceDateTime);
								
							}
							// search
							 currentSearchTask = getClips();
							
						}
						else
						{
							Toast.makeText(getApplicationContext(),"CameraList is Empty", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.buttoncancel:
					// Cancel acts only once a search has been started, and stops the task with
					// interruption allowed.
					if(currentSearchTask !=null)
					{
						currentSearchTask.cancel(true);
						clipProgressBar.setVisibility(View.INVISIBLE);
						searchCountText.setText(" search aborted.");
						// The abort text stays only when the list has no adapter, as after a fresh
						// search, which clears it. Otherwise it is replaced by the SearchCount
						// string or by the count of rows still shown.
						if(lvClips != null && lvClips.getAdapter() != null )
						{
							if(isThereAnError)
							{
								searchCountText.setText(R.string.SearchCount);
							}
							else if( lvClips.getAdapter().getCount() != 0)
							{
								searchCountText.setText(" "+ lvClips.getAdapter().getCount()+" Result(s) found ");
							}
						}
						
						
					}					
					break;
			}
		}
	};
	
	@Override
	public void onSet(Calendar calendarSelected, Date date, int year, String monthFullName,
			String monthShortName, int monthNumber, int date1, String weekDayFullName, String weekDayShortName,
			int hour24, int hour12, int min, int sec, String AM_PM) {
		// A pick later than the current moment is rejected before mode is even looked at.
		Calendar curr_calendar = Calendar.getInstance();
	       if(calendarSelected.after(curr_calendar))
	        {
	        	Toast.makeText(getApplicationContext(), "Search date cannot be greater than current date.",
	        	        Toast.LENGTH_SHORT).show();
	        }
	        else
	        {
	          if(mode == 1)
		        {
		           	// after() is strict, so a start equal to the end is accepted; an unset end
		           	// accepts any start.
		           	if(calEndDateTime == null || !calendarSelected.after(calEndDateTime))
		           	{
		           		calStartDateTime = calendarSelected;	        
		           		startDateTime.setText(DeviceIDMapper.convertDateToString(date));
		            	startDatetimeGMT = DeviceIDMapper.convertToUTCDateTime(date);
//		           		Getting the start Datetime in UTC
		           		
		           	}
		           	else
		           	{
		           		Toast.makeText(getApplicationContext(), "Start date should not be higher than end date.",
					        	        Toast.LENGTH_SHORT).show();
		           	}			            		
		        }
		        else if(mode == 2)
		        {
		        	// Mirrors the start check: an end equal to the start is accepted, and an unset
		        	// start accepts any end.
		        	if(calStartDateTime == null || !calendarSelected.before(calStartDateTime))
		        	{
		        		calEndDateTime = calendarSelected;
		        		endDateTime.setText(DeviceIDMapper.convertDateToString(date));
		        		endDateTimeGMT = DeviceIDMapper.convertToUTCDateTime(date);
		        	}
		        	else
		        	{
		        		Toast.makeText(getApplicationContext(), "End date should not be lesser than start date.",
				        	        Toast.LENGTH_SHORT).show();
		        	}
		        	
		        	
		        }
	        
	        }
	        
	}
	@Override
	public void onCancel() {
		
	}
	
	/**
	 * Returns the started task, or null when a camera, start or end is missing; the caller stores
	 * null too, which leaves Cancel with nothing to stop.
	 */
	private AsyncTask getClips()
	{
		Log.v("GetClips", "Getting Clip");
		AsyncTask task=null;
		if(!startDatetimeGMT.equals("NO")&& !endDateTimeGMT.equals("NO") && cameraName !=null && !cameraName.isEmpty())
		{
			isThereAnError = false;
			// Site and camera names pass through Uri.encode, so a site "North Lot" becomes
			// North%20Lot; the two time strings are appended as they are.
			httpurlClips = urlFromSettingPage +"/default.aspx?Mode=Clips&SiteName="+Uri.encode(siteName)+"&SessionID="+currentSession.getSessionID()+"&CameraName="
		+Uri.encode(cameraName) +"&StartTime=" + startDatetimeGMT +"&EndTime="+endDateTimeGMT;
		
		clipInformation = null;
		// A search still running would share the fields below with the new one.
		if(taskforClips != null)
			taskforClips.cancel(true);
			 taskforClips = new AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				
				String msg = "";
				
				HttpClient httpClient = new DefaultHttpClient();
				
				HttpPost httpPost = new HttpPost(httpurlClips);
			
				HttpResponse httpResponse;
				
				try {
					httpResponse = httpClient.execute(httpPost);
					if(httpResponse != null)
					{
					HttpEntity entity = httpResponse.getEntity();
					
				    response = EntityUtils.toString(entity);
				    httpClient.getConnectionManager().shutdown();
				    isThereAnError = false;
					if(response.contains("NOCLIPS"))
					{
						isThereAnError = true;
						errorMessage ="NOCLIPS";
					}
					if(response.contains("ERROR"))
					{
						errorMessage="ERROR";
						isThereAnError = true;
					}
					if(response.contains("CLIPID"))
					{
						msg="OK";					
						
					}
					}
					else
					{
						// A null response leaves response unchanged, so only the error flag and
						// message describe this outcome.
						isThereAnError = true;
						errorMessage ="ERROR, SERVER NOT RESPONDING";
					}
				} catch (IOException e) {
					e.printStackTrace();
					isThereAnError = true;
					errorMessage ="ERROR";					
				}
			return msg;
			}
			

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
						
				
				 // onPreExecute runs on the UI thread before the request starts, so the spinner
				 // and status text show at once.
				 clipProgressBar.setVisibility(View.VISIBLE);  
				 searchCountText.setText(" searching clips...");
			}
			
			

			@Override
			protected void onPostExecute(Object result) {

					// Runs on the UI thread after doInBackground, reading the response,
					// isThereAnError and errorMessage it wrote.
					if(isThereAnError )
					{
						showErrorRow(errorMessage);
	
						
					}
					else
					{
						try
						{

							// The body must be a JSON array of clip objects; Gson fills each
							// ClipInformation by field name. A non-array or malformed body throws
							// into the catch below.
							JsonElement json = new JsonParser().parse(response);
							JsonArray array = json.getAsJsonArray(); 
							
							Iterator<JsonElement> iterator = array.iterator();
							clipInformation = new ArrayList<ClipInformation>();
							   while (iterator.hasNext() ) {

							        JsonElement jsonClip = iterator.next();
							        Gson gson = new Gson();
							 ClipInformation clipInfo = gson.fromJson(jsonClip, ClipInformation.class);
							 
							 // Both time strings pass through
							 // DeviceIDMapper.convertToDeviceDateTime before display, replacing
							 // the server values in place.
							 clipInfo.STARTTIMEDATE  = DeviceIDMapper.convertToDeviceDateTime(clipInfo.STARTTIMEDATE);
							 clipInfo.ENDTIMEDATE = DeviceIDMapper.convertToDeviceDateTime(clipInfo.ENDTIMEDATE);
							 
							 clipInformation.add(clipInfo);

							       }
							   searchCountText.setText(" "+ clipInformation.size()+" Result(s) found ");
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							// A reply that is not a clip array is shown as an error row, as above.
							isThereAnError = true;
							showErrorRow("ERROR");
						}
						
						}
					// Every branch above leaves clipInformation set, to parsed clips or to one
					// error row, so a finished search always gives the list an adapter.
					ClipAdapter adapter = new ClipAdapter(getApplicationContext(),clipInformation);
					 lvClips.setAdapter(adapter);
					 clipProgressBar.setVisibility(View.INVISIBLE);  
			}

			// Builds the single placeholder row whose STARTTIMEDATE carries the marker that the
			// item click handler checks before playback.
			private void showErrorRow(String error) {
				clipInformation = new ArrayList<ClipInformation>();
				ClipInformation clipInfo = new ClipInformation();
				clipInfo.STARTTIMEDATE = error;
				clipInformation.add(clipInfo);
				searchCountText.setText(R.string.SearchCount);
			}
			

			@Override
			protected void onCancelled() {
				super.onCancelled();
				
			}
			
			
			
		};
		// The string argument is a placeholder; doInBackground reads the URL from httpurlClips,
		// not from its parameters.
		taskforClips.execute("");
		  task = taskforClips;
		}
		else
		{
			// A missing camera is reported first, then the start time, then the end time; with a
			// camera set, one of the times must still be "NO" to reach here, so the message is
			// never empty.
			String toastMessage = "";
			if(cameraName != null && !cameraName.isEmpty())
			{
				if(startDatetimeGMT.equals("NO"))
				{
					toastMessage = "Please select Start Date";
				}
				else if(endDateTimeGMT.equals("NO"))
				{
					toastMessage= "Please select End Date";
					
				}
			}
			else
			{
				toastMessage = "Please select a camera";
				
			}
			Toast.makeText(getApplication(), toastMessage, Toast.LENGTH_SHORT).show();
		}
		return task;
	}


}
