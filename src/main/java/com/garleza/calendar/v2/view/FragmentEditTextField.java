/*
 * Lets the user edit one text field of an event (its title, location or description), chosen by
 * the DATATYPE given to the constructor. The type picks the title label and the keyboard layouts
 * offered. The view is filled from getExtraContent when it is created. Confirming with YES copies
 * the edited text into the matching EventModel field, asks the callback to refresh its row and
 * closes the fragment.
 */
package com.garleza.calendar.v2.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentEditTextField extends FragmentScreenScrollEditText {

	/**
	 * String-array resource shown as the screen title; the no-argument constructor sets it to -1
	 * and leaves type and event unset.
	 */
	private final int label;
	private CalendarHelper.DATATYPE type;
	private EventModel event = null;
	private FragmentEditEvent.EditEventCallback mCallback = null;

	public FragmentEditTextField() {
		label = -1;
	}

	public FragmentEditTextField(CalendarHelper.DATATYPE type, EventModel event, FragmentEditEvent.EditEventCallback callback) {
		super(-2);
		this.type = type;
		// Any type other than the three text types falls back to the generic unknown label.
		switch (this.type) {
			case NAME:
				label = R.array.garleza_calendar_event_name;
				break;
			case LOCATION:
				label = R.array.garleza_calendar_event_location;
				break;
			case DESCRIPTION:
				label = R.array.garleza_calendar_event_description;
				break;
			default:
				label = R.array.garleza_calendar_event_unknown;
				break;
		}
		this.event = event;
		mCallback = callback;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		LinkedList<FragmentKeyboard.KeyboardType> mKbType = null;
		// Single-line types get lower, upper and numeric layouts, descriptions get the multiline
		// letter layouts so line breaks can be typed, and any other type gets only the menu
		// keyboard.
		switch (type) {
			case NAME:
			case LOCATION:
				mKbType = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER,
						FragmentKeyboard.KeyboardType.LETTER_UPPER, FragmentKeyboard.KeyboardType.NUMERIC));
				break;
			case DESCRIPTION:
				mKbType = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE,
						FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE, FragmentKeyboard.KeyboardType.NUMERIC));
				break;
			default:
				mKbType = new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.MENU));
				break;
		}
		return mKbType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(label, false);
		FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = getExtraKeyEvent();
		setTextContent(getExtraContent(), keyboardEventEnum);
		return v;
	}

	@Override
	public boolean isTextReadAtResume() {
		return true;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The superclass sees every key first; only YES gets extra handling here.
		super.handleKeyEvent(event);
		switch (event) {
			case YES:
				// With no event attached, YES just closes the screen without storing anything or
				// notifying the callback.
				if (this.event != null) {
					String text = getEditTextContent();
					switch (type) {
						case NAME:
							this.event.title = text;
							break;
						case LOCATION:
							this.event.location = text;
							break;
						case DESCRIPTION:
							this.event.description = text;
							break;
						default:
							break;
					}
					// Runs after the field is written, so the refreshed row shows the new value.
					mCallback.changeRow();
				}
				parent.finishCurrentFragment();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean isAutoUpperEnabled() {
		// True for exactly the three types that map to an event text field, false for any other.
		return (type == CalendarHelper.DATATYPE.NAME) || (type == CalendarHelper.DATATYPE.LOCATION)
				|| (type == CalendarHelper.DATATYPE.DESCRIPTION);
	}

}
