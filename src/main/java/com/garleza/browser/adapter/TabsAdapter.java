/*
 * Lists a fixed "new tab" row at position 0 followed by the tabs of a TabsInformation, with tab i
 * shown at row i + 1. getTab, getTextAt and getView use this offset, and the selected tab is the
 * one whose key equals its row minus one. setTabsInformation and removeTab post a change message
 * to EventManager, which calls notifyDataSetChanged on the looper of the thread that built the
 * adapter; selectTab passes straight through to TabsInformation.
 */
package com.garleza.browser.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;

public class TabsAdapter extends ListAbstractAdapter
	{
		/**
		 * Null in, null out; otherwise the tab's own display text.
		 */
		private static String obtainText (final TabInformation tabInformation)
			{
				String toReturn;

				if (tabInformation == null)
					toReturn = null;
				else
					toReturn = tabInformation.getDisplayText ();

				return (toReturn);

			}

		public TabsAdapter (final Context context)
			{
				super (context, 0);
			}

		/**
		 * Row 0 is always the "new tab" label, even before any TabsInformation is set.
		 */
		@Override
		public Object getItem (final int index)
			{
				Object toReturn;

				if (index == 0)
					toReturn = mContext.getResources ().getString (R.string.garlezaTabsMenuNewTab);
				else
					toReturn = obtainText (getTab (index));

				return (toReturn);
			}

		@Override
		public int getRealCount ()
			{
				// One more than the tab count for the "new tab" row, so the list holds one row
				// even with no tabs set.
				return (tabsInformation == null ? 1 : tabsInformation.getTabsCount () + 1);
			}

		private TabsInformation tabsInformation;
		private final EventManager eventManager = new EventManager ();

		public TabInformation getTab (final int index)
			{
				TabInformation toReturn = null;

				// Row 0 and rows past the tab count give null; with 3 tabs, rows 1 to 3 map to
				// tabs 0 to 2.
				if ((tabsInformation != null) && (index > 0) && (index <= tabsInformation.getTabsCount ()))
					toReturn = tabsInformation.getTab (index - 1);
				return (toReturn);
			}

		public TabsInformation getTabsInformation ()
			{
				Debug.println ("SEND : ", tabsInformation);
				return (tabsInformation);
			}

		public String getTextAt (final int index)
			{
				String toReturn;

				if (index == 0)
					toReturn = mContext.getResources ().getString (R.string.garlezaTabsMenuNewTab);
				else
					toReturn = obtainText (getTab (index));

				return (toReturn);
			}

		/**
		 * The current-tab label is prefixed only when row - 1 equals the selected key, so row 0
		 * never gets it.
		 */
		public String getTextToSpeakAt (final int index)
			{
				String toReturn;

				toReturn = getTextAt (index);

				if ((toReturn != null) && (tabsInformation != null))
					{
						if (index - 1 == tabsInformation.getKeySelectedIndex ())
							toReturn = Debug.createMessage (mContext.getResources ().getString (R.string.garlezaBrowserCurrentTab),
									" : ",
									toReturn);
					}

				return (toReturn);
			}

		@Override
		public View getView (final int index, final View view, final ViewGroup parent)
			{
				final TextViewMultiContent buttonGenericLayout;
				int background_color;
				String text;

				if (view == null)
					buttonGenericLayout = new TextViewMultiContent (mContext);
				else
					buttonGenericLayout = (TextViewMultiContent) view;

				// For row 0 getTab returns null, so the text is replaced just below by the "new
				// tab" label.
				text = obtainText (getTab (index));
				background_color = GarlezaThemeUtils.getBackgroundColor (mContext);

				if (index == 0)
					{
						text = mContext.getResources ().getString (R.string.garlezaTabsMenuNewTab);
						// The hint color sets the "new tab" row apart from the tab rows.
						background_color = GarlezaThemeUtils.getHintColor (mContext);
					}

				if (text != null)
					{
						// Adds the "* " marker after the null check, so blank rows never get it.
						if ((tabsInformation != null) && (index - 1 == tabsInformation.getKeySelectedIndex ()))
							text = "* " + text;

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

		public void refreshTabs ()
			{
				eventManager.sendMessage (eventManager.obtainMessage (0));
			}

		/**
		 * Converts the row to a tab index by subtracting one, and refreshes only when
		 * TabsInformation reports that a tab was removed.
		 */
		public void removeTab (final int index)
			{
				if ((index >= 0) && (tabsInformation != null) && tabsInformation.removeTab (index - 1, false, false))
					refreshTabs ();
			}

		public boolean selectTab (final TabInformation tabInformation)
			{
				return (this.tabsInformation.selectTab (tabInformation, false));
			}

		/**
		 * Unlike TabHistoryAdapter, accepts null, which leaves only the "new tab" row.
		 */
		public void setTabsInformation (final TabsInformation tabsInformation)
			{
				this.tabsInformation = tabsInformation;

				Debug.println ("RECEIVED : ", tabsInformation);
				refreshTabs ();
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
