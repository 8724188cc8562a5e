/*
 * Holds one shared list of newspaper elements and answers lookups on it by displayed name or by
 * locale. initialize must run first with a Context: it creates the empty list and keeps the
 * Context for reading resource strings. Callers then fill the list with add, empty it with clear
 * and query it. Each name lookup returns the first match or null.
 */
package com.garleza.news.utils;

import android.content.Context;
import android.util.Log;

import com.garleza.news.R;

import java.util.ArrayList;
import java.util.Iterator;

public class StorageAllNewspapers
{

	private static final String TAG = StorageAllNewspapers.class.getSimpleName();

	//
	//**************************************************************************
	// STORAGE_ALL_NEWSPAPERS
	//**************************************************************************
	//
	public final static StorageAllNewspapers STORAGE_ALL_NEWSPAPERS = new StorageAllNewspapers();

	//
	//**************************************************************************
	// Private Properties
	//**************************************************************************
	//
	private ArrayList<NewsHelper.Element> elements = null;

	/**
	 * Used only to read the placeholder name in getArraySpecific.
	 */
	private Context context = null;

	//
	//**************************************************************************
	// Constructor
	//**************************************************************************
	//
	private StorageAllNewspapers()
	{
		super();
	}

	//
	//**************************************************************************
	// Public operations
	//**************************************************************************
	//
	public void initialize(Context activity)
	{
		// Each call replaces the list with a new empty one, discarding earlier entries.
		context = activity;
		// Initialize array of elements (newspapers with different locale)
		elements = new ArrayList<NewsHelper.Element>();
	}

	public void setArray(ArrayList<NewsHelper.Element> base)
	{
	}

	public ArrayList<NewsHelper.Element> getArray()
	{
		return elements;
	}

	public boolean isEmpty()
	{
		boolean empty = true;
		// Before initialize the list is null, which counts as empty.
		if (elements == null)
		{
			empty = true;
		}
		else
		{
			empty = elements.isEmpty();
		}
		return empty;
	}

	public String getLocaleFromNewspaper(String spinnerContent)
	{
		String locale = null;
		for (NewsHelper.Element newspaper : this.elements)
		{
			if (newspaper.name.equals(spinnerContent))
			{
				locale = newspaper.locale;
				break;
			}
		}
		return locale;
	}

	public ArrayList<NewsHelper.Element> getArraySpecific(String locale)
	{
		Log.d(TAG, "getArraySpecific : locale >" + locale + "<");
		ArrayList<NewsHelper.Element> localeNewspapers = new ArrayList<NewsHelper.Element>();
		// Locale strings must match exactly, so "fr" and "fr_FR" are different.
		for (NewsHelper.Element newspaper : this.elements)
		{
			if (newspaper.locale.equals(locale))
			{
				localeNewspapers.add(newspaper);
			}
		}
		// We add empty newspaper in the list of favorite newspapers if the list is empty. Empty newspaper informs user that he needs to select one.
		if (localeNewspapers.isEmpty() == true)
		{
			// Placeholder with id -1 named by the first entry of that string array, so the
			// returned list is never empty.
			localeNewspapers.add(new NewsHelper.Element(-1, context.getResources().getStringArray(R.array.garleza_news_list_favorite_empty)[0], "no"));
		}
		return localeNewspapers;
	}

	public void clear()
	{
		// Throws NullPointerException if initialize has not run, as add does too.
		elements.clear();
	}

	public void add(NewsHelper.Element item)
	{
		elements.add(item);
	}

	public NewsHelper.Element getElement(String spinnerContent)
	{
		NewsHelper.Element found = null;
		Iterator<NewsHelper.Element> iterator = elements.iterator();
		while (iterator.hasNext())
		{
			NewsHelper.Element element = iterator.next();
			if (element.name.equals(spinnerContent))
			{
				found = element;
				break;
			}
		}
		return found;
	}

	public String getIDFromNewspaper(String spinnerContent)
	{
		String id = null;
		for (NewsHelper.Element newspaper : this.elements)
		{
			if (newspaper.name.equals(spinnerContent))
			{
				// The int id is returned as text, e.g. 7 becomes "7"; null means no name matched.
				id = String.valueOf(newspaper.id);
				break;
			}
		}
		return id;
	}

}
