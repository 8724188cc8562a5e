/*
 * Presents a Prompt as a navigable list screen whose rows come from PromptAdapter, and turns keys
 * and taps into answers. Activating a row dispatches on its view type: it toggles checkboxes and
 * list items in place, or pushes an editor fragment for date/time, text and menu inputs, handing
 * that fragment the adapter. A button sends the prompt's result. Answers and cancels leave through
 * the activity's sendPromptAnswer, and spoken feedback uses each row's getSpeak text.
 */
package com.garleza.browser.promptGeneric.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.fragment.EditTextFragment;
import com.garleza.browser.promptGeneric.CheckboxInput;
import com.garleza.browser.promptGeneric.DateTimeInput;
import com.garleza.browser.promptGeneric.EditInput;
import com.garleza.browser.promptGeneric.MenuListInput;
import com.garleza.browser.promptGeneric.Prompt;
import com.garleza.browser.promptGeneric.PromptButton;
import com.garleza.browser.promptGeneric.PromptListItem;
import com.garleza.browser.promptGeneric.ui.date.FragmentDateTime;
import com.garleza.browser.promptGeneric.ui.menu.FragmentMenuListInput;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;

public class FragmentPrompt extends FragmentScreenList {

	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity ;
	private final Prompt prompt ;

	private final PromptAdapter promptAdapter ;
	
	public FragmentPrompt(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity, Prompt prompt){
		super(-2) ;
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity ;
		this.prompt = prompt ;
		
		// The same adapter is exposed through the inherited mAdapter and attached to the list in
		// onCreateView.
		promptAdapter = new PromptAdapter(garlezaBrowserManagerActivity, prompt) ; 
		mAdapter = promptAdapter ;
	}
	
	@Override
	protected void launchAudioTaskScroll() {
		// Speaks the row under the cursor; null or whitespace-only text is skipped, so blank rows
		// stay silent.
		String speak = promptAdapter.getSpeak(getIndexCursor()) ;
		if ( speak != null ) {
			speak = speak.trim() ;
			if ( speak.length() > 0 ){
				this.launchAudioTask(52, speak);
			}
		}
	}

	@Override
	public String getDisplayTextAtPosition(int position) {
		return promptAdapter.getSpeak(position) ;
	}
	
	@Override
	public int getRealCount() {
		return promptAdapter.getRealCount() ;
	}

	@Override
	public void onListTop() {
	}

	@Override
	public void onListBottom() {
	}

	/**
	 * Type 0 marks an empty or unknown row and is ignored. Checkbox and list item toggles call
	 * updatePrompt so the list rebinds and shows the new state; the checkbox also announces its
	 * new state.
	 */
	private void clickOn(int  activeIndex){
		int viewType = promptAdapter.getItemViewType(activeIndex) ;
		PromptButton promptButton = null ;
		if ( viewType != 0 ){
			Object object = promptAdapter.getItem(activeIndex) ; 
			switch ( viewType ) { 
			case PromptAdapter.VIEW_BUTTON :
				promptButton = (PromptButton)object ;
				break ;
			case PromptAdapter.VIEW_CHECKBOX :
				((CheckboxInput) object).switchChecked() ;
				promptAdapter.updatePrompt() ;
				if ( ((CheckboxInput) object).isChecked() ){
					launchAudioTask(52, garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaChecked)) ;
				} else {
					launchAudioTask(52, garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaUnchecked)) ;
				}
				break ;
			case PromptAdapter.VIEW_DATE_TIME :
				FragmentDateTime fragmentDateTime = new FragmentDateTime(garlezaBrowserManagerActivity, (DateTimeInput)object, promptAdapter) ;
				garlezaBrowserManagerActivity.pushFragment(fragmentDateTime) ;
				break ;
			case PromptAdapter.VIEW_EDIT_TEXT :
				EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment() ;
				editTextFragment.initialiazeEditTextFragment(garlezaBrowserManagerActivity, (EditInput)object, promptAdapter) ;
				garlezaBrowserManagerActivity.pushFragment(editTextFragment) ;
				break ;
			case PromptAdapter.VIEW_MENU_LIST :
				FragmentMenuListInput fragmentMenuListInput = new FragmentMenuListInput(garlezaBrowserManagerActivity, (MenuListInput)object, promptAdapter) ;
				garlezaBrowserManagerActivity.pushFragment(fragmentMenuListInput) ;
				break ;
			case PromptAdapter.VIEW_LIST_ITEM :
				((PromptListItem) object).switchSelected() ;
				promptAdapter.updatePrompt() ;
				break ;
			}
			// A chosen button, or any non-empty row when the prompt has no buttons, sends the
			// result; with no button the result is computed from a null PromptButton.
			if ( promptButton != null || prompt.numberOfButtons() == 0 ) {
				garlezaBrowserManagerActivity.sendPromptAnswer(prompt.computeResult(promptButton)) ;
			}
		}
		
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		// YES activates the row under the cursor, NO cancels the whole prompt, and every other key
		// keeps the list's own handling.
		int activeIndex = getIndexCursor() ;
		switch( keyboardEvent ) {
		case YES :
			clickOn(activeIndex) ;
			vibrate() ;
			break ;
		case NO :
			garlezaBrowserManagerActivity.sendPromptAnswer(prompt.computeCancel()) ;
			vibrate() ;
			break ;
		default :
			super.handleKeyEvent(keyboardEvent) ;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Touch taps act only outside blind mode; in blind mode rows are reached through the YES
		// key.
		if ( ! this.parent.isBlindMode ) {
			clickOn(position) ;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState) ;

		// Attached after super.onCreateView, which returns the root view.
		listViewMenu.setAdapter(promptAdapter);
		
		return ( v );
	}
				
}
