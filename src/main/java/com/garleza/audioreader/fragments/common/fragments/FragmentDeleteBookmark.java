/*
 * Confirmation screen that shows the delete-bookmark message and, on yes or DEL, deletes the
 * bookmark with the given id and closes itself.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.utils.BookmarksUtils;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;

import java.util.Map;

public class FragmentDeleteBookmark extends FragmentScreenScrollTextView {

	/**
	 * Id passed to BookmarksUtils.deleteBookmark once the user confirms.
	 */
	private long bookmarkId;
	
	public FragmentDeleteBookmark(long bookmarkId) {
		this.bookmarkId = bookmarkId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		setTextContent(parent.getResources().getStringArray(
				R.array.garleza_audioreader_delete_bookmark_msg)[0]);

		return view;

	}
	
	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		// Maps DEL to a screen-type destination on top of the parent's map.
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> map = super.getDestinationTypesList();
		map.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return map;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		
		// Yes and DEL are held back from the parent so that only the deletion below handles them;
		// every other key goes to the parent and then reaches the empty default.
		if (event != FragmentKeyboard.KeyboardEventEnum.DEL && event != FragmentKeyboard.KeyboardEventEnum.YES){
			super.handleKeyEvent(event);
		}
		
		switch (event) {
		case YES:
		case DEL:
			vibrate();
			BookmarksUtils.deleteBookmark(parent, bookmarkId);
			parent.finishCurrentFragment();
			break;
		default:
			break;
		}
		
	}

}
