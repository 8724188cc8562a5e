/*
 * Screen that adjusts the speech speed of one book in steps of 10 percent. On creation it reads
 * the book's stored tspeed from booklist as a whole percent and speaks it. UP and DOWN change the
 * percent, apply it right away to the speech engine and the DYNAMIC_RATE parameter, and announce
 * the new value. YES saves the percent to booklist and closes the screen in a way that depends on
 * which menu opened it.
 */
package com.garleza.audioreader.fragments.displaynimas;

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

public class FragmentNimasChangeSpeed extends FragmentScreenScrollTextView {

	private BookInfo		book;
    private	int				speedPercent;
	private String			messageToDisplay;
	private String			messageToRead;
	
	public FragmentNimasChangeSpeed() {
		this("");
	}
	
	public FragmentNimasChangeSpeed(String message) {
		super(R.array.garleza_audioreader_change_tempo_title);
		
		messageToDisplay = message;
		messageToRead = message;
	}
	
	public FragmentNimasChangeSpeed(String message, BookInfo newBook) {
		super(R.array.garleza_audioreader_change_tempo_title);
		
		messageToDisplay = message;
		messageToRead = message;
		
		book	=	newBook;
	}
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, Bundle savedInstanceState){

	    View view					=	super.onCreateView(inflater, container, savedInstanceState);
	    
        getDefaultSpeedRate();
        
        updateTextContent();
        
        return view;
    }

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		switch (event){
			case UP:
				vibrate();
				setTempoUp();
				break;
			case DOWN:
				vibrate();
				setTempoDown();
				scrollView.smoothScrollBy(0 ,-scrollContentView.getLineHeight());
				break;
            case YES:
                vibrate();
                updateSpeed();
            	
            	// From the front menu it uses the plain close; from the back menu it passes 2 to
            	// finishCurrentFragment.
            	if(getTargetFragment() instanceof FragmentNimasFrontMenu)
            		parent.finishCurrentFragment();
            	if(getTargetFragment() instanceof FragmentNimasBackMenu)
            		parent.finishCurrentFragment(2);
            		
                break;
			default:
				super.handleKeyEvent(event);
		}
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	
	public void updateTextContent() {
        //set text
		String	speech_string_display = "";
		String	speech_string_read	=	"";
		
		// Index 0 of the prefix array is the displayed label and index 1 the spoken one. For
		// example, speedPercent 120 shows the first prefix followed by "120%".
		speech_string_display	=	parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[0] + speedPercent + "%";
		speech_string_read	=	parent.getResources().getStringArray(R.array.garleza_audioreader_change_tempo_prefix)[1] + speedPercent + "%";
		
		setTextContent(speech_string_display, speech_string_read, UtilityBox.READ_MODE.PARAGRAPH);
		launchAudioTask(52, speech_string_read);
    }
	
	/**
	 * Raises the value by 10 while it is below 400; at 400 or above it is set to 400 and applied
	 * again. Starting from 395 the step gives 405, and the next press sets 400.
	 */
	public void setTempoUp(){
		if(speedPercent < 400){
			speedPercent += 10;
			setSpeedRate(speedPercent/100F+"");
			updateTextContent();
		}else{
			speedPercent = 400;
			setSpeedRate(speedPercent/100F+"");
			updateTextContent();
		}
	}
	
	/**
	 * Lowers the value by 10 while it is above 40; otherwise it is set to 40. Starting from 45 the
	 * step gives 35, and the next press sets 40.
	 */
	public void setTempoDown(){
		if(speedPercent > 40){
			speedPercent -= 10;
			setSpeedRate(speedPercent/100F+"");
			updateTextContent();
		}else{
			speedPercent = 40;
			setSpeedRate(speedPercent/100F+"");
			updateTextContent();
		}
	}
	
	/**
	 * Stores speedPercent/100 in booklist.tspeed for this book; for example, 120 is saved as 1.2.
	 */
	public void updateSpeed(){
		float				new_tmp 		=	-1;
    	DatabaseHelperV2	db				=	new DatabaseHelperV2(parent); 
		SQLiteDatabase 		dbhelper 		=	db.getWritableDatabase();
		
		new_tmp	=	((float)speedPercent/100);
		
		// The value goes into the SQL text as Java's float string, for example 1.2, while the id
		// is bound as a parameter.
		dbhelper.execSQL("UPDATE booklist SET tspeed = " + new_tmp + " WHERE id = ?", new Object[] { book.getId() });
		
		db.close();
	}

	private void getDefaultSpeedRate(){
        DatabaseHelperV2	db				=	new DatabaseHelperV2(parent); 
        SQLiteDatabase 		dbhelper 		=	db.getReadableDatabase();
		// Selects the book's row by an id written directly into the selection string.
		Cursor 				cursor			=	dbhelper.query("booklist", null, "id = " + book.getId(), null, null, null, null);
		
		if(cursor!=null && cursor.getCount()>0){
			 cursor.moveToFirst();
			 // Truncates to a whole percent, so 1.255 gives 125. If no row matches, speedPercent keeps its
			 // previous value, 0 on first use.
			 speedPercent	=	(int) (cursor.getFloat(cursor.getColumnIndex("tspeed")) * 100);
		}
		if(cursor!=null)
			cursor.close();
		db.close();
    }
	
	/**
	 * The rate arrives as a string such as "1.1" (from speedPercent 110). It is passed as-is to
	 * the speech engine and stored as a float parameter, and then audio task 50 runs.
	 */
	private void setSpeedRate(String speed_rate){
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate(speed_rate);
		ParametersInstance.setFloatParameter(parent, GarlezaParameters.DYNAMIC_RATE, Float.valueOf(speed_rate));
    	
		launchAudioTask(50, true, true, true);
    }
}
