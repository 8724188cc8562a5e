/*
 * Displays a Wi-Fi hotspot configuration as a fixed four-row form in a list: SSID, security,
 * password and a submit row. setContent stores the WifiLightConfiguration and triggers a redraw.
 * getView then pairs, for each position, a label array taken from resources with a value array
 * built from that configuration. Each array holds two strings: the first is shown on screen, and
 * getItem joins the second elements into one text. Rows are re-inflated when the global text size
 * changes, so cached views do not keep an old font size.
 */
package com.garleza.settings.connection.tethering;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class AdapterWifiLightConfiguration extends ListAbstractAdapter 
{
	/**
	 * Null until setContent is called, and getItem returns an empty string while it is null.
	 */
	private WifiLightConfiguration wifiConf = null;

	public AdapterWifiLightConfiguration(Context context, int itemLayout)
	{
		super(context, itemLayout);
	}

	public void setContent(WifiLightConfiguration wifiConf)
	{
		this.wifiConf = wifiConf;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reports the real rows plus 30 more, so four real rows give 34. Positions 4 to 33 have no
		// label or value and are drawn as blank rows with their states removed. A real count of 0
		// reports 0.
		return this.getRealCount() > 0 ? this.getRealCount()+30 : 0;
	}

	@Override
	public Object getItem(int position)
	{
		String toRead = "";
		if (wifiConf != null)
		{
			String fieldName[] = getFieldName(position);
			String fieldValue[] = getFieldValue(position);

			if (fieldName != null)
			{
				// Example: for position 0 this is the second string of the SSID label array,
				// followed by a space and the SSID itself.
				toRead = fieldName[1];
			}
			if (fieldValue != null)
			{
				toRead += " " + fieldValue[1];
			}
		}

		return toRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.fieldName = (TextViewList)convertView.findViewById(R.id.garleza_settings_label);
			holder.fieldName.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.fieldValue = (TextViewList)convertView.findViewById(R.id.garleza_settings_text);
			holder.fieldValue.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled view built under an older text size is thrown away and rebuilt, since its
			// TextViewLists were sized only once, at inflation.
			if (holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.fieldName = (TextViewList)convertView.findViewById(R.id.garleza_settings_label);
				holder.fieldName.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.fieldValue = (TextViewList)convertView.findViewById(R.id.garleza_settings_text);
				holder.fieldValue.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		String fieldName[] = getFieldName(position);
		String fieldValue[] = getFieldValue(position);
		if (fieldName != null)
		{
			holder.fieldName.setText(fieldName[0]);
			setStatesOnItem(holder.fieldName);
			// Only the last real row, position 3 (the submit entry), gets the button style. Every
			// other labelled row has its style reset, so a recycled button view does not keep that
			// style.
			if (position == getRealCount()-1)
				GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.fieldName);
			else
				GarlezaThemeUtils.resetStyle(mContext, holder.fieldName);
		}
		else
		{
			holder.fieldName.setText("");
			GarlezaThemeUtils.resetStyle(mContext, holder.fieldName);
			removeStatesOnItem(holder.fieldName);
		}

		if (fieldValue != null)
		{
			holder.fieldValue.setText(fieldValue[0]);
			setStatesOnItem(holder.fieldValue);
		}
		else
		{
			holder.fieldValue.setText("");
			removeStatesOnItem(holder.fieldValue);
		}

		return convertView;
	}

	static class ViewHolder
	{
		TextViewList fieldName;
		TextViewList fieldValue;
		float textSize = 0f;
	}

	@Override
	public int getRealCount()
	{
		return 4;
	}

	@Override
	public boolean isEmpty()
	{
		return this.getRealCount() == 0;
	}

	/**
	 * Maps positions 0 to 3 to their label arrays. Any other position yields null, which getView
	 * shows as an empty row.
	 */
	private String[] getFieldName(int position)
	{
		int arrayId = -1;

		switch (position)
		{
		case 0:
			arrayId = R.array.garleza_settings_settings_connection_tethering_wifisettings_form_ssid_label;
			break;
		case 1:
			arrayId = R.array.garleza_settings_settings_connection_tethering_wifisettings_form_security_label;
			break;
		case 2:
			arrayId = R.array.garleza_settings_settings_connection_tethering_wifisettings_form_password_label;
			break;
		case 3:
			arrayId = R.array.garleza_settings_settings_connection_tethering_wifisettings_form_submit;
			break;
		}

		return arrayId != -1 ? mContext.getResources().getStringArray(arrayId) : null;
	}

	/**
	 * Position 3 (submit) and any later position return null, so the submit row shows only a
	 * label. The security row takes its pair of strings from securityToFriendly.
	 */
	private String[] getFieldValue(int position)
	{
		String[] values = null;

		switch (position)
		{
		case 0:
			values = new String[] { this.wifiConf.ssid, this.wifiConf.ssid };
			break;
		case 1:
			values = WifiLightConfiguration.securityToFriendly(this.mContext, this.wifiConf.securityType);
			break;
		case 2:
			values = new String[] { this.wifiConf.password, this.wifiConf.password };
			break;
		}

		return values;
	}
}
