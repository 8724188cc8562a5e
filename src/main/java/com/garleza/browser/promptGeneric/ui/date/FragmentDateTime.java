/*
 * Top-level date and time screen that lists each part of a DateTimeInput through a
 * DateTimeAdapter. Choosing a row, by a tap outside blind mode or by the YES key on the cursor,
 * opens a child screen for that part: FragmentMounth for the month and FragmentDatePart for the
 * others. Both children get this screen's adapter and the prompt adapter, so their edits show here
 * and in the prompt after they pop back. NO pops this screen.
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

public class FragmentDateTime extends FragmentScreenList {
	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
	private final DateTimeInput dateTimeInput;
	private final DateTimeAdapter dateTimeAdapter;
	private final PromptAdapter promptAdapter;
	
	public FragmentDateTime(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity, DateTimeInput dateTimeInput, PromptAdapter promptAdapter) {
		super(-2);
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		this.dateTimeInput = dateTimeInput;
		this.promptAdapter =  promptAdapter;
		dateTimeAdapter = new DateTimeAdapter(garlezaBrowserManagerActivity, dateTimeInput);
		mAdapter = dateTimeAdapter;
	}
	
	private void clickOn(int position){
		// Null means the position is outside the visible parts, and nothing opens.
		final DateElementType dateElementType = dateTimeAdapter.getDateElementType(position);
		if(dateElementType!=null){
			switch(dateElementType){
				case YEAR: 
				case MINUTE: 
				case HOUR: 
				case WEEK: 
				// These five parts share the numeric range picker, and the part type decides its
				// range.
				case DAY: garlezaBrowserManagerActivity.pushFragment(new FragmentDatePart(garlezaBrowserManagerActivity, dateTimeInput, dateTimeAdapter, dateElementType, promptAdapter)); break;
				// The month gets a list of names instead of numbers.
				case MOUNTH: garlezaBrowserManagerActivity.pushFragment(new FragmentMounth(garlezaBrowserManagerActivity, dateTimeInput, dateTimeAdapter, promptAdapter)); break;
					default:break;
			}
		}
	}

	@Override
	protected void launchAudioTaskScroll() {
		// Blank or null row text is skipped, so only real text goes to launchAudioTask.
		String string = dateTimeAdapter.getText(getIndexCursor());
		if(string!=null&&(string=string.trim()).length()>0){
			launchAudioTask(52, string);
		}
	}
	
	@Override
	public String getDisplayTextAtPosition(int position) {
		return dateTimeAdapter.getText(position);
	}
	
	@Override
	public int getRealCount() {
		return dateTimeAdapter.getRealCount();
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
		// Unlike the child screens, no starting row is selected here.
		listViewMenu.setAdapter(dateTimeAdapter);
		return view;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
		if(!parent.isBlindMode){
			clickOn(position);
		}
	}
}
