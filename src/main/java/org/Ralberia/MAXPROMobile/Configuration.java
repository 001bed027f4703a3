/*
 * Lists NVR sites kept in a database table and lets the user add a site through a dialog, delete
 * one from a long-press menu, or tap one to select it. onCreate opens the NVRSitesDBAdapter, and
 * fillData binds a cursor of all sites to NVRSiteCursorAdapter; each change re-runs fillData to
 * refresh the list. Selection is stored as the strings "TRUE"/"FALSE" in the isselected column.
 * Tapping a row clears the old flag, sets the new one, and copies the name and IP into the "Setup"
 * and "DeviceRelated" preferences. It then opens SupportedDeviceListActivity and finishes this
 * screen.
 */
package org.Ralberia.MAXPROMobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;

public class Configuration extends ListActivity {

	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_EDIT = 1;
	/**
	 * INSERT_ID is used in the options menu, DELETE_ID and CANCEL_ID in the row context menu, and
	 * SITE_DIALOG_ID keys the add-site dialog built in onCreateDialog.
	 */
	private static final int INSERT_ID = 1;
	private static final int DELETE_ID = 2;
	private static final int CANCEL_ID = 3;
	private static final int SITE_DIALOG_ID = 4;
	private static final int SITE_EDIT_DIALOG_ID = 5;
	Button btnTitleLeft;
	Button btnTitleRight;
    private NVRSitesDBAdapter mDbHelper;
    /**
     * Set to the tapped row's id in onListItemClick; populateFields does nothing while it is still
     * null.
     */
    private Long mRowId;
    /**
     * Filled by populateFields from the sitename, siteip and isselected columns of the row mRowId.
     */
    private String m_siteName = null;
	private String m_siteIP = null;
	private String m_isSelected = null;
	private SharedPreferences pref = null; 
	
	RadioGroup radioGroup; 
	ListView mLv;
	
