package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;

public class LabelBuilderConstant
		implements LabelBuilder
{

	protected GarlezaLabel label = null;

	public LabelBuilderConstant(GarlezaLabel label)
	{
		super();
		this.label = label;
	}

	/*
	 * LabelBuilder
	 */

	@Override
	public GarlezaLabel buildLabel(Context context)
	{
		// Builds a new GarlezaLabel from the stored one on every call, rather than returning the
		// stored object.
		return new GarlezaLabel(this.label);
	}
}
