/*
 * Sleep-timer menu: each action method hands a delay in milliseconds to the TimeoutManager and
 * closes the screen. filterAdapterList hides the timeout_0 entry while the manager is not
 * activated.
 */
package com.garleza.audioreader.fragments.common.fragments;

import com.garleza.audioreader.R;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.util.ArrayList;

public class FragmentListTimeout extends FragmentScreenListMenu {

	private TimeoutManager toManager;
	public FragmentListTimeout(TimeoutManager toManager) {
		super (R.array.garleza_audioreader_menu_timeout_list,
				R.layout.layout_list_item,
				R.array.garleza_audioreader_title_timeout_list);
		this.toManager = toManager;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}


	/**
	 * -1L is passed for the timeout_0 entry. Each action skips the manager when it is null but
	 * still closes the screen.
	 */
	public void action_timeout_0() {
		if (toManager != null) toManager.setTimeoutRunnable(-1L);
		parent.finishCurrentFragment();
	}
	public void action_timeout_15() {
		// 15 minutes is 15*60*1000 = 900000 ms; the L suffix makes the product a long.
		if (toManager != null) toManager.setTimeoutRunnable(15*60*1000L);
		parent.finishCurrentFragment();
	}
	public void action_timeout_30() {
		if (toManager != null) toManager.setTimeoutRunnable(30*60*1000L);
		parent.finishCurrentFragment();
	}
	public void action_timeout_45() {
		if (toManager != null) toManager.setTimeoutRunnable(45*60*1000L);
		parent.finishCurrentFragment();
	}
	public void action_timeout_60() {
		if (toManager != null) toManager.setTimeoutRunnable(60*60*1000L);
		parent.finishCurrentFragment();
	}
	
	@Override
	public void filterAdapterList() {
		
		ArrayList<Integer> blacklist = new ArrayList<Integer>();
		
		if (toManager != null && !toManager.isActivated()) {
			blacklist.add(R.array.garleza_audioreader_timeout_0);
		}
		
		if (mAdapter == null || getAdapter().listElements.length <= 0)
			return;
		
		// The array is sized as if each blacklisted id occurs once in listElements: five entries
		// with timeout_0 removed leave four.
		int[] newList = new int[getAdapter().listElements.length - blacklist.size()];
		int index = 0;
		for (int i = 0; i < getAdapter().listElements.length; ++i) {
			if (blacklist.contains(getAdapter().listElements[i])) {
				continue;
			}
			newList[index++] = getAdapter().listElements[i];
		}
		
		getAdapter().listElements = newList;
		getAdapter().notifyDataSetChanged();
	}
}
