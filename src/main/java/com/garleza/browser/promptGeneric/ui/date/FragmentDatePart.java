/*
 * Screen for picking one value of a date part from a numeric list, opened by FragmentDateTime for
 * year, day, week, hour and minute. The constructor chooses the range and the starting row from
 * the part type and the current DateTimeInput values, and onCreateView scrolls to that row. A
 * pick, by a tap outside blind mode or by the YES key on the cursor row, writes the value into the
 * shared DateTimeInput. It then refreshes the parent list and the prompt and pops this screen. NO
 * pops the screen without changing anything.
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

public class FragmentDatePart extends FragmentScreenList {
	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
	private final DateTimeInput dateTimeInput;
	private final DateTimeAdapter dateTimeAdapter;
	private final DateElementType dateElementType;
	private final PromptAdapter promptAdapter;
	private final DatePartAdapter datePartAdapter;
	/**
	 * Row placed at the top when the list opens, so that the current value is in view.
	 */
	private final int selectionIndex;
	
	public FragmentDatePart(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity, DateTimeInput dateTimeInput, DateTimeAdapter dateTimeAdapter, DateElementType dateElementType, PromptAdapter promptAdapter) {
		super(-2);
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		this.dateTimeInput = dateTimeInput;
		this.dateTimeAdapter = dateTimeAdapter;
		this.dateElementType = dateElementType;
		this.promptAdapter = promptAdapter;
		
		int minimum = 0;
		int maximum = 1000*3;
		switch(this.dateElementType){
			// Years span 100 either side of the current one, so row 100 is the current year: for
			// year Y, the rows run from Y-100 to Y+100.
			case YEAR: minimum = dateTimeInput.getYear()-100; maximum = dateTimeInput.getYear()+100; selectionIndex=100; break;
			case MOUNTH: minimum = 0; maximum = 11; selectionIndex= dateTimeInput.getMounth(); break;
			// Day rows start at 1, so the row index is the day minus 1. The upper bound follows
			// the input's current maximum day.
			case DAY: minimum = 1; maximum = dateTimeInput.currentMaximumDayValue(); selectionIndex = dateTimeInput.getDay()-1; break;
			case WEEK: minimum = 1; maximum = 52; selectionIndex = dateTimeInput.getWeek()-1; break;
			case HOUR: minimum = 0; maximum = 23; selectionIndex= dateTimeInput.getHour(); break;
			case MINUTE: minimum = 0; maximum = 59; selectionIndex= dateTimeInput.getMinute(); break;
			// A type with no case keeps the 0 to 3000 range set above and starts at row 0.
			default: selectionIndex = 0;
		}

		datePartAdapter = new DatePartAdapter(garlezaBrowserManagerActivity, minimum, maximum);
		mAdapter =  datePartAdapter;
	}
	
	private void clickOn(int position){
		int value = datePartAdapter.getValue(position);
		// Negative values come from getValue for rows outside the list, and they are ignored.
		if(value >= 0){
			switch(dateElementType){
				case YEAR: dateTimeInput.setYear(value); break;
				case MOUNTH: dateTimeInput.setMounth(value); break;
				case DAY: dateTimeInput.setDay(value); break;
				case WEEK: dateTimeInput.setWeek(value); break;
				case HOUR: dateTimeInput.setHour(value); break;
				case MINUTE: dateTimeInput.setMinute(value); break;
			}
			// The value is stored before both refreshes so that the parent list and the prompt
			// read the new value.
			dateTimeAdapter.refreshDate();
			promptAdapter.updatePrompt();
			garlezaBrowserManagerActivity.popFragement();
		}
	}

	@Override
	protected void launchAudioTaskScroll() {
		String string = datePartAdapter.getText(getIndexCursor());
		if(string!=null&&(string=string.trim()).length()>0){
			launchAudioTask(52, string);
		}
	}
	
	@Override
	public String getDisplayTextAtPosition(int position) {
		return datePartAdapter.getText(position);
	}
	
	@Override
	public int getRealCount() {
		return datePartAdapter.getRealCount();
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
		listViewMenu.setAdapter(datePartAdapter);
		listViewMenu.setSelectionFromTop(selectionIndex, 0);
		return view;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
		// Taps do nothing in blind mode; there the YES key in handleKeyEvent makes the choice.
		if(!parent.isBlindMode){
			clickOn(position);
		}
	}
}
