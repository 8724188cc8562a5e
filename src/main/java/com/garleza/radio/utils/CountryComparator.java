package com.garleza.radio.utils;

import com.garleza.utilities.UtilityBox;

import java.util.Comparator;

public class CountryComparator implements Comparator<CountryItem>
{
	@SuppressWarnings("unused")
	private static final String TAG = CountryComparator.class.getSimpleName();
	
	@Override
	public int compare ( CountryItem lhs, CountryItem rhs )
	{
		int compte = 0;
		// Null items, items without a locale and hidden items compare as equal to anything.
		if ( rhs == null ||  lhs == null || rhs.getLocale() == null || lhs.getLocale() == null || !lhs.isVisible() || !rhs.isVisible() )
		{
			// pas de comparaison possible
		}
		else
		{			
			// Compares country names shown in the default locale, with accents removed and case
			// ignored.
			String lhsCorrect = UtilityBox.removeAccents(lhs.getLocale().getDisplayCountry());
			String rhsCorrect = UtilityBox.removeAccents(rhs.getLocale().getDisplayCountry());
			compte = lhsCorrect.compareToIgnoreCase(rhsCorrect);
		}
		
		return compte;
	}	
}
