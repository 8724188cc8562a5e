/*
 * Base list adapter for accessibility services, in which each subclass decides through
 * getExtraStatus what status text goes with enabled or disabled services. The returned array's
 * first element is appended to the row shown on screen and its second to the text from getItem, so
 * the shown and read texts can differ. The count includes 30 padding rows after the real entries;
 * those rows show empty text with item states removed. Rows are rebuilt when the text size
 * changes.
 */
package com.garleza.settings.interactions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public abstract class AdapterAbstractAccessibilityService extends ListAbstractAdapter 
{
	private ArrayList<AccessibilityServiceInfos> accessibilityServices = null;

	public AdapterAbstractAccessibilityService(Context context,int itemLayout) 
	{
		super(context, itemLayout);
	}	
	
	public void setContent(ArrayList<AccessibilityServiceInfos> accessibilityServices)
	{
		this.accessibilityServices = accessibilityServices;
		// Refreshes the list after the content is replaced; a null list counts as empty.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		// 30 extra empty rows after the real entries
		return getRealCount()>0?getRealCount()+30:0;
	}

	@Override
	public Object getItem(int position) 
	{
		String toRead = "";
			
		AccessibilityServiceInfos accessibilityService = getAccessibilityServiceInfo(position);
		if(accessibilityService!=null)
		{
			String[] extraStatus = this.getExtraStatus(accessibilityService.isEnabled);
			toRead=toRead+accessibilityService.friendlyName;
			if(extraStatus!=null)
			{
				toRead = toRead+extraStatus[1];
			}
		}
		
		return toRead;		
	}
	
	public AccessibilityServiceInfos getAccessibilityServiceInfo(int position)
	{
		// Padding and negative positions return null, so getItem gives "" and getView shows an
		// empty row for them.
		return position>=0&&position<getRealCount()?accessibilityServices.get(position):null;					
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

		AccessibilityServiceInfos accessibilityService = getAccessibilityServiceInfo(position);
		if(accessibilityService!=null)
		{
			String extraStatus[] = this.getExtraStatus(accessibilityService.isEnabled);
			
			String toDisplay = accessibilityService.friendlyName;
			
			if(isDisplayNumberEnabled())
			{
				// With numbering on, position 0 shows as "1- Name".
				toDisplay = (position+1)+"- "+toDisplay;
			}
			
			if(extraStatus!=null)
			{
				toDisplay=toDisplay+extraStatus[0];
			}
			
			holder.content.setText(toDisplay);
			setStatesOnItem(holder.content);
		}
		else
		{
			holder.content.setText("");
			removeStatesOnItem(holder.content);	
		}		
		
		return convertView;
	}
	
	/**
	 * Returns null when there is no status, otherwise a two-element array: [0] for the on-screen
	 * row, [1] for the text from getItem.
	 */
	public abstract String[] getExtraStatus(boolean isEnabled);

	static class ViewHolder
	{
		TextViewList content;
		float textSize = 0.0f;
	}

	@Override
	public int getRealCount() 
	{
		return accessibilityServices!=null?accessibilityServices.size():0;
	}

	@Override
	public boolean isEmpty() 
	{
		return getRealCount()==0;
	}	
}
