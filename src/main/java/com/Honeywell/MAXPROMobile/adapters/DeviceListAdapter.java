/*
 * Binds DeviceInfo entries to devicelistrowcustomview rows with a checkbox, address, device name
 * and, for one row, a server name. Each checkbox carries a Tag with its row position. A click
 * stores that position as the chosen device in the DeviceRelated preferences, then has the owning
 * SupportedDeviceListActivity rebuild its list and refresh its adapter. The adapter and the
 * activity thus share the selection through preferences, while the checked state shown comes from
 * each DeviceInfo's isSelected flag.
 */
package com.Honeywell.MAXPROMobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Honeywell.MAXPROMobile.Models.DeviceIDMapper;
import com.Honeywell.MAXPROMobile.Models.DeviceInfo;

import java.util.ArrayList;

import org.Ralberia.MAXPROMobile.R;
import org.Ralberia.MAXPROMobile.SupportedDeviceListActivity;

public class DeviceListAdapter extends ArrayAdapter<DeviceInfo> {
	public ListView lvList;
	private final Context context;
	public ArrayList<DeviceInfo> devicelist;
	public ListView listView;
	public SupportedDeviceListActivity listactivity;
	SharedPreferences preference;
	private int pos;

	public DeviceListAdapter(Context context, int textViewResourceId,
			ArrayList<DeviceInfo> deviceList, ListView lv,
			SupportedDeviceListActivity listActivity) {
		super(context, textViewResourceId, deviceList);
		this.context = context;
		this.devicelist = deviceList;
		this.listView = lv;
		this.listactivity = listActivity;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}
/**
 * Value carried on each checkbox so the click handler knows which row it belongs to; id is the row
 * position and devicename is whatever DeviceIDMapper.getDevice returns for it.
 */
class  Tag {
		
		
		private int id;
		
		private String devicename;
		public Tag(int id ,String dname )
		{
			this.id = id;
			this.devicename = dname;
		}
		public int getID()
		{
			return this.id;
		}
		public String getDeviceName()
		{
			return this.devicename;
		}
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.devicelistrowcustomview, null);
		}
		DeviceInfo d = devicelist.get(position);
		if (d != null) {
			
			Tag t = new Tag(position, DeviceIDMapper.getDevice(position));
			CheckBox deviceSelected = (CheckBox) v
					.findViewById(R.id.devicechecked);
			deviceSelected.setTag(t);
			// Checked state is set in both branches because a recycled row would otherwise keep
			// the previous row's tick.
			if (devicelist.get(position).isSelected()) {

				deviceSelected.setChecked(true);
			} else {
				deviceSelected.setChecked(false);
			}
			TextView servername = (TextView) v.findViewById(R.id.servername);
			TextView ipaddress = (TextView) v.findViewById(R.id.ipaddress);
			TextView devicename = (TextView) v.findViewById(R.id.devicename);
			ipaddress.setText(d.getIpAddress().toString());

			devicename.setText(d.getDeviceName().toString());
			String ip = ipaddress.getText().toString();

			// Placeholder prompt text is shown greyed, while any real address is drawn in black;
			// the server name follows the same colour.
			if (ip.equals("Enter RapidEye Server URL")
					|| ip.equals("Enter Maxpro Cloud  URL")
					|| ip.equals("Enter Maxpro Cloud  URL")
					|| ip.equals("Enter NVR Server IP and Port")) {
				ipaddress.setTextColor(Color.GRAY);
				servername.setTextColor(Color.GRAY);
			} else {
				ipaddress.setTextColor(Color.BLACK);
				servername.setTextColor(Color.BLACK);
			}
			// Cleared first so a recycled row never shows another row's server name; only the row
			// at MAXPRONVR_ID gets one.
			servername.setText("");
			if (position == DeviceIDMapper.MAXPRONVR_ID)
				servername.setText(d.getServerName().toString());
			
			
			deviceSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
										
					preference = listactivity.getSharedPreferences(
							"DeviceRelated", Context.MODE_PRIVATE);
					Tag t = (Tag)view.getTag();
					SharedPreferences.Editor edit = preference.edit();
					
					// commit writes synchronously, so the stored position is in place before
					// getDeviceList is called.
					edit.putInt("deviceselected", t.getID());
					edit.commit();
					listactivity.getDeviceList();

					devicelist = listactivity.devicelist;

					listactivity.adapter.notifyDataSetChanged();
				}
			});
			
		}
		return v;
	}
}
