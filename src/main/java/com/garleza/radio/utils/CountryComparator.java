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
		// Null items, items without a locale and hidden items compare as equal to each other
		// and are placed before the other items.
		boolean lhsComparable = lhs != null && lhs.getLocale() != null && lhs.isVisible();
		boolean rhsComparable = rhs != null && rhs.getLocale() != null && rhs.isVisible();
		if ( !lhsComparable || !rhsComparable )
		{
			// pas de comparaison possible
			compte = ( lhsComparable ? 1 : 0 ) - ( rhsComparable ? 1 : 0 );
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
