/*
 * Shows a list of three server entries, lets the user edit their addresses, and keeps the
 * addresses in the "DeviceRelated" preferences. onCreate sets up the custom title bar, builds the
 * list through getDeviceList and hands it to DeviceListAdapter. Tapping either of the first two
 * rows opens giveSiteDialog, whose Save handler writes the address, rebuilds the list and
 * refreshes the adapter. Tapping the third row starts Configuration instead. getDeviceList must
 * run before giveSiteDialog, because it assigns the preferences field that the dialog reads.
 */
package org.Ralberia.MAXPROMobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;
import com.Honeywell.MAXPROMobile.Models.DeviceInfo;
import com.Honeywell.MAXPROMobile.adapters.DeviceListAdapter;

import java.util.ArrayList;

public class SupportedDeviceListActivity extends ListActivity {
ListView devicelistview;
CheckBox deviceSelected;
public ArrayList<DeviceInfo> devicelist;
SharedPreferences preferences;
/**
 * These ids double as list positions: getDeviceList adds the entries in the order 0, 1, 2, and
 * onListItemClick switches on the row position using these same values.
 */
private static final int RAPIDEYE_SERVER =0;
private static final int MAXPROCLOUD=1;
private static final int MAXPRONVR=2;
public DeviceListAdapter adapter ; 
Button titlebackButton;
Button btnTitleRight;
private static final int SITE_DIALOG_ID = 1;
/**
 * Id of the row whose dialog was built last; the Save handler reads it at click time to choose the
 * preference key.
 */
int deviceid ;
String nvrIpAddress ,nvrServerName;
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The custom title has to be requested before setContentView, and setFeatureInt called after
    // it, for the windowtitle layout to fill the title area.
    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);       
    setContentView(R.layout.devicelistview);
    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);

    devicelistview  = (ListView)findViewById(android.R.id.list);
    
    titlebackButton = (Button)findViewById(R.id.btnleft);
    titlebackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.back32));
    // With the text cleared, the back button shows only its drawable.
    titlebackButton.setText(""); 
    titlebackButton.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		finish();
    	}
    });
    btnTitleRight = (Button)findViewById(R.id.btnright);
    // INVISIBLE rather than GONE keeps the button's space in the title layout.
    btnTitleRight.setVisibility(View.INVISIBLE);
       
    // Fills devicelist before the adapter is built from it.
    getDeviceList();
   adapter = new DeviceListAdapter(this, R.layout.devicelistrowcustomview, devicelist,devicelistview,this);
    setListAdapter(adapter);
    

}

/**
 * Returns true only when deviceID equals the id stored under "deviceselected". With nothing
 * stored, the default -1 matches none of the ids 0 to 2.
 */
public boolean checkDeviceSelected(int deviceID)
{
	boolean devicecheckedstatus = false;

	preferences = getSharedPreferences("DeviceRelated", MODE_PRIVATE);
	int deviceSelected = preferences.getInt("deviceselected", -1);
	if(deviceID == deviceSelected)
		devicecheckedstatus = true ;

	return devicecheckedstatus;
}

