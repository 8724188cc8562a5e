/*
 * Backs the keyboard colour list in settings. setContent supplies the choices and the stored theme
 * name. getView renders each row with an optional number and a selected marker, and getItem builds
 * the row's read text with a different marker. Rows past the real choices are blank padding.
 * setContent must run before rows with choices are drawn or read, because the selected check uses
 * currentTheme with no null test.
 */
package com.garleza.settings.keyboards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.settings.keyboards.FragmentKeyboardsThemeColors.KeyboardThemeColors;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class AdapterKeyboardThemeColors extends ListAbstractAdapter
{
    /**
     * Choices in list order. While this is null, the adapter reports no real rows.
     */
    private ArrayList<KeyboardThemeColors> availableColors = null;
    /**
     * Stored theme name that each choice's value is compared against to find the selected row.
     */
    private String currentTheme = null;

    public AdapterKeyboardThemeColors(Context context, int itemLayoutHandler)
    {
        super(context, itemLayoutHandler);
    }

    public void setContent(ArrayList<KeyboardThemeColors> availableColors, String currentTheme)
    {
        this.availableColors = availableColors;
        this.currentTheme = currentTheme;
    }

    @Override
    public int getCount()
    {
        // Extra empty lines fill the rest of the list
        return (getRealCount() > 0)? getRealCount()+30 : 0;
    }

    /**
     * Returns null for padding rows and negative positions, and getItem and getView render those
     * as blank rows.
     */
    public KeyboardThemeColors getKeyboardColors(int position)
    {
        return ((position>=0)&&(position<getRealCount()))?availableColors.get(position):null;
    }

    @Override
    public Object getItem(int position)
    {
        KeyboardThemeColors keyboardTheme = getKeyboardColors(position);
        // Padding rows read as an empty string.
        String toRead = "";

        if (keyboardTheme!=null)
        {
            toRead += keyboardTheme.read;

            // A choice with an empty value counts as selected when the theme is empty, "main" or
            // "classic". Any other choice is selected when its value is a substring of the theme,
            // so the value "blue" matches "garleza_main_blue".
            if ((keyboardTheme.value.isEmpty()
                    && (currentTheme.equals("")||currentTheme.equals("main")||currentTheme.equals("classic")))
                    ||(currentTheme.contains(keyboardTheme.value)&&!keyboardTheme.value.isEmpty()))
            {
                String[] selectedMessage = mContext.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
                // The read text takes index 1 of the selected array, while getView adds index 0 to
                // the displayed label.
                toRead += " "+selectedMessage[1];
            }
        }

        return toRead;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder= null;

		if (convertView==null)
        {
			convertView= mInflater.inflate(mItemLayout, null);
			holder= new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}
        else
        {
			holder= (ViewHolder) convertView.getTag();
			// A recycled row built with an older text size is dropped and inflated again, so the
			// current size applies.
			if (holder.textSize != TextSizeWrapper.getTextSize(0) )
            {
				convertView= mInflater.inflate(mItemLayout, null);
				holder= new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_settings_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

        KeyboardThemeColors keyboardTheme = getKeyboardColors(position);
        if (keyboardTheme!=null)
        {
            String toDisplay = keyboardTheme.display;
            // Numbering is one-based: position 0 shows as "1- " followed by the label.
            if (isDisplayNumberEnabled())
                toDisplay = ((position+1)+"- "+toDisplay);

            if ((keyboardTheme.value.isEmpty()
                    && (currentTheme.equals("")||currentTheme.equals("main")||currentTheme.equals("classic")))
                    ||(currentTheme.contains(keyboardTheme.value)&&!keyboardTheme.value.isEmpty()))
            {
                String[] selectedMessage = mContext.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
                toDisplay += " "+selectedMessage[0];
            }

            holder.content.setText(toDisplay);
            setStatesOnItem(holder.content);
        }
        else
        {
            holder.content.setText("");
            // Padding rows get empty text and have their item states removed, while real rows have
            // them set.
            removeStatesOnItem(holder.content);
        }

        return convertView;
    }

    @Override
    public int getRealCount()
    {
        // With no content this gives 0, which makes getCount return 0 and isEmpty return true.
        return (availableColors!=null)? availableColors.size() : 0;
    }

    @Override
    public boolean isEmpty()
    {
        return (getRealCount() == 0);
    }


    /**
     * Caches the row's text view and the text size it was built with, which getView compares to
     * decide whether to reuse the row.
     */
    static class ViewHolder
    {
        TextViewList content;
		float textSize = 0;
    }
}
