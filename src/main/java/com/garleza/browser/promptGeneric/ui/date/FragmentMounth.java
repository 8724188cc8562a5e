/*
 * Month picker screen, opened by FragmentDateTime, that lists the twelve month names from
 * MounthAdapter. Rows are zero-based month indexes, so the chosen row is stored directly through
 * setMounth and the list opens on the current month. A pick, by a tap outside blind mode or by the
 * YES key, updates the shared DateTimeInput. It then refreshes the parent list and the prompt and
 * pops this screen. NO pops the screen without a change.
 */
package com.garleza.browser.promptGeneric.ui.date;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.promptGeneric.DateTimeInput;
import com.garleza.browser.promptGeneric.ui.PromptAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public class FragmentMounth extends FragmentScreenList {
	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
	private final DateTimeInput dateTimeInput;
	private final DateTimeAdapter dateTimeAdapter;
	private final PromptAdapter promptAdapter;
	private final MounthAdapter mounthAdapter;
	
	public FragmentMounth(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity, DateTimeInput dateTimeInput, DateTimeAdapter dateTimeAdapter, PromptAdapter promptAdapter) {
		super(-2);
		// A null activity, input or parent adapter fails here rather than on the first pick.
		if(garlezaBrowserManagerActivity==null){throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");}
		if(dateTimeInput==null){throw new NullPointerException("dateTimeInput musn't be null !");}
		if(dateTimeAdapter==null){throw new NullPointerException("dateTimeAdapter musn't be null !");}
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		this.dateTimeInput = dateTimeInput;
		this.dateTimeAdapter = dateTimeAdapter;
		this.promptAdapter =  promptAdapter;
		mounthAdapter = new MounthAdapter(garlezaBrowserManagerActivity);
		mAdapter = mounthAdapter;
	}
	
	private void clickOn(int position){
		// Only rows 0 to 11, the twelve months, are accepted; row 0 is the first month.
		if(position>= 0&&position<=11){
			dateTimeInput.setMounth(position);
			// Storing the month first lets the refreshed parent list and prompt show the new
			// month.
			dateTimeAdapter.refreshDate();
			promptAdapter.updatePrompt();
			garlezaBrowserManagerActivity.popFragement();
		}
	}

	@Override
	protected void launchAudioTaskScroll() {
		String string = mounthAdapter.getText(getIndexCursor());
		if(string!=null&&(string=string.trim()).length()>0){
			launchAudioTask(52, string);
		}
	}
	
	@Override
	public String getDisplayTextAtPosition(int position) {
		return mounthAdapter.getText(position);
	}
	
	@Override
	public int getRealCount() {
		return mounthAdapter.getRealCount();
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		final int pos = getIndexCursor();
		switch(keyboardEventEnum){
		case YES:
			clickOn(pos);
			vibrate();
			break;
		case NO: 
			garlezaBrowserManagerActivity.popFragement();
			vibrate();
			break;
		default: 
			super.handleKeyEvent(keyboardEventEnum);
			break;
		}
	}
	
	@Override
	public void onListTop() {}
	@Override
	public void onListBottom() {}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setAdapter(mounthAdapter);
		// The month index doubles as the row index because MounthAdapter lists the months in
		// calendar order from 0.
		listViewMenu.setSelectionFromTop(dateTimeInput.getMounth(), 0);
		return view;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
		// In blind mode taps are ignored, and the YES key selects instead.
		if(!parent.isBlindMode){
			clickOn(position);
		}
	}
}
