/*
 * Back menu of the NIMAS reader: a contextual list whose public action methods act on the
 * FragmentDisplayNimas that opened it, through getTargetFragment. The actions add or list
 * bookmarks, pick a chapter level, switch navigation mode, open the speed screen, or speak the
 * current position. Navigation state lives in OperationSharedPref, which onCreateView initialises
 * before any action reads it. Page mode there decides the bookmark type and the wording of the
 * position announcement. Speaking the position installs an EndOfLocalization listener, and
 * endLocalization later posts message 262 so that myHandler closes this menu.
 */
package com.garleza.audioreader.fragments.displaynimas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasLevelListAdapter;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasListMarkAdapter;
import com.garleza.audioreader.fragments.displaynimas.sharedpreferences.OperationSharedPref;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.audioreader.fragments.displaynimas.utilities.GarlezaNimasParser;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.t2s.GarlezaT2sWrapper;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentNimasBackMenu extends FragmentScreenListContextual{

	/**
	 * Supplies the chapter number spoken in the page-mode position announcement.
	 */
	private Marks 			mark 			= null;
	private OperationSharedPref					sharedPref		=	new	OperationSharedPref();
	/**
	 * Deepest level reported by the NIMAS parser; it stays 0 if parsing fails, and it is passed to
	 * the level list screen.
	 */
	private int MaxLevel = 0;
	private BookInfo book;
	private int totalLevel		=	0;
	private int totalPage		=	0;

	/**
	 * Runs on the thread that created this fragment. Code 262, sent by endLocalization, closes the
	 * menu, and any other code is ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
        
			switch(msg.what)
        	{
			// localization finished
			case 262:
				parent.finishCurrentFragment();
				break;
			default:
				break;
        	}
             super.handleMessage(msg);
      }

      };
	
	public FragmentNimasBackMenu(Marks mark, BookInfo book){
		super(R.array.garleza_audioreader_nimas_back_operation, R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
		this.mark = mark;
		this.book = book;
	}

	public void initView(){
	}

	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, Bundle savedInstanceState){

	    View view					=	super.onCreateView(inflater, container, savedInstanceState);
	    
	    // Must run before any menu action, since each action reads or writes the navigation mode
	    // through these preferences.
	    sharedPref.initPref(parent);
	    
	    // Parses the book file at creation, so MaxLevel is set before launch_choose_chapter passes
	    // it on.
	    initMaxlevel();
	    
        return view;
    }
	
	@Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);
    }

    @Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
    	Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
    	
        // Adds a DEL route to a SCREEN destination on top of the mapping from the parent class.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }
    
    /**
     * Asks the reader for bookmark type 2 when not in page mode and type 1 in page mode, then
     * closes the menu.
     */
    public void add_bookmark(){
    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
		
    	if(!sharedPref.isPageMode()){
	         nimas.addABookmark(2);
    	}else{
   	         nimas.addABookmark(1);
    	}
    	parent.finishCurrentFragment();
    }
    
    public void list_bookmark(){
    	NimasListMarkAdapter	listMark	=	new NimasListMarkAdapter(parent, R.layout.garleza_audioreader_content_list_item);
    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNimasMarkList(listMark, R.array.garleza_audioreader_mark_list_title, book), true);
    }
    
    public void launch_choose_chapter(){
    	NimasLevelListAdapter	listMark	=	new NimasLevelListAdapter(parent, R.layout.garleza_audioreader_content_list_item);
    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNimasLevelList(listMark, R.array.garleza_audioreader_mark_list_title, book, MaxLevel), true);
    }
    
    /**
     * Turns mode navigation off and sets text mode 1 without reloading the target fragment.
     */
    public void navigation_standard(){
		sharedPref.setModeNavigation(false);
		sharedPref.setTxtMode(1);
		parent.finishCurrentFragment();
    }
    
    /**
     * Closes the menu first. If page mode was off, it then reloads the target in reading mode 2,
     * and finally stores page navigation with text mode 2. navigation_ten_page and
     * navigation_hun_page follow the same steps with text modes 3 and 4.
     */
    public void navigation_by_page(){
    	
    	parent.finishCurrentFragment();
    	if(!sharedPref.isPageMode()){
	    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
			nimas.rechargeReadingMode(2);
    	}
		sharedPref.setModeNavigation(true);
		sharedPref.setTxtMode(2);
    }
    
    public void navigation_ten_page(){
    	parent.finishCurrentFragment();
		
		if(!sharedPref.isPageMode()){
	    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
			nimas.rechargeReadingMode(2);
    	}
    	
		sharedPref.setModeNavigation(true);
		sharedPref.setTxtMode(3);
    }
    
    public void navigation_hun_page(){
    	parent.finishCurrentFragment();
    	
    	if(!sharedPref.isPageMode()){
	    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
			nimas.rechargeReadingMode(2);
		}
    	
		sharedPref.setModeNavigation(true);
		sharedPref.setTxtMode(4);
    }
    /**
     * Unlike the page variants, this stores the new settings before reading isPageMode. It reloads
     * the target in reading mode 1 only if that check still reports page mode.
     */
    public void navigation_chapter(){
    	parent.finishCurrentFragment();
		
		sharedPref.setModeNavigation(true);
		sharedPref.setTxtMode(5);
		if(sharedPref.isPageMode()){
	    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
			nimas.rechargeReadingMode(1);
    	}
    	
    }
    
    public void which_position(){
    	actionLocalization();
    	
    }
    
    public void launch_change_speed(){
    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNimasChangeSpeed("", book), true);
    }
    
    /**
     * In page mode it speaks "page", the mark's chapter number, the localized "of" and the total
     * page count. Otherwise it reads the title of the first bookmark row whose booktag is "level:"
     * plus the book name, followed by the two values of getTotalLevel joined by "of". If no such
     * row exists, an empty string is spoken. Both branches set EndOfLocalization as the utterance
     * listener before launching audio task 52.
     */
    public void actionLocalization(){
    	FragmentDisplayNimas	nimas	=	(FragmentDisplayNimas)getTargetFragment();
        String text_to_send		=	"";
    	
    	if(sharedPref.isPageMode()){
    		text_to_send = "page" + mark.getNo_chapiter() + parent.getResources().getString(R.string.garleza_audioreader_speech_of) +  nimas.getTotalPage(); 
    		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfLocalization(parent.getGarlezaT2SWrapper()));
    		launchAudioTask(52, text_to_send, true, true, true);
    	}else{
    		DBHelper			db				=	new DBHelper(parent); 
			SQLiteDatabase 		dbhelper 		=	db.getReadableDatabase();
			Cursor 				cursor			=	dbhelper.query("bookmark", null, "booktag = ?", new String[] { "level:" + book.getName() }, null, null, null);
			
			if(cursor!=null && cursor.getCount()>0){
			         cursor.moveToFirst();
			         text_to_send	=	cursor.getString(cursor.getColumnIndex("title")) + nimas.getTotalLevel()[0] + parent.getResources().getString(R.string.garleza_audioreader_speech_of) + nimas.getTotalLevel()[1]; 
			}
			if(cursor!=null){
			         cursor.close();
			}
			db.close();
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfLocalization(parent.getGarlezaT2SWrapper()));
			launchAudioTask(52, text_to_send, true, true, true);
    	}
    }
    
    public class EndOfLocalization extends GarlezaT2sWrapper.UtteranceListener {
		   public EndOfLocalization(GarlezaT2sWrapper wrapperT2S) {
		     // UtteranceListener is an inner class of GarlezaT2sWrapper, so its constructor needs
		     // an enclosing wrapper instance, taken here from parent.
		     parent.getGarlezaT2SWrapper().super(wrapperT2S);
		   }
	}

	/**
	 * Posts 262 instead of closing directly, so finishCurrentFragment runs on myHandler's thread
	 * whichever thread calls this.
	 */
	public void endLocalization(){
		Message message =	myHandler.obtainMessage();
		message.what	=	262;
		myHandler.sendMessage(message);
	}
    
    /**
     * On a parse or read error the stack trace is printed and MaxLevel keeps its previous value.
     */
    private void initMaxlevel(){
    	GarlezaNimasParser tnp;
		
		tnp		=	new GarlezaNimasParser(book.getUrl());
		
		try {
			MaxLevel	=	tnp.getMaxDepth();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
