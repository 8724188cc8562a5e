/*
 * Lists the lines of the garlezaHelpPage string resource as rows, one row per line. The text is
 * split once in the constructor, so the row count stays fixed for the life of the adapter.
 */
package com.garleza.browser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class ShortCutAdapter extends ListAbstractAdapter
	{
		public ShortCutAdapter (final Context context)
			{
				super (context, 0);
				final Resources resources = context.getResources ();
				final String longString = resources.getString (R.string.garlezaHelpPage);
				// String.split drops trailing empty strings, so blank lines at the end of the
				// resource give no rows, while blank lines in between do.
				lines = longString.split ("\n");
			}

		@Override
		public Object getItem (final int index)
			{
				return (getText (index));
			}

		private final String[] lines;

		/**
		 * Returns null outside 0 to lines.length - 1, and getView turns that into a blank row.
		 */
		public String getText (final int index)
			{
				String toReturn;

				if ((index >= 0) && (index < lines.length))
					toReturn = lines[index];
				else
					toReturn = null;

				return (toReturn);
			}

		/**
		 * Recycled views are cast, so only TextViewMultiContent views may be passed back in.
		 */
		@Override
		public View getView (final int index, final View view, final ViewGroup parent)
			{
				final TextViewMultiContent buttonGenericLayout;
				final int background_color = GarlezaThemeUtils.getBackgroundColor (mContext);
				String text;

				if (view == null)
					buttonGenericLayout = new TextViewMultiContent (mContext);
				else
					buttonGenericLayout = (TextViewMultiContent) view;

				text = getText (index);

				if (text != null)
					{
						buttonGenericLayout.setText (text);
						buttonGenericLayout.setContentDescription (text);
					}
				else
					{
						buttonGenericLayout.setText (" ");
						buttonGenericLayout.setContentDescription ("");
					}

				// Style is applied on every call, for new and recycled views alike.
				buttonGenericLayout.setTypeface (Typeface.DEFAULT_BOLD);
				buttonGenericLayout.setTextSize (TextSizeWrapper.getTextSize (0));
				buttonGenericLayout.setTextColor (GarlezaThemeUtils.getForegroundColor (mContext));
				buttonGenericLayout.setBackgroundColor (background_color);
				buttonGenericLayout.invalidate ();

				return (buttonGenericLayout);
			}

		@Override
		public int getRealCount ()
			{
				return (lines.length);
			}

	}
