/*
 * Base for contextual list menus opened over a reading screen. While building its view, it adds
 * the active timeout in minutes to the timeout entry and marks the entry for the current move mode
 * with " *". set_timeout opens the timeout list. launchInfoScreen reports a message to the target
 * fragment, which must be a BetterTTSTextBook, and closes the menu.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;

public abstract class FragmentCommonBackMenu extends FragmentScreenListContextual {
	
	/**
	 * The reading screen's move mode when the menu was built; it decides which entry gets the
	 * star.
	 */
	private final TextBook.MOVE_MODE currentMoveMode;
	private TimeoutManager toManager;
	
	
	public FragmentCommonBackMenu(int array_id, TimeoutManager toManager, TextBook.MOVE_MODE moveMode) {
		super(array_id, R.layout.layout_list_item ,R.array.garleza_audioreader_menu_operation_title);
		this.toManager = toManager;
		currentMoveMode = moveMode;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// If timeout has been activated
		if (toManager != null && toManager.isActivated()){
			// The timeout is in milliseconds, and integer division by 60000 gives whole minutes,
			// so 150000 shows 2. The shown and spoken suffixes use separate minute words.
			setExtra(R.array.garleza_audioreader_set_timeout, " (" + 
					toManager.getCurrentTimeout()/(60 * 1000) + 
					" " +
					parent.getString(R.string.garleza_audioreader_word_min_display)+
					")", 
					toManager.getCurrentTimeout()/(60 * 1000) + 
					" " +
					parent.getString(R.string.garleza_audioreader_word_min_read));
			
		}
		
		// Any mode without a case marks nothing.
		switch (currentMoveMode){
		case STANDARD:
			setExtra(R.array.garleza_audioreader_navigation_standard, " *", "");
			break;
		case ONE_PAGE:
			setExtra(R.array.garleza_audioreader_navigation_by_page, " *", "");
			break;
		case TEN_PAGE:
			setExtra(R.array.garleza_audioreader_navigation_ten_page, " *", "");
			break;
		case HUNDRED_PAGE:
			setExtra(R.array.garleza_audioreader_navigation_hun_page, " *", "");
			break;
		case ONE_MIN:
			setExtra(R.array.garleza_audioreader_navigation_one_min, " *", "");
			break;
		case FIVE_MIN:
			setExtra(R.array.garleza_audioreader_navigation_five_min, " *", "");
			break;
		case THIRTY_MIN:
			setExtra(R.array.garleza_audioreader_navigation_thirty_min, " *", "");
			break;
		case CHAPTER:
			setExtra(R.array.garleza_audioreader_navigation_chapter, " *", "");
			break;
		case FILE:
			setExtra(R.array.garleza_audioreader_navigation_file, " *", "");
			break;
		default:
			break;
		}
		
		return v;
	}
	
	
	
	public void set_timeout(){
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListTimeout(toManager), true);
	}
	
	
	/**
	 * Uses element 0 of the given string array as the message.
	 */
	protected void launchInfoScreen(int resourceId){
		launchInfoScreen(parent.getResources().getStringArray(resourceId)[0]);
	}
	
	/**
	 * Shows the message as a toast. In blind mode it also queues the message on the reading
	 * screen's resume queue, where onDone speaks it ahead of any actions added later.
	 */
	protected void launchInfoScreen(final String message){
		final BetterTTSTextBook display = (BetterTTSTextBook) getTargetFragment();
		display.makeToast(message, null);
		if (display.isBlindMode()){
			display.registeOnResumeListener(new Runnable() {
				
				@Override
				public void run() {
					display.launchAudioTask(52, message, true, true, display.isBlindMode());
				}
			});
			
		} 
		parent.finishCurrentFragment();
	}

}
