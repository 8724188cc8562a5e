/*
 * A list entry with an id, an optional tag and a current label that refreshLabel recomputes from a
 * Context. The label comes from the LabelBuilder when one is set, otherwise from the fixed origin
 * label. It becomes null when the VisibleStateBuilder reports the item hidden. getLabel returns
 * null until the first refresh. An optional ViewUpdater lets the adapter change the row's view
 * after binding.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;

public class ListItem
{

	/*
	 * Attributes
	 */
	protected int id = -7310;

	/**
	 * Used as the label when no labelBuilder is set, returned as the same object.
	 */
	protected GarlezaLabel originLabel = null;

	protected LabelBuilder labelBuilder = null;

	protected VisibleStateBuilder visibleStateBuilder = null;

	protected ViewUpdater viewUpdater = null;

	protected Object tag = null;

	/**
	 * Result of the last refreshLabel. It is null before any refresh or while the item is hidden.
	 */
	protected GarlezaLabel label = null;

	/*
	 * Constructeur
	 */
	protected ListItem(int id, GarlezaLabel originLabel, LabelBuilder labelBuilder, VisibleStateBuilder visibleStateBuilder,
			ViewUpdater viewUpdater)
	{
		super();
		this.id = id;
		this.originLabel = originLabel;
		this.labelBuilder = labelBuilder;
		this.visibleStateBuilder = visibleStateBuilder;
		this.viewUpdater = viewUpdater;
	}

	public ListItem(GarlezaLabel originLabel)
	{
		// Items created without an id all share the default -7310, so ids only tell items apart
		// when given explicitly.
		this(-7310, originLabel);
	}

	public ListItem(int id, GarlezaLabel originLabel)
	{
		this(id, originLabel, null, null);
	}

	public ListItem(int id, GarlezaLabel originLabel, ViewUpdater viewUpdater)
	{
		this(id, originLabel, null, null, viewUpdater);
	}

	public ListItem(int id, GarlezaLabel originLabel, VisibleStateBuilder visibleStateBuilder, ViewUpdater viewUpdater)
	{
		this(id, originLabel, null, visibleStateBuilder, viewUpdater);
	}

	public ListItem(int id, LabelBuilder labelBuilder)
	{
		this(id, null, labelBuilder, null, null);
	}

	public ListItem(int id, LabelBuilder labelBuilder, VisibleStateBuilder visibleStateBuilder)
	{
		this(id, null, labelBuilder, visibleStateBuilder, null);
	}

	public ListItem(int id, LabelBuilder labelBuilder, ViewUpdater viewUpdater)
	{
		this(id, null, labelBuilder, null, viewUpdater);
	}

	/*
	 * G&S
	 */

	public int getId()
	{
		return this.id;
	}

	public GarlezaLabel getOriginLabel()
	{
		return this.originLabel;
	}

	public LabelBuilder getLabelBuilder()
	{
		return this.labelBuilder;
	}

	public VisibleStateBuilder getVisibleStateBuilder()
	{
		return this.visibleStateBuilder;
	}

	public ViewUpdater getViewUpdater()
	{
		return this.viewUpdater;
	}

	public Object getTag()
	{
		return this.tag;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/*
	 * label
	 */
	public GarlezaLabel getLabel()
	{
		return this.label;
	}

	public void refreshLabel(Context context)
	{
		// Visibility is checked first, so the builder of a hidden item is never called.
		if ((this.getVisibleStateBuilder() != null) && (!this.getVisibleStateBuilder().isVisible(context)))
		{
			this.label = null;
		}
		else if (this.getLabelBuilder() != null)
		{
			this.label = this.getLabelBuilder().buildLabel(context);
		}
		else
		{
			this.label = this.getOriginLabel();
		}
	}
}
