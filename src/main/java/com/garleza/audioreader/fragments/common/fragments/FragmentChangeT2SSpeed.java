/*
 * Adjusts a book's text-to-speech speed in steps of 10 points between 40% and 400%, and shows and
 * speaks each value. Each step also applies the rate to the live speech engine and stores it as
 * the DYNAMIC_RATE parameter. Yes writes the value as a factor to the book's tspeed column and
 * closes the screen.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentChangeT2SSpeed extends FragmentScreenScrollTextView {
	
	/**
	 * Speed as a whole percentage of the stored tspeed factor, so 1.5 becomes 150; it stays 0 when
	 * no row matches.
	 */
	private int speedPercent;
	private BookInfo infos;

	public FragmentChangeT2SSpeed() {

	}

	public FragmentChangeT2SSpeed(BookInfo infos) {
		super(R.array.garleza_audioreader_change_tempo_title);
		this.infos = infos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		getDefaultSpeedRate();
		updateTextContent();

		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		
		// Yes saves the speed and closes the screen, up and down step it, and any other key goes
		// to the parent.
		switch(event) {
		
		case YES:
			vibrate();
			updateSpeed();
			parent.finishCurrentFragment();
			break;
		case UP:
			vibrate();
			setTempoUp();
			break;
		case DOWN:
			vibrate();
			setTempoDown();
			break;
		default:
			super.handleKeyEvent(event);
			break;
		}
		
	}

	/**
	 * This update the text content of this screen
	 */
	public void updateTextContent() {
		// Element 0 of the prefix array is the shown text and element 1 the spoken text.
		String text = parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[0] + speedPercent + "%";
		String audio = parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[1] + speedPercent + "%";
		
		setTextContent(text, audio, UtilityBox.READ_MODE.PARAGRAPH);
		
		launchAudioTask(52, audio, true);
	};
	

	/**
	 * This sets the tempo up
	 */
	public void setTempoUp() {
		
		// Adds 10 while below 400 and otherwise holds at 400; an off-grid 395 goes to 405, then
		// back to 400 on the next press.
		if(speedPercent < 400) {
			speedPercent += 10;
			// The rate is applied before the value is announced, so the announcement already uses
			// it; 130 is passed as "1.3".
			setSpeedRate(speedPercent/100f + "");
			updateTextContent();
			
		} else {
			speedPercent = 400;
			setSpeedRate(speedPercent/100f + "");
			updateTextContent();
		}
		

	}
	
	/**
	 * This sets the tempo down
	 */
	public void setTempoDown() {
		
		// Subtracts 10 while above 40 and otherwise sets 40, e.g. 45 goes to 35 and then to 40.
		if(speedPercent > 40) {
			speedPercent -= 10;
			setSpeedRate(speedPercent/100f + "");
			updateTextContent();
		}else {
			speedPercent = 40;
			setSpeedRate(speedPercent/100f + "");
			updateTextContent();
		}
	}
	
	
	
	/**
	 * This saves the chosen text to speech speed of the book
	 */
	private void updateSpeed() {
		
		DatabaseHelperV2 db = new DatabaseHelperV2(parent);
		// Converts back to a factor, e.g. 80 becomes 0.8, and writes it to this book's row.
		float update = (float) speedPercent/100;
		db.getWritableDatabase().execSQL("UPDATE booklist SET tspeed = " + update + " WHERE id = " + infos.getId());
		
		db.close();
	}
	
	
	/**
	 * This allow to know the default text to speech speed({@link BookInfo}) for this display
	 */
	private void getDefaultSpeedRate() {
		
		DatabaseHelperV2 db = new DatabaseHelperV2(parent);
		SQLiteDatabase dbhelper = db.getReadableDatabase();
		// If no row matches, speedPercent is left as it was; the cursor and the helper are closed
		// in finally.
		Cursor cursor = dbhelper.query("booklist", null, "id = " + infos.getId(), null, null, null, null);
		try{
			if(cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					speedPercent = (int) (cursor.getFloat(cursor.getColumnIndex("tspeed"))*100);
				}
				
			}
		} finally {
			if(cursor != null)
				cursor.close();
			db.close();
		}
		
	}
	
	/**
	 * Passes the string rate to the speech object, then parses the same string back to a float to
	 * store it as a parameter.
	 */
	private void setSpeedRate(String text) {
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate(text);
		float speedRate = Float.valueOf(text).floatValue();
		ParametersInstance.setFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, speedRate);
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
}