public void getDeviceList(){
	/*check if nvr spec / config passed as intent exists*/
	Bundle extras = getIntent().getExtras();
	
	preferences = getSharedPreferences("DeviceRelated", MODE_PRIVATE);
	
	// The defaults are prompt texts that the row shows until a value is saved.
	nvrServerName = preferences.getString("SiteName", "Enter Site Name");
	nvrIpAddress = preferences.getString("ip", "Enter NVR Server IP and Port");
	DeviceInfo maxpronvr = new DeviceInfo(MAXPRONVR,DeviceIDMapper.getDevice(MAXPRONVR),nvrServerName,nvrIpAddress,checkDeviceSelected(MAXPRONVR));
	// Values passed with the launching intent take precedence over the saved ones for the NVR
	// entry, while its selected flag still comes from preferences.
	if(extras != null)
	{
		
		nvrServerName = extras.getString("SiteName");
		nvrIpAddress = extras.getString("ip");
	
		maxpronvr.setDeviceName(DeviceIDMapper.getDevice(MAXPRONVR));
		maxpronvr.setIpAddress(nvrIpAddress);
		maxpronvr.setServerName(nvrServerName);
		
	}
	// A new list on every call, so rebuilding after a save replaces the entries rather than
	// appending to them.
	devicelist = new ArrayList<DeviceInfo>() ;
	// The first two entries have an empty server name; only their address comes from preferences.
	DeviceInfo rapideyeserver = new DeviceInfo(RAPIDEYE_SERVER,DeviceIDMapper.getDevice(RAPIDEYE_SERVER),"",preferences.getString("rapideyeserveraddress", "Enter RapidEye Server URL"),checkDeviceSelected(RAPIDEYE_SERVER));
	DeviceInfo maxprocloud = new DeviceInfo(MAXPROCLOUD,DeviceIDMapper.getDevice(MAXPROCLOUD),"",preferences.getString("maxprocloudserveraddress", "Enter Maxpro Cloud  URL"),checkDeviceSelected(MAXPROCLOUD));
	devicelist.add(rapideyeserver);
	devicelist.add(maxprocloud);
	devicelist.add(maxpronvr);
	
}
public Dialog giveSiteDialog(int ID,String sitename) {
	deviceid = ID ;

	// For example, a mapper name of "X" gives the heading "Enter X Server Address".
	String heading = "Enter " + sitename + " Server Address"; 
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setCancelable(true);

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

	final View layout = inflater.inflate(R.layout.sitesdialog,
			(ViewGroup) findViewById(R.id.rootSiteDialog));


	final EditText serveraddress = (EditText) layout.findViewById(R.id.EditText_Pwd1);
	final EditText siteIPField = (EditText) layout.findViewById(R.id.EditText_Pwd2);
	final TextView serverName = (TextView) layout.findViewById(R.id.textView1);
	final TextView siteNametext = (TextView) layout.findViewById(R.id.textView2);
	// The layout holds two label and field pairs; only the first pair is used here, so the second
	// label and field are hidden.
	siteNametext.setVisibility(View.INVISIBLE);
	serverName.setText(heading);
	// Prefills the field with the saved address. The empty default leaves the field blank rather
	// than showing the prompt text the list uses.
	if(ID == RAPIDEYE_SERVER)
	{
		serveraddress.setText(preferences.getString("rapideyeserveraddress", ""));
	}
	
	if(ID == MAXPROCLOUD)
	{
	
		serveraddress.setText(preferences.getString("maxprocloudserveraddress", ""));
	}
		
	siteIPField.setVisibility(View.INVISIBLE);
	
	builder.setView(layout);
	builder.setTitle(sitename);
	builder.setInverseBackgroundForced(true);

	builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = preferences.edit();

			if (deviceid == RAPIDEYE_SERVER) {
				// An empty field stores "". Because the key then exists, getDeviceList reads ""
				// instead of its prompt default.
				if (serveraddress.getEditableText().toString() != null && serveraddress.getEditableText().toString().length() != 0)
				{
					editor.putString("rapideyeserveraddress",serveraddress.getEditableText().toString());
				}else
				{
					editor.putString("rapideyeserveraddress","");
				}
				// commit writes synchronously, so getDeviceList below already sees the new value.
				editor.commit();
			}
			
			if (deviceid == MAXPROCLOUD) {
				if (serveraddress.getEditableText().toString() != null && serveraddress.getEditableText().toString().length() != 0)
				{
					editor.putString("maxprocloudserveraddress", serveraddress.getEditableText().toString()); 
				}else{
					editor.putString("maxprocloudserveraddress", "");
				}
				editor.commit();
			}
			

			// Rebuilds all three entries from preferences and intent extras, swaps the adapter's
			// list for the new one, and redraws.
			getDeviceList();
			adapter.devicelist = devicelist;
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}
	});

	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});

	return builder.create();

}

@Override
protected void onListItemClick(ListView l, View v, int position, long id)
{
	
	super.onListItemClick(l, v, position, id);
	
	// Positions match the ids only because getDeviceList adds the entries in id order.
	switch(position)
	{
	
		case RAPIDEYE_SERVER:
				giveSiteDialog(position,DeviceIDMapper.getDevice(RAPIDEYE_SERVER)).show();
				break;
		case MAXPROCLOUD:
				giveSiteDialog(position,DeviceIDMapper.getDevice(MAXPROCLOUD)).show();
				break;
		case MAXPRONVR:
			
			Intent i = new Intent(getBaseContext(), Configuration.class);
			startActivity(i);
			break;
		default:
				break;
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret = true;

	// Back finishes the activity and returns true to mark the key as handled; every other key goes
	// to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		this.finish();
	} else {
		ret = super.onKeyDown(keyCode, event);
	}

	return ret;
}

}
