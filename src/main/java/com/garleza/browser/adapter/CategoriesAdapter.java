/*
 * Shows an array of GarlezaDownloadCategory objects as one bold text row each, labelling every row
 * with the category's own getText. setCategories replaces the whole array and then posts a change
 * message to EventManager, which calls notifyDataSetChanged on the looper of the thread that built
 * the adapter.
 */
package com.garleza.browser.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

public class CategoriesAdapter extends ListAbstractAdapter
	{
		/**
		 * Null until setCategories is called; every accessor then answers with null or 0.
		 */
		private GarlezaDownloadCategory[] categories;

		public CategoriesAdapter (final Context context)
			{
				super (context, 0);
			}

		/**
		 * The varargs array is stored as given, so calling with no arguments leaves an empty list
		 * rather than null.
		 */
		public void setCategories (final GarlezaDownloadCategory... categories)
			{
				this.categories = categories;
				refreshCategories ();
			}

		@Override
		public Object getItem (final int index)
			{
				return (getText (index));
			}

		/**
		 * Returns null for a null array or an out-of-range index, and getView then shows a blank
		 * row.
		 */
		public String getText (final int index)
			{
				final String toReturn;

				if ((categories != null) && (index >= 0) && (index < categories.length))
					{
						toReturn = categories[index].getText (mContext);
					}
				else
					toReturn = null;

				return (toReturn);
			}

		/**
		 * Uses the same bounds check as getText, so a row index maps straight to the array slot.
		 */
		public GarlezaDownloadCategory getCategory (final int index)
			{
				final GarlezaDownloadCategory toReturn;

				if ((categories != null) && (index >= 0) && (index < categories.length))
					{
						toReturn = categories[index];
					}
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
				return (categories != null ? categories.length : 0);
			}

		/**
		 * Code 0 calls notifyDataSetChanged and code 1 calls notifyDataSetInvalidated, on the
		 * looper of the thread that created the adapter.
		 */
		class EventManager extends Handler
			{
				@Override
				public void handleMessage (final Message message)
					{
						switch (message.what)
							{
								case 0:
									notifyDataSetChanged ();
								break;

								case 1:
									notifyDataSetInvalidated ();
								break;
							}

					}
			}

		private final EventManager eventManager = new EventManager ();

		/**
		 * Posts the notification through the handler instead of calling notifyDataSetChanged
		 * directly.
		 */
		public void refreshCategories ()
			{
				eventManager.sendMessage (eventManager.obtainMessage (0));
			}
	}
