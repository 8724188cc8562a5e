/*
 * Lists the saved favourite addresses and serves three flows chosen by mode: picking a start
 * address, picking a destination, or managing favourites. Rows come from FavoriteDataSource and
 * are reloaded into the FavAddressAdapter on resume, on the MENU key and on each filter change.
 * Choosing a row, by YES on the cursor or by a touch outside blind mode, turns the favourite into
 * an android.location.Address. Depending on mode, that address goes to the GPSWrapper or to a
 * go-to-or-from screen. Context menus are built only in FAVORITE mode.
 */
package com.garleza.gps.fragments;

import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.FavAddressAdapter;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.input.FragmentChoseInputMethod;
import com.garleza.gps.fragments.menu.FragmentFavoriteAddressMenu;
import com.garleza.gps.fragments.menu.FragmentScreenFavoriteGoToOrFrom;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSWrapper;

import java.util.List;

/**
 * Fragment showing the favorite list.
 */
public class FragmentScreenListFavoriteAddress extends
		FragmentScreenListDynamicFilter {
	/**
	 * Defaults to FAVORITE for the no-argument constructor; only the adapter constructor sets
	 * another mode.
	 */
	private GPSHelper.INPUT_MODE mode = GPSHelper.INPUT_MODE.FAVORITE;

	public FragmentScreenListFavoriteAddress() {
		super();

	}

	public FragmentScreenListFavoriteAddress(FavAddressAdapter adapter,
			int titleList, GPSHelper.INPUT_MODE modeGPS) {
		super(adapter, titleList);
		mode = modeGPS;

	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch (event) {
		case MENU:
			if (mode == GPSHelper.INPUT_MODE.FAVORITE) {
				// The cursor may sit on an index with no favourite behind it, so fav stays null
				// unless the index is below the real item count.
				int position = getIndexCursor();
				FavoriteAddress fav = null;
				// Favorite under the cursor, if any.
				if (position < getRealCount()) {
					fav = ((FavAddressAdapter) getAdapter())
							.getFavoriteAddress(position);
				}
				FragmentScreenListContextual fs;
				// An empty list gets the no-element menu; otherwise the full context menu is built
				// around the favourite under the cursor.
				if (getRealCount() == 0) {
					fs = new FragmentFavoriteAddressMenu(
							R.array.garleza_gps_fav_context_menu_no_element,
							R.layout.layout_list_item,
							R.array.garleza_gps_fav_context_title, fav);
				} else {
					fs = new FragmentFavoriteAddressMenu(
							R.array.garleza_gps_fav_context_menu,
							R.layout.layout_list_item,
							R.array.garleza_gps_fav_context_title, fav);
				}
				launchContextualMenuScreen(fs);
				// The list is reloaded right after the menu is launched, so the rows reflect the
				// stored favourites.
				refreshList();
				mAdapter.notifyDataSetChanged();
			}

			break;
		case YES:
			launchAction(getIndexCursor());
			break;
		default:
			break;
		}

	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		FragmentFavoriteAddressMenu f = null;
		if (mode == GPSHelper.INPUT_MODE.FAVORITE) {
			f = new FragmentFavoriteAddressMenu(
					R.array.garleza_gps_fav_context_menu_no_element,
					R.layout.layout_list_item,
					R.array.garleza_gps_fav_context_title, null);

		}
		return f;
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {
		FragmentFavoriteAddressMenu fs;
		// Returns null outside FAVORITE mode or when the position falls outside the real items,
		// for example -1 or the count itself.
		if ((mode != GPSHelper.INPUT_MODE.FAVORITE) || (position < 0)
				|| (position >= getRealCount())) {
			fs = null;
		} else {
			FavoriteAddress fav = ((FavAddressAdapter) getAdapter())
					.getFavoriteAddress(position);
			fs = new FragmentFavoriteAddressMenu(
					R.array.garleza_gps_fav_context_menu_contextual,
					R.layout.layout_list_item,
					R.array.garleza_gps_fav_context_title, fav);
		}
		return fs;
	}

	private void launchAction(int position) {
		// Indexes at or beyond the real item count do nothing.
		if (position < getRealCount()) {
			GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
			FavoriteAddress address = ((FavAddressAdapter) mAdapter)
					.getFavoriteAddress(position);
			Address ad = new Address(null); // constructor with null
			ad.setLatitude(address.getLat());
			ad.setLongitude(address.getLon());
			ad.setAddressLine(0, address.getDescription());
			ad.setFeatureName(address.getDescription());

			if (mode == GPSHelper.INPUT_MODE.START) {

				if (wrapper == null) {
					wrapper = new GPSWrapper(parent);
				}
				// clear all the addresses
				wrapper.clearAddresses();

				// then set start address
				wrapper.setStartAddress(ad);

				// go to the next step
				launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentChoseInputMethod(
								R.array.garleza_gps_chose_input_menu,
								R.layout.layout_list_item,
								R.array.garleza_gps_title_input_dest,
								GPSHelper.INPUT_MODE.DESTINATION), true);

			} else if (mode == GPSHelper.INPUT_MODE.DESTINATION) {
				// Without a start address the waiting screen is shown; otherwise the flow moves on
				// to choosing the means of transport.
				wrapper.setDestAddress(ad);
				if (wrapper.getStartAddress() == null) {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentWaitingForStartLocation(parent
									.getResources().getString(
											R.string.garleza_gps_waiting_text_display)),
							true);
				} else {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenMeansOfTransports(), true);
				}

			} else if (mode == GPSHelper.INPUT_MODE.FAVORITE) {
				launchContextualMenuScreen(new FragmentScreenFavoriteGoToOrFrom(
						ad));
			}
		}

	}

	@Override
	public void onResume() {
		refreshList();
		super.onResume();
	}

	@Override
	public boolean setDividerVisible() {

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Touch selection is ignored in blind mode, where YES on the cursor selects instead.
		if (!isBlindMode()) {
			vibrate();
			launchAction(arg2);
		}

	}

	private void refreshList() {
		if (parent != null) {
			// Opens the data source, reads every favourite and closes it again, so no connection
			// stays open between refreshes; with no parent or no adapter nothing is displayed.
			FavoriteDataSource fvDS = new FavoriteDataSource(parent);
			fvDS.open();
			List<FavoriteAddress> fav = fvDS.getAllFavAddress();
			fvDS.close();
			// Display the content of the list with a favAdapter

			if (mAdapter != null) {
				((FavAddressAdapter) mAdapter).setFavoriteList(fav);
				((FavAddressAdapter) mAdapter).updateFavDisplay();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onFilterUpdate(String filter) {
		// A non-empty filter first reloads the full list, then narrows it with the lowercased
		// text, so "Home" filters by "home"; an empty filter restores the full list.
		if (!filter.equals("")) {
			refreshList();
			((FavAddressAdapter) mAdapter).updateFavDisplay(filter
					.toLowerCase());
		} else {
			refreshList();
		}
		mAdapter.notifyDataSetChanged();
	}
}
