/*
 * A menu screen that offers three ways to enter an address for the current input mode: voice,
 * keyboard, or a pick from the saved favorites. Each choice opens another screen through
 * launchContextualMenuScreen. The voice path geocodes the first recognition match and then shows
 * either a validation screen for the found address or a yes/no no-match screen. The mode given to
 * the constructor picks the title shown there.
 */
package com.garleza.gps.fragments.input;

import android.location.Address;
import android.os.Bundle;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.screen.scroll.FragmentAbstractVoiceRecognition;
import com.garleza.gps.R;
import com.garleza.gps.adapter.AddressAdapter;
import com.garleza.gps.adapter.FavAddressAdapter;
import com.garleza.gps.fragments.FragmentScreenListFavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.utils.GPSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class FragmentChoseInputMethod extends FragmentScreenListMenu {
	
	
	/**
	 * Set only by the four-argument constructor, and passed on to the screens launched from here.
	 */
	private GPSHelper.INPUT_MODE mode;
	
	
	/** Constructors **/
	public FragmentChoseInputMethod() {
		super();
	}
	
	public FragmentChoseInputMethod(int menuStringArrayId,
			int layoutListItemId, int titleStringArrayId,GPSHelper.INPUT_MODE mode) {
		super(menuStringArrayId, layoutListItemId, titleStringArrayId);
		this.mode=mode;
	}
	
	public void launch_vocalInput() {
		startVoiceRecognition();
	}
	
	public void launch_keyboardInput() {
		launchContextualMenuScreen(new FragmentComposeAddress(-1,mode));
	}
	
	/**
	 * All favorites are read into the adapter's list before the source is closed. Any mode other
	 * than START gets the destination title.
	 */
	public void launch_preferedInput() {
		
		FavoriteDataSource fvDS=new FavoriteDataSource(parent);
		fvDS.open();
		List<FavoriteAddress> fav = fvDS.getAllFavAddress();
		FavAddressAdapter adapter=new FavAddressAdapter(parent, R.layout.garleza_gps_content_list_item,fav);
		fvDS.close();
		int titleID;
		if(mode ==GPSHelper.INPUT_MODE.START){
			titleID=R.array.garleza_gps_validation_title_start;
		}
		else{
			titleID=R.array.garleza_gps_validation_title_dest;
		}
		FragmentScreen fs=new FragmentScreenListFavoriteAddress(adapter,titleID,mode);
		launchContextualMenuScreen(fs);
	}

	private void startVoiceRecognition() {
		launchContextualMenuScreen(new FragmentVoiceInput());
	}
	
	private class FragmentVoiceInput extends FragmentAbstractVoiceRecognition {

		private GPSHelper.AddressFactory addressFactory;
		/** Constructor **/
		public FragmentVoiceInput() {
			super(-2);
		}

		/**
		 * Cancels a geocode still running when the screen is paused.
		 */
		@Override
		public void onPause() {
			if(addressFactory != null){
				addressFactory.cancel(true);
			}
			super.onPause();
		}
		
		@Override
		public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
			return new FragmentKeyboard.NavigationKeyboardBuilder()				
					.addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041")
					.addKey(FragmentKeyboard.KeyboardEventEnum.MENU, "\ue047")
					.buildAsList();
		}

		@Override
		public void parseRecognitionResults(Bundle results) {
			ArrayList<String> matches = extractStringArrayList(results);
			Log.e("FragmentChooseInputMethod", "VoiceReco results : "+results);
			// geocode the best match
			if (matches.size() >0) {
				String match = matches.get(0);
				addressFactory=new GPSHelper.AddressFactory(parent, 0);
				addressFactory.execute(match);
				Address address = null;
				// If the wait is interrupted or the lookup throws, the error is logged and address
				// stays null, which leads to the no-match screen.
				try {
					address = addressFactory.get();
				} catch (InterruptedException e1) {
					Log.e("FragmentChoseInputMethod", "",e1);
				} catch (ExecutionException e1) {
					Log.e("FragmentChoseInputMethod", "",e1);
				}
				if(address != null){
					// Stays -1 for any mode other than the three listed.
					int titleId = -1;
					switch (FragmentChoseInputMethod.this.mode) {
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
							new FragmentGPSAddressValidation(adapter,titleId,FragmentChoseInputMethod.this.mode), true);
					// Returning here skips the no-match screen below, which is reached for an
					// empty match list or a null address.
					return;
				}	
			}
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenScrollYesNo(getResources().getStringArray(R.array.garleza_gps_validation_no_match)[0],getResources().getStringArray(R.array.garleza_gps_validation_no_match)[1]),true);
		}
	}

	
}
