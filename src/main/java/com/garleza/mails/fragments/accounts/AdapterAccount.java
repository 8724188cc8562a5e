/*
 * Supplies account rows to a list screen. Each row asks AccountManager, which reads the stored
 * accounts from Preferences on every call, for the account at its position and shows that
 * account's friendly form, prefixed with "* " when it is the default account. Rows past the last
 * account are shown blank and without item states. Row views are reused through a ViewHolder until
 * the global text size changes.
 */
package com.garleza.mails.fragments.accounts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.mails.utils.MailToolbox;
import com.garleza.textsize.TextSizeWrapper;

public class AdapterAccount extends ListAbstractAdapter
{
	private AccountManager	accountManager;

	public AdapterAccount(Context context)
	{
		this(context, R.layout.content_list_item);
	}

	public AdapterAccount(Context context, int itemLayout)
	{
		super(context, itemLayout);
		accountManager = new AccountManager(context);
	}

	/**
	 * When accounts exist, 30 extra rows are reported after them, and getView renders those rows
	 * empty. For example, 2 accounts give 32 rows, while 0 accounts give 0 rows and an empty list.
	 */
	public int getCount()
	{
		int size = 0;
		if(getRealCount() > 0)
			size = getRealCount() + 30;
		return size;
	}

	public Object getItem(int position)
	{
		String item = "";
		// Positions past the last account return an empty string instead of an account.
		if(accountManager != null && position < getRealCount())
		{
			Account account = accountManager.getAccount(position);
			item = MailToolbox.toFriendly(account);
		}

		return item;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// Optimization : the convertView is not null if the ScrollView moves
		if(convertView == null)
		{
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
			holder.textSize = TextSizeWrapper.getTextSize(0);
			holder.content.setTextSize(holder.textSize);
			convertView.setTag(holder);
		}
		else
		{
			// Get the ViewHolder back
			holder = (ViewHolder) convertView.getTag();
			// A recycled view keeps the text size it was built with, so a change of size since
			// then forces a fresh inflate.
			if(holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				// Text size has changed, we need a new convert view
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
				holder.textSize = TextSizeWrapper.getTextSize(0);
				holder.content.setTextSize(holder.textSize);
				convertView.setTag(holder);
			}
		}
		
		// Any failure while filling the row, such as a null account reaching equals, leaves the
		// row blank instead of propagating.
		try
		{
			// Fill the resources with the data
			if(accountManager != null && position < getRealCount())
			{
				String item;
				Account acc = accountManager.getAccount(position);
				item = MailToolbox.toFriendly(acc);

				// Mark the default account
				Account defaultAccount = accountManager.getDefaultAccount();
				if(acc.equals(defaultAccount))
					item = "* " + item;
				holder.content.setText(item);
				setStatesOnItem(holder.content);
			}
			else
			{
				holder.content.setText("");
				removeStatesOnItem(holder.content);
			}
		}
		catch(Throwable th)
		{
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		return convertView;
	}

	@Override
	public int getRealCount()
	{
		return accountManager.countAccount();
	}
	
	/**
	 * textSize records the size applied when the row was inflated, for the comparison in getView.
	 */
	static class ViewHolder
	{
		private float textSize = 0;
		TextView content;
	}

}
