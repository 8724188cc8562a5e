/*
 * Turns a list of time zone entries into single-line text rows, each showing the display name
 * followed by the GMT text. getCount reports the real entries plus 30 empty rows, while
 * getRealCount and isEmpty count only the real ones, so callers must check positions against
 * getRealCount. getView reuses a row only while the text size it was built with still matches the
 * current size.
 */
package com.garleza.settings.datetime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.settings.datetime.helper.DateTimeHelper;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class TimezoneAdapter extends ListAbstractAdapter
{
	ArrayList<DateTimeHelper.Time_Zone_Struc> timezones = null;
	
	public TimezoneAdapter(Context context,int itemLayout,ArrayList<DateTimeHelper.Time_Zone_Struc> timezones) 
	{
		super(context,itemLayout);
		
		this.timezones = timezones;
	}

	@Override
	public int getCount() 
	{
		// 30 extra empty rows after the real entries
		return timezones!=null?timezones.size()+30:0;
	}

	@Override
	public Object getItem(int position) 
	{		
		// Padding positions (size and above) return null, and getView sets that as the row text;
		// with 5 entries, position 7 gives null.
		return timezones!=null&&position<timezones.size()?timezones.get(position).displayName+" "+timezones.get(position).GMT:null;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView==null)
		{
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_settings_content_list_body);	
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);	
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			// A recycled row built at an older text size is discarded and inflated again, so a
			// size change reaches rows already on screen.
			if(holder.textSize!=TextSizeWrapper.getTextSize(0))
			{
				convertView = mInflater.inflate(mItemLayout, null);
				
				holder = new ViewHolder();
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_settings_content_list_body);		
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);				
			}
		}		
		setStatesOnItem(holder.content);
		holder.content.setSingleLine();
		holder.content.setText((String)getItem(position));		

		
		return convertView;
	}

	static class ViewHolder
	{
		TextViewList content;
		float textSize = 0.0f;
	}

	@Override
	public int getRealCount() 
	{
		return timezones!=null?timezones.size():0;
	}

	@Override
	public boolean isEmpty() 
	{
		return getRealCount()==0;
	}

	public String getId(int position)
	{
		// Expects the list given to the constructor to be non-null; negative positions and padding
		// rows return null.
		return position<timezones.size()&&position>=0?timezones.get(position).id:null;
	}

	public ArrayList<DateTimeHelper.Time_Zone_Struc> getTimezones() {
		return timezones;
	}
}
