/*
 * A text-entry screen, with lower-case letter and numeric keyboards, where the user types an
 * address; on YES the text is geocoded in the background. The result decides the next screen:
 * either a validation screen for the found address, titled by the input mode, or a yes/no no-match
 * screen. The pending lookup is kept in a field so that a later YES or leaving the screen can
 * cancel it.
 */
package com.garleza.gps.fragments.input;

import android.location.Address;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.gps.R;
import com.garleza.gps.adapter.AddressAdapter;
import com.garleza.gps.utils.GPSHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class FragmentComposeAddress extends FragmentScreenScrollEditText {

	private GPSHelper.INPUT_MODE mode;
	private GPSHelper.AddressFactory addressFactory;

	/** Constructors **/
	public FragmentComposeAddress() {
		super();
	}
	
	public FragmentComposeAddress(int titleStringId,GPSHelper.INPUT_MODE mode) {
		super(titleStringId);
		this.mode=mode;
	}
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>(
				Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER,FragmentKeyboard.KeyboardType.NUMERIC));
	}
	
	@Override
	public void onDestroy() {
		// Cancels geocoding still pending when the screen is left; a pause lets it finish.
		if(addressFactory != null){
			addressFactory.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class handles every key first; only YES adds behavior here.
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			// A lookup still pending for an earlier YES is dropped; only the latest text is shown.
			if(addressFactory != null){
				addressFactory.cancel(true);
			}
			addressFactory=new GPSHelper.AddressFactory(parent, 0){
				@Override
				protected void onPostExecute(Address address) {
					// A failed lookup gives a null address and the no-match screen is shown.
					if(address != null){
						// Stays -1 for any mode other than the three listed; mode is the one given
						// to the constructor.
						int titleId = -1;
						switch (mode) {
						case START:
							titleId = R.array.garleza_gps_validation_title_start;
							break;
						case DESTINATION:
							titleId = R.array.garleza_gps_validation_title_dest;
							break;
						case FAVORITE:
							titleId = R.array.garleza_gps_validation_title_fav;
							break;
						default:
							break;
						}
						ArrayList<Address> addresses = new ArrayList<Address>();
						addresses.add(address);
						AddressAdapter adapter=new AddressAdapter(parent, R.layout.garleza_gps_content_list_item, addresses);
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
								new FragmentGPSAddressValidation(adapter,titleId,mode), true);
						// Returning here keeps the no-match screen from launching after a
						// successful lookup.
						return;
					}
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenScrollYesNo(getResources().getStringArray(R.array.garleza_gps_validation_no_match)[0],getResources().getStringArray(R.array.garleza_gps_validation_no_match)[1]),true);
				}
			};
			// The current edit text is the query, and the result arrives in onPostExecute above.
			addressFactory.execute(getEditTextContent());
			break;
		default:
			break;
		}
	}

}
