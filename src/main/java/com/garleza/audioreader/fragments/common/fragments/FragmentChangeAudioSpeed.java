/*
 * Adjusts a book's stored audio speed in steps of 10 points between 40% and 400%, and shows and
 * speaks the value after each change. onCreateView loads the book's aspeed from its booklist row
 * into speedPercent. Up and down change only that field, and only yes writes it back as a factor
 * before closing the screen.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;
import java.util.Map;

public class FragmentChangeAudioSpeed extends FragmentScreenScrollTextView
{

	/**
	 * Speed as a whole percentage, while the column stores a factor, so 1.5 becomes 150; it stays
	 * 0 when no row matches.
	 */
	private int speedPercent;
	private BookInfo infos;

	public FragmentChangeAudioSpeed() {
		
	}
	
	
	public FragmentChangeAudioSpeed(BookInfo infos) {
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

	
	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		// Adds DEL as a screen-type destination to the parent's map.
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	/**
	 * This update the text content of this screen
	 */
	public void updateTextContent() {
		// Element 0 of the prefix array is the shown text and element 1 the spoken text, and the
		// percentage is added to both, e.g. prefix + "120%".
		String text = parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[0] + speedPercent + "%";
		String audio = parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[1] + speedPercent + "%";
		
		setTextContent(text, audio, UtilityBox.READ_MODE.PARAGRAPH);
		
		launchAudioTask(52, audio, true);
	};
	

	/**
	 * This sets the tempo up
	 */
	public void setTempoUp() {
		
		// Adds 10 while below 400 and otherwise holds at 400. An off-grid 395 goes to 405 on one
		// press and is pulled back to 400 on the next.
		if(speedPercent < 400) {
			speedPercent += 10;
			updateTextContent();
		} else {
			speedPercent = 400;
			updateTextContent();
		}
		

	}
	
	/**
	 * This sets the tempo down
	 */
	public void setTempoDown() {
		
		// Works the same way at the low end: 45 goes to 35, then the next press sets 40.
		if(speedPercent > 40) {
			speedPercent -= 10;
			updateTextContent();
		}else {
			speedPercent = 40;
			updateTextContent();
		}
	}
	
	
	
	/**
	 * This saves the chosen audio speed of the book
	 */
	private void updateSpeed() {
		
		DatabaseHelperV2 db = new DatabaseHelperV2(parent);
		// Converts back to a factor, e.g. 150 becomes 1.5, and writes it to this book's row.
		float update = (float) speedPercent/100;
		db.getWritableDatabase().execSQL("UPDATE booklist SET aspeed = " + update + " WHERE id = " + infos.getId());
		
		db.close();
	}
	
	
	/**
	 * This allow to know the default audio speed({@link BookInfo}) for this display
	 */
	private void getDefaultSpeedRate() {
		
		DatabaseHelperV2 db = new DatabaseHelperV2(parent);
		SQLiteDatabase dbhelper = db.getReadableDatabase();
		// If no row matches, speedPercent keeps its value; the cursor and the helper are closed in
		// finally even if reading throws.
		Cursor cursor = dbhelper.query("booklist", null, "id = " + infos.getId(), null, null, null, null);
		try{
			if(cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The factor times 100 is truncated to int, e.g. 2.0 becomes 200.
					speedPercent = (int) (cursor.getFloat(cursor.getColumnIndex("aspeed"))*100);
				}
				
			}
		} finally {
			if(cursor != null)
				cursor.close();
			db.close();
		}
		
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	
}
