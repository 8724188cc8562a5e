/*
 * Turns a list of AccessPoint objects into list rows, each showing the network name, an optional
 * connected marker, a second line with either an out-of-range text or a security description, and
 * a signal icon. getView reuses a row view through its ViewHolder tag unless the global text size
 * has changed since that row was built, and fills the text from getDisplayedText. The connected
 * marker needs two things: connectedPostion, set by the caller through setConnectedPostion, must
 * match the row, and the system must report an active network that is connected. getRealCount is
 * the upper bound checked by getItem, getDisplayedText, getView and getAccessPoint. setWhiteIcon
 * chooses which of two signal drawables rows use.
 */
package com.garleza.settings.connection.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class WiFiListAdapter extends ListAbstractAdapter
{
	/**
	 * The list is held by reference, so changes made through it show up on the next getView. A
	 * null list is accepted and counts as zero rows.
	 */
	public ArrayList<AccessPoint>								       accessPoints	= null;
	
	/*used for Access point icon check*/
    private boolean                                                whiteIcon    = false;
    /**
     * Starts at -1, so no row matches and no marker is shown until setConnectedPostion is called.
     */
    private int                                                    connectedPostion = -1;
	
    public WiFiListAdapter(ContextThemeWrapper _context, int _itemsLayoutId, ArrayList<AccessPoint> _accessPoints)
    {
        // call base
        super(_context, _itemsLayoutId);
        
        accessPoints = _accessPoints;
    }
    
    @Override
    public Object getItem(int i)
    {
        String returnString = "";
        
        // A null or empty list, or a position at or past the end, yields an empty string.
        if (accessPoints != null && accessPoints.size() != 0 && i < getRealCount())
        {
            returnString = accessPoints.get(i).ssid;
            /* mark the access point we are currently connected to */
            ConnectivityManager conxMagr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This checks the system's active network of any type, not this particular access
            // point. The match itself comes only from connectedPostion.
            if(conxMagr.getActiveNetworkInfo() != null && conxMagr.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED)
            {
            	if(connectedPostion ==i)
            	{
            		// For example, an SSID of "Home" becomes the localized connected-to text, a
            		// space, then "Home".
            		returnString = mContext.getResources().getString(R.string.garleza_settings_wifi_connected_to) + " " + returnString;
            	}
            }
            // A level of -1 marks the point as out of range. The second entry of the out-of-range
            // array then replaces the security text, giving for example "Home \n" followed by that
            // entry.
            if (accessPoints.get(i).getLevel() == -1)
            {
                returnString +=  " \n" + mContext.getResources().getStringArray(R.array.garleza_settings_wifi_outofrange)[1];
            }
            else
            {
                returnString +=  " \n" + accessPoints.get(i).getSecurityString(true);
            }
        }
        
        return returnString;
    }

    
    /**
     * Builds the same two-line text as getItem, but marks the connected row with a "* " prefix
     * instead of the localized string. Any exception is logged and turns into an empty string.
     */
    public String getDisplayedText(int i)
    {
        try
        {
            String returnString = "";
            
            if (accessPoints != null && accessPoints.size() != 0 && i < getRealCount())
            {
                returnString = accessPoints.get(i).ssid;
                
                /* mark the access point we are currently connected to */
                ConnectivityManager conxMagr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);               
                if(conxMagr.getActiveNetworkInfo() != null)
                {
                	// Each step is null-checked before the state is compared, so a missing network
                	// or state leaves the name unmarked.
                	if((conxMagr.getActiveNetworkInfo().getState() != null) && (conxMagr.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED))
                	{
                		if(connectedPostion == i)
                		{
                			// For example, "MyNet" becomes "* MyNet".
                			returnString = "* " + returnString;
                		}
                	}
                }
                
                if (accessPoints.get(i).getLevel()  == -1)
                {
                    returnString +=  " \n" + mContext.getResources().getStringArray(R.array.garleza_settings_wifi_outofrange)[1];
                }
                else
                {
                    returnString +=  " \n" + accessPoints.get(i).getSecurityString(true);
                }
            }
            
            return returnString;
        }
        catch (Exception e)
        {
            Log.d("WiFiListAdapter","", e);
        }
        return "";
    }
	
    // return item to display at position i relative to the current
    // top visible item
    @Override
    public View getView(int i, View convertView, ViewGroup arg2)
    {
        ViewHolder holder = null;
        // The icon box is twice the current text size, so the icon scales with the font. A text
        // size of 20 gives a 40 by 40 box.
        int boxSize = (int) (2.0f * TextSizeWrapper.getTextSize(0));
        
        if (convertView == null)
        {
            convertView = mInflater.inflate(mItemLayout, null);
            
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.garleza_settings_wifiitembody);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            
            holder.imageview = (ImageView) convertView.findViewById(R.id.garleza_settings_imageview);
            holder.imageview.setLayoutParams(new LinearLayout.LayoutParams(boxSize, boxSize));
            
            holder.textSize = TextSizeWrapper.getTextSize(0); // keep track of font size change
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
            
            // A recycled view built under an older text size is dropped and a new one is inflated,
            // so its font and icon box match the current size.
            if (holder.textSize != TextSizeWrapper.getTextSize(0))
            {// font size changed
            	
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.garleza_settings_wifiitembody);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                
                holder.imageview = (ImageView) convertView.findViewById(R.id.garleza_settings_imageview);
                holder.imageview.setLayoutParams(new LinearLayout.LayoutParams(boxSize, boxSize));
                
                holder.textSize = TextSizeWrapper.getTextSize(0); // keep track of font size change
                convertView.setTag(holder);
            }
        }
        // Positions at or past getRealCount get blank text and no icon.
        if (accessPoints != null && i < getRealCount())
        {
            holder.content.setText(getDisplayedText(i));
            // An RSSI of Integer.MAX_VALUE is treated as having no reading, and the icon is
            // cleared.
            if (accessPoints.get(i).getRssi() == Integer.MAX_VALUE)
            {
            	holder.imageview.setImageDrawable(null);
            }
            else
            {
            	holder.imageview.setImageLevel(accessPoints.get(i).getLevel());
            	if(whiteIcon)
                    holder.imageview.setImageResource(R.drawable.garleza_settings_wifi_signal);
                else
                    holder.imageview.setImageResource(R.drawable.garleza_settings_wifi_signalb);
            	// A non-zero security value selects the secured drawable state. Zero selects the
            	// plain state.
            	holder.imageview.setImageState(((accessPoints.get(i).security != 0) ? AccessPoint.STATE_SECURED : AccessPoint.STATE_NONE), true);
            }
        }
        else
        {
            holder.content.setText("");
            holder.imageview.setImageDrawable(null);
        }
        
        // Only real rows get the base class's item states. Padding rows have them removed.
        if (i < getRealCount())
        { // set item state
            setStatesOnItem(holder.content);
        }
        else
        {
            removeStatesOnItem(holder.content);
        }
        
        return convertView;
    }

    /**
     * Returns the number of access points, or 0 for a null or empty list.
     */
    @Override
    public int getRealCount()
    {
        if (accessPoints != null && accessPoints.size() != 0)
        {
            return accessPoints.size();
        }   
        return 0;
    }

    /**
     * Caches a row's views together with the text size the row was built with, which getView
     * compares against the current size.
     */
    static class ViewHolder
    {
        TextView content;
        float textSize = 0;
        ImageView imageview;
    }
    
    /**
     * Takes effect for rows drawn on later getView calls.
     */
    public void setWhiteIcon(boolean state)
    {
        whiteIcon    = state;
    }
    
    public void setConnectedPostion(int position)
    {
        connectedPostion = position;
    }
    
    /**
     * Returns null when there is no list or the position is at or past the end.
     */
    public AccessPoint getAccessPoint(int position)
    {
    	if (accessPoints != null && accessPoints.size() != 0 && position < getRealCount())
        {
    		return accessPoints.get(position);
        }  
    	else
    	{
    		return null;
    	}
    }
}
