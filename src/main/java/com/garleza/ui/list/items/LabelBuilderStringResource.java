/*
 * Builds a label from string resource ids for the display and read text. When an extra builder is
 * set, its label is appended.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;

public class LabelBuilderStringResource
		implements LabelBuilder
{

	/*
	 * Attributes
	 */
	protected int labelDisplayResId = 0;

	protected int labelReadResId = 0;

	/**
	 * An optional builder whose non-null label is appended, for example an enabled or disabled
	 * suffix.
	 */
	protected LabelBuilder extraBuilder = null;

	/*
	 * Constructeur
	 */
	public LabelBuilderStringResource(int labelDisplayResId, int labelReadResId, LabelBuilder extraBuilder)
	{
		super();
		this.labelDisplayResId = labelDisplayResId;
		this.labelReadResId = labelReadResId;
		this.extraBuilder = extraBuilder;
	}

	public LabelBuilderStringResource(int labelResId)
	{
		// The same resource is used for both the display text and the read text.
		this(labelResId, labelResId, null);
	}

	public LabelBuilderStringResource(int labelResId, LabelBuilder extraBuilder)
	{
		this(labelResId, labelResId, extraBuilder);
	}

	/*
	 * LabelBuilder
	 */

	@Override
	public GarlezaLabel buildLabel(Context context)
	{
		String labelDisplay = "";
		// A display id of 0 or less leaves the display text empty.
		if (this.labelDisplayResId > 0)
		{
			labelDisplay = context.getString(this.labelDisplayResId);
		}
		GarlezaLabel label = null;
		// Without a read resource, the single-argument GarlezaLabel constructor is used.
		if (this.labelReadResId > 0)
		{
			String labelRead = context.getString(this.labelReadResId);
			label = new GarlezaLabel(labelDisplay, labelRead);
		}
		else
		{
			label = new GarlezaLabel(labelDisplay);
		}
		// A null extra builder or a null extra label leaves the label as built.
		if (this.extraBuilder != null)
		{
			GarlezaLabel extraLabel = this.extraBuilder.buildLabel(context);
			if (extraLabel != null)
			{
				label.append(extraLabel);
			}
		}
		return label;
	}

}
