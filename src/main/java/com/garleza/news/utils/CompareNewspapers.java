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
		// Returns 1 when only lhs is the favourite string, -1 when only rhs is. Every other pair compares as equal (0).
		String favorite = context.getResources().getString(R.string.garleza_news_favorite_cheat);
		boolean lhsFavorite = lhs.equals(favorite);
		boolean rhsFavorite = rhs.equals(favorite);
		return (lhsFavorite == rhsFavorite) ? 0 : (lhsFavorite ? 1 : -1);
    }
}