	/**
	 * Raw text of the dialog fields, captured on each Save click before trimming.
	 */
	String nvrName = null;
	String nvrIPAddress = null;
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The custom title feature has to be requested before setContentView, or the window
	        // refuses it.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.configuration);
	        // Installs the custom title bar that holds textView1 and the btnleft/btnright buttons
	        // looked up below.
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);
	        TextView title=(TextView) findViewById(R.id.textView1);
			title.setText(DeviceIDMapper.getDevice(DeviceIDMapper.MAXPRONVR_ID));
	        mDbHelper = new NVRSitesDBAdapter(this);
	        // The database has to be open before fillData queries it.
	        mDbHelper.open();
	        fillData();
	        // Long-pressing a row opens the delete menu built in onCreateContextMenu.
	        registerForContextMenu(getListView());
	        ListView lv = getListView();
	        // A transparent cache color hint keeps the list background from turning black while
	        // scrolling.
	        lv.setCacheColorHint(Color.TRANSPARENT);
	        
	        btnTitleLeft = (Button)findViewById(R.id.btnleft);
			btnTitleLeft.setVisibility(View.VISIBLE);
			// Text is cleared so the button shows only its drawable icon.
			btnTitleLeft.setText("");
			btnTitleLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.back32));
			btnTitleLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBack(null);
				}
			});
			
			btnTitleRight = (Button)findViewById(R.id.btnright);
			btnTitleRight.setVisibility(View.VISIBLE);
			btnTitleRight.setText("");
			btnTitleRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.add32));
			btnTitleRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The right title button opens the same add-site dialog as the options menu
					// entry.
					onSave(null);
				}
			});
	 }
	 
	    public void onSave(View v)
		{
	    	showDialog(SITE_DIALOG_ID);
		}
	    
	    public void onBack(View v)
		{
	    	finish();
		}
	    
	    @Override	    
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
	        switch(id) {
		        case SITE_DIALOG_ID: 
		        	
		        	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        	  
		            View layout = inflater.inflate(R.layout.sitesdialog, (ViewGroup) findViewById(R.id.rootSiteDialog));
		            final EditText siteNameField = (EditText) layout.findViewById(R.id.EditText_Pwd1);
		            final EditText siteIPField = (EditText) layout.findViewById(R.id.EditText_Pwd2);

		            AlertDialog.Builder cfg = new AlertDialog.Builder(this); 
		            cfg.setTitle("NVR"); 
		            cfg.setView(layout);
		            
		                    cfg.setNegativeButton(android.R.string.cancel,
		                           new DialogInterface.OnClickListener() {
		                               public void onClick(DialogInterface dialog, int whichButton) {
		                            	   removeDialog(SITE_DIALOG_ID);
		                               }
		                           }
		                       );
		                   
		            cfg.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		                
		                public void onClick(DialogInterface dialog, int which) {
		                	
		                    nvrName = siteNameField.getText().toString();
		                    nvrIPAddress = siteIPField.getText().toString();
		                    // Both fields must be non-blank after trimming, so an entry of only
		                    // spaces counts as empty.
		                    if(nvrName.trim().equals("") || nvrIPAddress.trim().equals("") )
		                    {
		                    	// This branch does not call removeDialog, so reopening the dialog
		                    	// later reuses the cached one with the typed text still in it.
		                    	AlertDialog.Builder builder = new AlertDialog.Builder(Configuration.this);
		                    	builder.setMessage("Site Name & IP Address are  Mandatory")
		                    	       .setCancelable(false)
		                    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    	           public void onClick(DialogInterface dialog, int id) {
		                    	                return;
		                    	                
		                    	           }
		                    	       });
		                    	AlertDialog alert = builder.create();
		                    	alert.show();
		                    }
		                    else if(!IsSiteExist(nvrName.trim(),nvrIPAddress.trim())){
		                	mDbHelper.createSite(nvrName.trim(), nvrIPAddress.trim(), "FALSE");
		                	// Re-queries so the new row appears in the list.
		                	fillData();
		                	removeDialog(SITE_DIALOG_ID);
		                    }
		                    else
		                    {
		                    	// As in the empty-field branch, the cached dialog is kept and its
		                    	// fields keep their text.
		                    	AlertDialog.Builder builder = new AlertDialog.Builder(Configuration.this);
		                    	builder.setMessage("Site Name or IP Address Already Exist")
		                    	       .setCancelable(false)
		                    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    	           public void onClick(DialogInterface dialog, int id) {
		                    	                dialog.cancel();
		                    	           }
		                    	       });
		                    	
		                    	AlertDialog alert = builder.create();
		                    	alert.show();
		                    }
		                } 
		            }); 
		            dialog = cfg.create();
		            break;
	    		default:
	    			dialog = null;
	    			break;
	        }
	        return dialog;
	    }
	    
	    
				    /**
				     * Each call makes a new cursor and a new adapter. startManagingCursor ties the
				     * cursor to the activity's lifecycle.
				     */
				    private void fillData() {
						// Get all of the sites from the database and create the item list
				    	
						Cursor sitesCursor = mDbHelper.fetchAllSites();
						
						startManagingCursor(sitesCursor);
						
						NVRSiteCursorAdapter c = new NVRSiteCursorAdapter(this, sitesCursor);
						setListAdapter(c);
					}
				    
				    @Override
				    public boolean onCreateOptionsMenu(Menu menu) {
				        super.onCreateOptionsMenu(menu);
				        // Selecting this item goes through createSite, which shows the same
				        // add-site dialog.
				        menu.add(0, INSERT_ID, 0, R.string.menu_insert);
				        return true;
				    }

				    @Override
				    public boolean onMenuItemSelected(int featureId, MenuItem item) {
				        switch (item.getItemId()) {
				            case INSERT_ID:
				                createSite();
				                return true;
				                
				        }

				        return super.onMenuItemSelected(featureId, item);
				    }
				    
				    
				    @Override
				    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				        super.onCreateContextMenu(menu, v, menuInfo);
				        menu.setHeaderTitle("Delete Site");
				        menu.add(0, DELETE_ID, 0, R.string.menu_delete);
				        // Cancel sits in a separate group; choosing it returns true and only
				        // closes the menu.
				        menu.add(1, CANCEL_ID, 0, R.string.menu_cancel);
				        
				    }
				    
				    @Override
				    public boolean onContextItemSelected(MenuItem item) {
				        switch (item.getItemId()) {
				            case DELETE_ID:
				            	// info.id is the list row id, which a CursorAdapter takes from the
				            	// cursor's _id column.
				            	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				            	Cursor cur = mDbHelper.fetchSite(info.id);
				            	pref = getSharedPreferences("Setup", MODE_PRIVATE);
				            	
				            	// The "DeviceRelated" name and IP are reset to prompt text on
				            	// every delete, whichever site is removed.
				            	SharedPreferences devicePreference=getSharedPreferences("DeviceRelated", MODE_PRIVATE);
				    			SharedPreferences.Editor edit1 = devicePreference.edit();
				    			edit1.putString("ip","Enter Server URL");
				    			edit1.putString("SiteName","Enter Site Name");
				    			edit1.commit();
				    			
				    			String siteName = pref.getString("SiteName", null);
				    			
				    			// The "Setup" selection is cleared only when the deleted site's
				    			// name (column 1 of the fetched row) matches the stored SiteName.
				    			if(siteName != null && siteName.equals(cur.getString(1))){
				    				SharedPreferences.Editor editObj = pref.edit();
				    				editObj.remove("SiteName");
				    				editObj.remove("SiteIP");
									editObj.commit();
				    			}
				    			// The site's cursor is closed before its row is deleted and the
				    			// list refreshed.
				    			cur.close();
				            	mDbHelper.deleteSite(info.id);
				                fillData();
				                return true;
				            case CANCEL_ID:
				                return true;
				        }

				        return super.onContextItemSelected(item);
				    }
				    
				    private void createSite() {
						showDialog(SITE_DIALOG_ID);
					}
				    
				    @Override
					protected void onListItemClick(ListView l, View v, int position, long id) {
						super.onListItemClick(l, v, position, id);
						
						mRowId = id;
					    // The row returned by GetSiteDetails is reset to "FALSE", keyed by its
					    // name and IP, so the previously flagged site loses its flag before the
					    // tapped one gains it.
					    Cursor prevCur = mDbHelper.GetSiteDetails();
					    
					    
					          // When the query returns no rows, as on a first selection, there is
					          // nothing to clear.
					          if(prevCur.getCount() > 0)
					          {
					        	  String selSiteName = prevCur.getString(1);
					        	  String selSiteIP = prevCur.getString(2);
					        	  mDbHelper.updateSelectedSite(selSiteName, selSiteIP, "FALSE");
					          }
							
					          prevCur.close();
					          
					    // The item at a position is the adapter's cursor moved to that row; column
					    // 1 holds the name and column 2 the IP.
					    Cursor cursor = (Cursor) l.getItemAtPosition(position);
					    
					    String name = cursor.getString(1);
					    String ip = cursor.getString(2);
					    
					    cursor.close();
					    
					    	// Flags the tapped row by id, keeping its name and IP.
					    	mDbHelper.updateSite(id, name, ip, "TRUE");
							// The "Setup" preferences record the current selection, which the
							// delete handler checks against.
							pref = getSharedPreferences("Setup", MODE_PRIVATE);
							SharedPreferences.Editor editObj = pref.edit();
							editObj.putString("SiteName", name);
							editObj.putString("SiteIP", ip);
							editObj.commit();						
					    fillData();
					    Intent intent = new Intent(getApplicationContext(), SupportedDeviceListActivity.class);
						
						// The selection is passed to the next screen twice: in the "DeviceRelated"
						// preferences and as intent extras, both under the keys "SiteName" and
						// "ip".
						SharedPreferences preferences=getSharedPreferences("DeviceRelated", MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						
						
						edit.putString("SiteName", name);
						edit.putString("ip", ip);
						
						intent.putExtra("SiteName", name);
						intent.putExtra("ip", ip);
						
						edit.commit();
						startActivity(intent);
						// Finishing means Back from the device list does not return to this list.
						finish();
					
					}
				    
				    /**
				     * Reads the columns by name rather than by position.
				     */
				    private void populateFields() {
						
				          if (mRowId != null) {
				                Cursor site = mDbHelper.fetchSite(mRowId);
				                startManagingCursor(site);
				                m_siteName = site.getString(
				                        site.getColumnIndexOrThrow("sitename"));
				                m_siteIP = site.getString(
				                			site.getColumnIndexOrThrow("siteip"));
				                m_isSelected = site.getString(
			                			site.getColumnIndexOrThrow("isselected"));
				            }
				    }
				    
				    /**
				     * A true result makes the Save handler show the already-exists alert instead
				     * of inserting.
				     */
				    public Boolean IsSiteExist(String siteName, String siteIP){
				    	
				    	return mDbHelper.IsSiteExist(siteName, siteIP);
				    }
				    
				    @Override
				    public boolean onKeyDown(int keyCode, KeyEvent event) { 
				       // The Back key ends the activity, the same as the left title button.
				       if(keyCode == KeyEvent.KEYCODE_BACK) {
				          finish();
				          return true;
				       }
				       else
				        return super.onKeyDown(keyCode, event);
				    }
				    
				    /**
				     * Renders each site row as its name, its IP, and a presence icon for the
				     * selected flag.
				     */
				    private  class NVRSiteCursorAdapter extends CursorAdapter {
				        private LayoutInflater mInflater;
				        private int mSiteNameIndex;
				        private int mSiteIPIndex;
				        private int mIsSelectedIndex;
				        
				        public NVRSiteCursorAdapter(Context context, Cursor c) {
				             super(context, c);
				             // Column indexes are looked up once from the cursor given at
				             // construction. That holds because fillData builds a new adapter for
				             // every new cursor.
				             mSiteNameIndex = c.getColumnIndex("sitename");
				             mSiteIPIndex = c.getColumnIndex("siteip");
				             mIsSelectedIndex = c.getColumnIndex("isselected");
				             mInflater = LayoutInflater.from(context);
				         }

				        @Override
				        public void bindView(View view, Context context, Cursor cursor) {
				        	TextView tv = (TextView)view.findViewById(R.id.textView1);
				        	TextView subtv = (TextView)view.findViewById(R.id.textView2);
				        	ImageView selImg = (ImageView)view.findViewById(R.id.selectImage);
				        	tv.setTextColor(Color.BLACK);
				            tv.setText(cursor.getString(mSiteNameIndex));
				            subtv.setText(cursor.getString(mSiteIPIndex));
				            // Only the exact string "FALSE" gives the offline icon; "TRUE" or any
				            // other value shows the online icon.
				            if(cursor.getString(mIsSelectedIndex).equals("FALSE"))
				            	selImg.setImageResource(android.R.drawable.presence_offline);
				            else
				            	selImg.setImageResource(android.R.drawable.presence_online);
				            
				    }

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.xml.list_item, parent, false);
				
			} 

				     
				    }
}
