/*
 * A list adapter with one row per subscription from the list given to setContent, plus a trailing
 * free-trial row while that flag is on. Positions below the subscription count map to
 * subscriptions. The free-trial row sits at the last position. getLabel builds each row's text
 * from the first string of an array picked for that row, prefixed with a number, or with "*" for
 * the free-trial row, when numbering is enabled. getView reuses row views through a ViewHolder but
 * inflates a fresh one when the global text size has changed since the row was built.
 */
package com.garleza.playstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class AdapterPlaystoreSubscription 
extends ListAbstractAdapter
{		
	/**
	 * A null list, set through setContent, is counted as zero subscriptions by getRealRealCount.
	 */
	private ArrayList<ClariaZoomPlaystoreSubscription> playstoreSubscriptions = new ArrayList<ClariaZoomPlaystoreSubscription>();
	/**
	 * When true, one extra row is added after the subscriptions.
	 */
	private boolean isFreeTrialIsDisplayed = false;

	public AdapterPlaystoreSubscription(Context context, int layout)
	{
		super(context, layout);
	}

	/**
	 * A subscription row uses the subscription's own title array. A row with no subscription uses
	 * the free-trial array when it is at the free-trial index, and the more-infos array otherwise.
	 */
	private String[] getStringArrayForProduct(ClariaZoomPlaystoreSubscription playstoreSubscription, int position)
	{
		String[] items = null;
		
		int resourceId = R.array.playstore_license_subscription_moreinfos;
		if (playstoreSubscription != null)
		{
			resourceId = playstoreSubscription.getTitleArrayId();
			items = mContext.getResources().getStringArray(resourceId);
		} 
		else
		{			
			if(isFreeTrialIndex(position))
			{
				resourceId = R.array.playstore_license_subscription_activate_freetrial;
			}
			else
			{
				resourceId = R.array.playstore_license_subscription_moreinfos;
			}
			items = mContext.getResources().getStringArray(resourceId);
		}
		
		return items;
	}

	public void setContent(ArrayList<ClariaZoomPlaystoreSubscription> playstoreSubscriptions)
	{
		this.playstoreSubscriptions = playstoreSubscriptions;
		notifyDataSetChanged();
	}
	
	public void setFreeTrialIsDisplayed(boolean value)
	{
		isFreeTrialIsDisplayed = value;
		notifyDataSetChanged();
	}

	/**
	 * Returns null for any position at or past getRealCount. Example with two subscriptions and
	 * the free trial shown, numbering on: position 0 gives "1- title", position 2 has no
	 * subscription and gives "*- " plus the free-trial title, and position 3 gives null.
	 */
	public String getLabel(int position)
	{
		String label = null;
		if (position < getRealCount())
		{
			ClariaZoomPlaystoreSubscription playstoreSubscription = getSubscription(position);
			String[] items = getStringArrayForProduct(playstoreSubscription, position);
			String title = items[0];
			label = title;
			if(this.isDisplayNumberEnabled())
			{
				if(playstoreSubscription == null)
				{
					label = "*- "+title;
				}
				else
				{
					label = (position+1) + "- " + title;
				}
			}
		}

		return label;
	}

	/**
	 * Returns null for positions past the subscription list, including the free-trial row.
	 * Position must not be negative, because ArrayList.get would throw.
	 */
	public ClariaZoomPlaystoreSubscription getSubscription(int position)
	{
		ClariaZoomPlaystoreSubscription subscription = null;
		if (position < getRealRealCount())
		{
			subscription = playstoreSubscriptions.get(position);
		}

		return subscription;
	}

	/**
	 * Tells if a given index corresponds to a MoreInfos item.
	 *
	 * @param index
	 *            The index of the list
	 *
	 * @return true if the given index corresponds to a MoreInfos item
	 */
	public boolean isMoreInfosIndex(int index)
	{
		return ((index == getRealRealCount())&&(false));
	}
	
	/**
	 * Example: with two subscriptions and the flag on, getRealCount is 3, so index 2 is the
	 * free-trial row.
	 */
	public boolean isFreeTrialIndex(int index)
	{
		return ((isFreeTrialIsDisplayed)&&(index == getRealCount()-1));
	}

	/**
	 * Returns an empty string rather than null for positions that have no label.
	 */
	@Override
	public Object getItem(int position)
	{
		String itemLabel = getLabel(position);
		if (itemLabel == null)
		{
			itemLabel = "";
		}

		return itemLabel;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View vi = view;
		ViewHolder holder = null;
		if (vi == null) {
			vi = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) vi.findViewById(R.id.playstore_subs_item_textview);
			holder.content.setTextSize(TextSizeWrapper.getTextSize());
			holder.textSize = TextSizeWrapper.getTextSize();
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
			// Text size is applied only when the row is built. A row built at an older size is
			// replaced rather than resized.
			if (holder.textSize != TextSizeWrapper.getTextSize()) {
				vi = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) vi.findViewById(R.id.playstore_subs_item_textview);
				holder.content.setTextSize(TextSizeWrapper.getTextSize());
				holder.textSize = TextSizeWrapper.getTextSize();
				vi.setTag(holder);
			}
		}

		String itemLabel = getLabel(position);
		// Positions with no label get their item states removed and empty text.
		if (itemLabel != null) {
			this.setStatesOnItem(holder.content);
			holder.content.setText(itemLabel);
		} else {
			this.removeStatesOnItem(holder.content);
			holder.content.setText("");
		}

		return vi;
	}

	/**
	 * Returns the number of items in this adapter, including the free trial
	 * item.
	 */
	@Override
	public int getRealCount()
	{
		int realCount = 0;

		// Subscriptions first, then the optional free-trial row.
		realCount += getRealRealCount();
		if(isFreeTrialIsDisplayed)
		{
			++realCount;
		}
		
		if(false)
		{
			++realCount;
		}

		return realCount;
	}

	/**
	 * Counts subscriptions only. Any Throwable, such as one thrown on a null list, yields 0.
	 */
	private int getRealRealCount()
	{
		int realRealCount = 0;
		try
		{
			realRealCount = playstoreSubscriptions.size();
		}
		catch (Throwable e)
		{
			realRealCount = 0;
		}

		return realRealCount;
	}

	@Override
	public boolean isEmpty()
	{
		// An adapter with no subscriptions but with the free-trial row shown is not empty.
		return getRealCount() == 0;
	}

	/**
	 * Records the text size the row was inflated with, so getView can detect when it has changed.
	 */
	static class ViewHolder
	{
		float textSize = 0;
		TextViewList content;
	}
}
