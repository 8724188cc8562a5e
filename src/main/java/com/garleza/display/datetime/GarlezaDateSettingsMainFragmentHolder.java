package com.garleza.display.datetime;

import com.garleza.display.screen.list.adapters.TextViewList;

/**
 * View holder stored as the tag of each date row, holding its label and value text views.
 */
public class GarlezaDateSettingsMainFragmentHolder {

	public TextViewList textViewListDateInformation;

    public TextViewList textViewListDateValue;
    
    /** The value of the text size value in the {@link TextSizeWrapper}
     *  This textSize value must help the {@link GarlezaDateSettingsMainFragmentAdapter}
     *  know if the {@link GarlezaDateSettingsMainFragmentHolder} is
     *  set according to the Text size or not.	*/
    public float textSize;
    
    public GarlezaDateSettingsMainFragmentHolder(final TextViewList textViewListDateInformation, final TextViewList textViewListDateValue) {
    	this.textViewListDateInformation = textViewListDateInformation;
    	this.textViewListDateValue = textViewListDateValue;
    }
}
