package com.garleza.news.utils;

import android.content.Context;

import com.garleza.news.R;

import java.util.Comparator;

public class CompareNewspapers implements Comparator<String>
{
	private Context context = null;
	public CompareNewspapers(Context context)
	{
		this.context = context;
	}
	
	@Override
	public int compare(String lhs, String rhs)
    {
		// Returns 1 only when lhs is the favourite string. Every other pair compares as equal (0).
		return (lhs.equals(context.getResources().getString(R.string.garleza_news_favorite_cheat))) ? 1 : 0;
    }
}
