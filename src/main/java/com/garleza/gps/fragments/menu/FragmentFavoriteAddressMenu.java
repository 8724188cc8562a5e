/*
 * Contextual menu for one saved favorite address, offering a new favorite entry, deletion and
 * renaming. Deleting and renaming act on the FavoriteAddress given to the constructor and do
 * nothing when it is null. Renaming opens a text-edit screen prefilled with the current alias. On
 * YES it writes the edited alias back with the description and coordinates unchanged, then closes
 * the edit screen.
 */
package com.garleza.gps.fragments.menu;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.gps.R;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.input.FragmentChoseInputMethod;
import com.garleza.gps.utils.GPSHelper;

public class FragmentFavoriteAddressMenu extends FragmentScreenListContextual {

	private FavoriteAddress address;

	
	public FragmentFavoriteAddressMenu(){
		super();
	}

	public FragmentFavoriteAddressMenu(int idArray, int listLayoutId,
			int titleArray, FavoriteAddress address) {
		super(idArray, listLayoutId, titleArray);
		this.address=address;
	}

	public void fav_launch_new_input(){
		// The chooser opens in FAVORITE mode, the mode under which the address validation list
		// saves its pick as a new favorite.
		launchContextualMenuScreen(new FragmentChoseInputMethod(
				R.array.garleza_gps_chose_input_menufav,
				R.layout.layout_list_item,
				R.array.garleza_gps_title_input_fav,
				GPSHelper.INPUT_MODE.FAVORITE));
	}
	
	public void fav_delete(){
		if(address!=null){
			FavoriteDataSource fvDS= new FavoriteDataSource(parent);
			fvDS.open();
			fvDS.deleteFavAddress(address);
			fvDS.close();
			parent.finishCurrentFragment();
		}
	}
	
	public void fav_rename(){
		if(address!=null){
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenScrollEditText(R.array.garleza_gps_string_type_text){
				
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
					View v=super.onCreateView(inflater, container, savedInstanceState);
					// The prefill is trimmed, which removes the trailing space added when the
					// alias is saved below.
					setTextContent(address.getAlias().trim());
					return v;
				}
				
				@Override
				public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
					super.handleKeyEvent(event);
					switch (event) {
					case YES:					
						FavoriteDataSource fvDS= new FavoriteDataSource(parent);
						fvDS.open();	
						ContentValues values=new ContentValues();
						values.put("description",address.getDescription());
						values.put("lat",address.getLat());
						values.put("lon",address.getLon());
						// A non-empty alias gets one trailing space, e.g. "Home" is stored as
						// "Home "; an empty alias stays empty.
						values.put("alias",getEditTextContent()+((getEditTextContent().equals("")?"":" ")));
						// A failed update is only logged; the source is still closed and the
						// screen still closes.
						try{
							fvDS.updateFavAddress(address,values);
						}catch(Exception e){
							Log.e("TAG GPS DATAS", "CREATE OR UPDATE ALIAS OF ADDRESS",e);
						}
						fvDS.close();
						parent.finishCurrentFragment();
						break;
					default:
					}
				}		
			},true);

		}
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}
}
