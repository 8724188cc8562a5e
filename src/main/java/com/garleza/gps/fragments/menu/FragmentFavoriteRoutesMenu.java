/*
 * Contextual menu for one saved route, identified by the row id given to the constructor; delete
 * removes that route and closes the menu. An id of -1, the default with the no-argument
 * constructor, makes delete do nothing.
 */
package com.garleza.gps.fragments.menu;

import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;

public class FragmentFavoriteRoutesMenu extends FragmentScreenListContextual {

	private long id=-1;

	public FragmentFavoriteRoutesMenu(){
		super();
	}
	public FragmentFavoriteRoutesMenu(int idArray, int listLayoutId,
			int titleArray, long id) {
		super(idArray, listLayoutId, titleArray);
		this.id=id;
	}

	public void fav_delete(){
		if(id!=-1){
			FavoriteDataSource fvDS= new FavoriteDataSource(parent);
			fvDS.open();
			fvDS.deleteRoute(id);
			fvDS.close();
			parent.finishCurrentFragment();
		}
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}
}
