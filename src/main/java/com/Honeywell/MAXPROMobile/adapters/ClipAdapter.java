/*
 * Supplies one row per clip to a list view, inflating cliplistrow when no recycled row is given
 * and filling its time, duration and event-type text and icon from the ClipInformation at that
 * position. Rows whose start time carries the NOCLIPS or ERROR marker become status rows instead
 * of clip rows. getItem hands out the clip URL rather than the whole record.
 */
package com.Honeywell.MAXPROMobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.Ralberia.MAXPROMobile.ClipInformation;
import org.Ralberia.MAXPROMobile.R;

public class ClipAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ClipInformation> data;
	private Context context; 
	
	public ClipAdapter(Context context, List<ClipInformation> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;

	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return data != null ? data.size() : 0 ;
	}

	@Override
	public String getItem(int position) throws IndexOutOfBoundsException {
		 // Indexes the list directly, so a position outside 0..size-1 throws from List.get.
		 return data.get(position).CLIPURL;   // return the url as the item  
	}

	@Override
	public long getItemId(int position) throws IndexOutOfBoundsException{
		// Positions outside the range collapse to id 0, so with three clips position 5 gives 0,
		// the same id as the first row.
		return  ( position < getCount() && position >= 0) ?  position : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}




@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.cliplistrow, null);
		}

		TextView timing = (TextView) convertView.findViewById(R.id.timing);
		TextView duration = (TextView) convertView.findViewById(R.id.Duration);
		TextView typeofEvent = (TextView) convertView.findViewById(R.id.eventtype);
		
		ImageView clipImage = (ImageView)convertView.findViewById(R.id.clipImage);
		
		String strEventType =""; 
		
		// Marker rows are checked before normal formatting, and NOCLIPS wins over ERROR if both
		// appear in the start time.
		if(data.get(position).STARTTIMEDATE.contains("NOCLIPS")){
			timing.setText("No Clips available for this search");
			timing.setTextSize(12f);
			clipImage.setImageResource(R.drawable.noclip);
		}  else if(data.get(position).STARTTIMEDATE.contains("ERROR")){
			timing.setText("Error in fetching Clip List !");
			timing.setTextSize(12f);
			clipImage.setImageResource(R.drawable.cliperror);
		} else {
			timing.setText("Time : " + data.get(position).STARTTIMEDATE);
			duration.setText("Duration : " + data.get(position).DURATION);
			duration.setTextSize(10f);
			// The icon is chosen by substring in the order Motion, Schedule, Trigger; any other
			// kind clears the image, so a recycled row keeps no stale icon.
			strEventType = data.get(position).KINDOFEVENT; 
			typeofEvent.setText("EventType : " + strEventType);
			typeofEvent.setTextSize(10f);
			
			// Set conditional images of respective type of events 
			if(strEventType.contains("Motion"))
				clipImage.setImageResource(R.drawable.motion_detection);
			else if (strEventType.contains("Schedule"))
				clipImage.setImageResource(R.drawable.schedule_rec);
			else if (strEventType.contains("Trigger"))
				clipImage.setImageResource(R.drawable.trigger);
			else
				clipImage.setImageDrawable(null);
		}
	
		return convertView;
	}
}
