/*
 * A menu adapter that puts the one-based row number before each display label when numbering is
 * enabled in the base adapter.
 */
package com.garleza.ui.list;

import android.content.Context;

public class ListItemMenuAdapter
		extends ListItemAdapter
{

	/*
	 * Constructeur
	 */
	public ListItemMenuAdapter(Context context)
	{
		super(context);
	}

	/*
	 * getDisplayLabel
	 */
	public String getDisplayLabel(int position)
	{
		String preLabel = super.getDisplayLabel(position);
		if (preLabel != null)
		{
			String labelPrefix = this.getPrefixLabel(position);
			if (labelPrefix != null)
			{
				preLabel = labelPrefix + preLabel;
			}
		}
		else
		{
			preLabel = null;
		}
		return preLabel;
	}

	public String getPrefixLabel(int position)
	{
		// Position 0 gives "1- " and position 4 gives "5- ". Numbering switched off or an
		// out-of-range position gives null, which leaves the label unchanged.
		return (this.isDisplayNumberEnabled() && (position >= 0) && (position < this.getRealCount())) ? ((position + 1) + "- ") : null;
	}

}
