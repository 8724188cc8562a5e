/*
 * Lists the pages of one TabInformation with the newest first, flipping each row index through
 * convertPosition before asking for a page. The page at the tab's selected key is marked with a
 * leading "* " on screen and with a trailing garlezaSelected string for speech. setTabInformation
 * replaces the tab and posts a change message to EventManager, which calls notifyDataSetChanged on
 * the looper of the thread that built the adapter.
 */
package com.garleza.browser.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;

public class TabHistoryAdapter extends ListAbstractAdapter
	{
		private final EventManager eventManager = new EventManager ();

		public TabHistoryAdapter (final Context context)
			{
				super (context, 0);
			}

		@Override
		public Object getItem (final int index)
			{
				return (getText (index));
			}

		/**
		 * Null until setTabInformation is called; rows then read as empty and the count as 0.
		 */
		private TabInformation tabInformation;

		/**
		 * Takes a list row, not a page key; row 0 returns the last page stored in the tab.
		 */
		public PageInformation getPageInformation (final int index)
			{
				PageInformation toReturn = null;

				if (tabInformation != null)
					if ((index >= 0) && (index < tabInformation.getNumberOfPage ()))
						toReturn = tabInformation.getPage (convertPosition (index));

				return (toReturn);
			}

		@Override
		public int getRealCount ()
			{
				return (tabInformation != null ? tabInformation.getNumberOfPage () : 0);
			}

		/**
		 * For a selected page "Home" this returns "* Home"; returns null when no tab is set or the
		 * row is out of range.
		 */
		public String getText (final int index)
			{
				String toReturn = null;
				int indexKey;
				if (tabInformation != null)
					if ((index >= 0) && (index < tabInformation.getNumberOfPage ()))
						{
							indexKey = convertPosition (index);

							if (indexKey == tabInformation.getKeySelectedIndex ())
								toReturn = Debug.createMessage ("* ", tabInformation.getPage (indexKey).getDisplayText ());
							else
								toReturn = tabInformation.getPage (indexKey).getDisplayText ();
						}

				return (toReturn);
			}

		// The list shows the most recent page first
		private int convertPosition (final int index)
			{
				// With 5 pages, row 0 maps to page 4 and row 4 maps to page 0; callers check the
				// range first, because the result is not checked here.
				return (tabInformation.getNumberOfPage () - index - 1);
			}

		/**
		 * Same mapping as getText, but marks the selected page with a suffix such as "Home
		 * Selected" instead of the "* " prefix, for speech output.
		 */
		public String getTextToSpeak (final int index)
			{
				String toReturn = null;
				int indexKey;
				if (tabInformation != null)
					if ((index >= 0) && (index < tabInformation.getNumberOfPage ()))
						{
							indexKey = convertPosition (index);

							if (indexKey == tabInformation.getKeySelectedIndex ())
								toReturn = Debug.createMessage (tabInformation.getPage (indexKey).getDisplayText (),
										" ",
										mContext.getResources ().getString (R.string.garlezaSelected));
							else
								toReturn = tabInformation.getPage (indexKey).getDisplayText ();
						}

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

		public void refresh ()
			{
				eventManager.sendMessage (eventManager.obtainMessage (0));
			}

		/**
		 * Rejects null with a NullPointerException, so once set the field never returns to null.
		 */
		public void setTabInformation (final TabInformation tabInformation)
			{
				if (tabInformation == null)
					throw (new NullPointerException ("tabInformation musn't be null !"));

				this.tabInformation = tabInformation;
				refresh ();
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
	}
