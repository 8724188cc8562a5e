/*
 * Menu opened from the text reader. Its bookmark, position and navigation-mode entries act on the
 * reader through the ContextualActionListener it was given, then most of them show a confirmation
 * screen. The speed entry and the bookmark list open new screens built from the book info and the
 * extractor. Many entries have empty bodies.
 */
package com.garleza.audioreader.fragments.txt;

import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentCommonBackMenu;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.txt.adapters.TxtListBookmarkAdapterV2;
import com.garleza.audioreader.fragments.txt.utilities.TextExtractor;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;

import java.util.Map;

public class FragmentTxtBackMenuV2 extends FragmentCommonBackMenu {

	private BookInfo infos;
	private TextExtractor extractor;
	/**
	 * The listener may be null; each use of it is guarded.
	 */
	private ContextualActionListener listener;
	
	public FragmentTxtBackMenuV2(TextExtractor extractor, BookInfo infos, ContextualActionListener listener, TimeoutManager toManager, TextBook.MOVE_MODE currentMoveMode)
	{
		super(R.array.garleza_audioreader_txt_back_operation,
			  toManager,
			  currentMoveMode);
		this.infos=infos;
		this.extractor=extractor;
		this.listener=listener;
	}
	

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
	{
		// Adds a DEL key mapping to the SCREEN destination on top of the map returned by the
		// parent class.
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes  = super.getDestinationTypesList();
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,			    SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void launch_play()
	{
	}

	public void launch_replay()
	{
	}

	public void launch_choose_chapter()
	{
		
	}
	public void launch_delete_book()
	{
		
	}
	
	public void launch_change_speed()
	{
		// Opens the text-to-speech speed screen for this book.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeT2SSpeed(infos), true);
	}
	
	
	public void launch_change_speed_tts()
	{
		
	}

	public void launch_change_speed_audio()
	{
		
	}
	
	public void add_bookmark()
	{
		// The reader stores the bookmark. The confirmation screen is shown even when no listener
		// is set.
		if (listener!=null)
			listener.addBookmark();
		
		launchInfoScreen(R.array.garleza_audioreader_audio_mark_added);
	}
	
	public void navigation_one_min()
	{}
	public void navigation_five_min()
	{}
	public void navigation_thirty_min()
	{}
	
	
	public void which_position()
	{
		// Shows the reader's "page N of total" string. Nothing happens without a listener.
		if (listener!=null)
			launchInfoScreen(listener.getLocation());
	}

	
	public void list_bookmark()
	{
		Log.e("TXT","launch_list_marks extractor="+extractor);
		// The bookmark list needs the extractor; without one, this entry does nothing.
		if (extractor!=null)
		{
			// The adapter lists the bookmarks of the book described by infos.
			TxtListBookmarkAdapterV2 adapter = new TxtListBookmarkAdapterV2(parent,R.layout.garleza_audioreader_content_list_item,infos);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentTxtListBookmarkV2(adapter, 
																				         R.array.garleza_audioreader_mark_list_title,																				          
																				         extractor,
																				         infos), 
																				         true);
		}
	}
	public void navigation_file()
	{}
	
	public void list_file()
	{}
	
	
	public void navigation_standard()
	{
		// Each navigation entry sets the reader's moveMode through the listener and then confirms
		// the new mode on an info screen. The confirmation appears even when the listener is null.
		if (listener!=null)
			listener.changeMode(TextBook.MOVE_MODE.STANDARD);
		
		launchInfoScreen(R.array.garleza_audioreader_read_standard);
	}
	
	public void navigation_by_page()
	{
		// ONE_PAGE is also the mode returned by the reader's getStandardMode.
		if (listener!=null)
			listener.changeMode(TextBook.MOVE_MODE.ONE_PAGE);
		
		launchInfoScreen(R.array.garleza_audioreader_read_by_page);

	}
	
	
	public void navigation_ten_page()
	{
		// TEN_PAGE confirms with its own message.
		if (listener!=null)
			listener.changeMode(TextBook.MOVE_MODE.TEN_PAGE);
		
		launchInfoScreen(R.array.garleza_audioreader_read_ten_page);
	}
	
	public void navigation_hun_page()
	{
		// HUNDRED_PAGE confirms with its own message.
		if (listener!=null)
			listener.changeMode(TextBook.MOVE_MODE.HUNDRED_PAGE);
		
		launchInfoScreen(R.array.garleza_audioreader_read_hun_page);
	}
	
	public void navigation_chapter()
	{
		
	}
	
	public void navigation_one_percent()
	{
		
	}
	public void navigation_ten_percent()
	{
		
	}
	public void refresh()
	{
		
	}
	
	
	public void launch_change_tts_language()
	{
	}
	
}
