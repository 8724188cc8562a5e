/*
 * Builds a label that marks its origin label as selected when a LabelBuilderSelectedState says so.
 * The marker comes from two string resources, one for the displayed text and one for the read
 * text. LabelPosition places the marker before or after the origin. When the state is null or not
 * selected, the origin label object itself is returned.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.R;
import com.garleza.minigames.utils.GarlezaLabel;

public class LabelBuilderSelected
		implements LabelBuilder
{

	public static enum LabelPosition
	{
		Left, Right
	}

	/*
	 * Attributes
	 */
	protected GarlezaLabel originLabel = null;

	protected LabelBuilderSelectedState labelBuilderSelectedState = null;

	protected LabelPosition labelPosition = null;

	/**
	 * These defaults stay in use whenever the constructor receives an id of 0 or less, because the
	 * setters ignore non-positive ids.
	 */
	protected int selectedLabelDisplayResId = R.string.list_item_selected_display;

	protected int selectedLabelReadResId = R.string.list_item_selected_read;

	/*
	 * Constructeur
	 */

	public LabelBuilderSelected(GarlezaLabel originLabel, LabelBuilderSelectedState labelBuilderSelectedState, LabelPosition selectedLabelPosition,
			int selectedLabelDisplayResId, int selectedLabelReadResId)
	{
		this.setOriginLabel(originLabel);
		this.setLabelBuilderSelectedState(labelBuilderSelectedState);
		this.setLabelPosition(selectedLabelPosition);
		this.setSelectedLabelDisplayResId(selectedLabelDisplayResId);
		this.setSelectedLabelReadResId(selectedLabelReadResId);
	}

	public LabelBuilderSelected(GarlezaLabel originLabel, LabelBuilderSelectedState labelBuilderSelectedState, LabelPosition selectedLabelPosition)
	{
		// Passing 0 for both ids keeps the default marker resources.
		this(originLabel, labelBuilderSelectedState, selectedLabelPosition, 0, 0);
	}

	/*
	 * G&S
	 */

	public GarlezaLabel getOriginLabel()
	{
		return this.originLabel;
	}

	public void setOriginLabel(GarlezaLabel originLabel)
	{
		this.originLabel = originLabel;
	}

	public LabelBuilderSelectedState getLabelBuilderSelectedState()
	{
		return this.labelBuilderSelectedState;
	}

	public void setLabelBuilderSelectedState(LabelBuilderSelectedState labelBuilderSelectedState)
	{
		this.labelBuilderSelectedState = labelBuilderSelectedState;
	}

	public LabelPosition getLabelPosition()
	{
		return this.labelPosition;
	}

	public void setLabelPosition(LabelPosition labelPosition)
	{
		this.labelPosition = labelPosition;
	}

	public int getSelectedLabelDisplayResId()
	{
		return this.selectedLabelDisplayResId;
	}

	public void setSelectedLabelDisplayResId(int selectedLabelDisplayResId)
	{
		// A non-positive id is ignored and the previous value is kept.
		if (selectedLabelDisplayResId > 0)
		{
			this.selectedLabelDisplayResId = selectedLabelDisplayResId;
		}
	}

	public int getSelectedLabelReadResId()
	{
		return this.selectedLabelReadResId;
	}

	public void setSelectedLabelReadResId(int selectedLabelReadResId)
	{
		if (selectedLabelReadResId > 0)
		{
			this.selectedLabelReadResId = selectedLabelReadResId;
		}
	}

	/*
	 * LabelBuilder
	 */

	@Override
	public GarlezaLabel buildLabel(Context context)
	{
		GarlezaLabel label = null;
		// A null state counts as not selected.
		if ((this.getLabelBuilderSelectedState() != null) && (this.getLabelBuilderSelectedState().isSelected(context)))
		{
			String displayPrex = context.getResources().getString(this.getSelectedLabelDisplayResId());
			String readPrefix = context.getResources().getString(this.getSelectedLabelReadResId());
			switch (this.getLabelPosition())
			{
				case Right:
					// Right works on a copy of the origin, adding a space and then the display and
					// read marker pair, so the stored origin is not modified.
					label = new GarlezaLabel(this.getOriginLabel());
					label.append(GarlezaLabel.Predefined.SpaceSeparator.buildLabel());
					label.append(displayPrex, readPrefix);
					break;
				case Left:
					// Left starts with the display marker and an empty read part, then adds a
					// space and the origin. The read marker goes last after a space, so the read
					// text names the item before its selected state.
					label = new GarlezaLabel(displayPrex, "");
					label.append(GarlezaLabel.Predefined.SpaceSeparator.buildLabel());
					label.append(this.getOriginLabel());
					label.append("", " " + readPrefix);
					break;
			}
		}
		else
		{
			// This is the same object as the stored origin, not a copy.
			label = this.getOriginLabel();
		}
		return label;
	}
}
