/*
 * Menu shown before a text book is opened. The constructor detects the file's encoding and builds
 * a TextExtractor. A missing file leaves the extractor null and keeps the exception, which
 * onCreate reports to analytics; the entries that open the reader or the bookmark list then do
 * nothing. The database helper made in onCreate is queried for the book's LAST bookmark, both to
 * pick the Play entry's text and, in launch_play, to resume from that mark, whose row is deleted
 * first. Deleting the book goes through a yes/no screen, then removes the file and its rows and
 * returns to the book list.
 */
package com.garleza.audioreader.fragments.txt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentLanguagesChooseLocale;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.AbstractSection;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.txt.adapters.TxtListBookmarkAdapterV2;
import com.garleza.audioreader.fragments.txt.utilities.TextExtractor;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class FragmentTxtFrontMenuV2 extends FragmentScreenListMenu {

	/**
	 * The extractor is null when the book file was not found.
	 */
	private TextExtractor 		extractor;
	/**
	 * Created in onCreate and closed in onDestroy; deleteFromDb also closes it.
	 */
	private DatabaseHelperV2     dbv2;

	private BookInfo infos;
	/**
	 * Holds the FileNotFoundException from the constructor until onCreate can report it.
	 */
	private Exception exception = null;
	
	/**
	 * This constructor leaves infos and the extractor null.
	 */
	public FragmentTxtFrontMenuV2()
	{
		super(R.array.garleza_audioreader_txt_front_operation,R.layout.layout_list_item,R.array.garleza_audioreader_menu_operation_title);
	}
	
	public FragmentTxtFrontMenuV2(BookInfo infos)
	{
		super(R.array.garleza_audioreader_txt_front_operation,R.layout.layout_list_item,R.array.garleza_audioreader_menu_operation_title);
		
		try
		{
			// The encoding is detected from the file itself before the extractor reads it. Only
			// FileNotFoundException is caught here.
			String encoding=AbstractSection.getEncoding(new File(infos.getUrl()));
			extractor=new TextExtractor(infos.getUrl(),encoding);
		}
		catch(FileNotFoundException e)
		{
			exception=e;
			extractor=null;
		}
		this.infos=infos;
	}
	
	
	public void initStartText()
	{
		// Selects this book's bookmark rows whose type equals the numeric value of
		// BOOKMARK_TYPE.LAST; the book id and type value are concatenated into the where clause.
		Cursor cursor=dbv2.getReadableDatabase().query("bookmark", 
														  null, 
														  "id_book="+infos.getId()+" AND type="+TextBook.BOOKMARK_TYPE.LAST.value, 
														  null, 
														  null, 
														  null,
														  null);
		
	
		// The Play entry gets its two extra texts from the has_mem array when a LAST mark exists,
		// and from the no_mem array otherwise.
		if (cursor != null &&
			cursor.getCount()>0)
		{
			String[] textStart=parent.getResources().getStringArray(R.array.garleza_audioreader_text_has_mem);
			setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
		}
		else
		{
			String[] textStart=parent.getResources().getStringArray(R.array.garleza_audioreader_text_no_mem);
			setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
		}
		cursor.close();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 
		 // Must run before onCreateView, which queries dbv2 through initStartText; in the Android
		 // fragment lifecycle, onCreate comes first.
		 dbv2 = new DatabaseHelperV2(parent);
		 
		 if (exception!=null)
		 {
			// The exception reaches analytics as a string.
			AnalyticsWrapper.trackEvent(parent, "Error Txt", "Exception", ""+exception);
		 }
	}
	
	
	@Override
	public void onDestroy()
	{
		// The null guard covers a destroy that happens without onCreate having created the helper.
		if (dbv2!=null)
			dbv2.close();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v=super.onCreateView(inflater, container, savedInstanceState);
		
		
		// The Play entry's extra text is set each time the view is built, so it reflects the
		// current LAST bookmark.
		initStartText();
		
		return v;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
	{
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes  = super.getDestinationTypesList();
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,			    SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	
	protected void actionYESRunnable()
	{
		// Delete the book file + the database entry
		File file=new File(infos.getUrl());
		file.delete();
		deleteFromDb();
		
		
		// After deletion the user is sent back to a freshly built book list.
		ListBooksAdapter adapter = new ListBooksAdapter(parent,R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(adapter,R.array.garleza_audioreader_book_list_title ), false);
	}
	
	
	public void deleteFromDb()
	{
		SQLiteDatabase sqLiteDatabase=dbv2.getWritableDatabase();
		
		// Bookmarks and the per-book language rows go first, and the booklist entry for the book
		// goes last.
		sqLiteDatabase.execSQL("delete from bookmark where id_book="+infos.getId());

		sqLiteDatabase.execSQL("delete from t2slang where id_book="+infos.getId());
		

		sqLiteDatabase.execSQL("delete from booklist where id="+infos.getId());
		
		// Both the database and the helper are closed; the screen moves on to the book list
		// straight after.
		sqLiteDatabase.close();
		dbv2.close();
	}
	
	public void launch_play()
	{
		// Same LAST-bookmark query as initStartText.
		Cursor cursor=dbv2.getReadableDatabase().query("bookmark", 
				  									   null, 
				  									   "id_book="+infos.getId()+" AND type="+TextBook.BOOKMARK_TYPE.LAST.value, 
				  									   null, 
				  									   null, 
				  									   null,
				  									   null);
		
		try
		{
			if (extractor != null &&
				cursor != null &&
				cursor.getCount()>0)
			{
			  // Only the first matching row is used when several LAST rows exist.
			  cursor.moveToFirst();
			  BookmarkV2 bookmark = new BookmarkV2(cursor);
			  
			  // The row is deleted before the reader opens, so a later Play finds no LAST mark
			  // unless a new one has been written.
			  dbv2.getReadableDatabase().delete("bookmark", "id="+bookmark.getId(), null);
	
			  // Relaunch the TXT display with bookmark !
			  launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayTxtV2(extractor,infos, bookmark), true);
			}
			else
				if (extractor!=null)
				{
					// When no LAST mark exists, the reader starts without a bookmark.
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentDisplayTxtV2(extractor, infos), true);
				}
		}
		finally
		{
			// The finally block closes the cursor on every path, including when launching throws.
			if(cursor != null)
				cursor.close();
		}	
	}

	public void launch_replay()
	{
		if (extractor!=null)
		{
			// Replay always starts without a bookmark and leaves any saved LAST mark in the
			// database.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentDisplayTxtV2(extractor, infos), true);
		}
	}
	
	
	
	public void launch_choose_chapter()
	{
		
	}
	public void launch_delete_book()
	{
		// The first two entries of the array give the confirmation screen's texts.
		String[] tab=parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenScrollYesNo(tab[0],tab[1],new Runnable(){

			@Override
			public void run()
			{
				// The delete runs only through this runnable, which the yes/no screen is given.
				FragmentTxtFrontMenuV2.this.actionYESRunnable();
				
			}
		}), true);
	}
	public void launch_change_speed()
	{
		// Opens the text-to-speech speed screen for this book.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeT2SSpeed(infos), true);
	}
	
		

	
	public void add_bookmark()
	{}
	
	
	public void navigation_one_min()
	{}
	public void navigation_five_min()
	{}
	public void navigation_thirty_min()
	{}
	public void which_position()
	{}
	
	
	public void list_bookmark()
	{
		// Unlike the back menu, this menu opens the bookmark list as a contextual menu screen.
		if (extractor!=null)
		{
			TxtListBookmarkAdapterV2 adapter = new TxtListBookmarkAdapterV2(parent,R.layout.garleza_audioreader_content_list_item,infos);
			launchContextualMenuScreen(new FragmentTxtListBookmarkV2(adapter, 
																				         R.array.garleza_audioreader_mark_list_title,																				          
																				         extractor,
																				         infos));
		}
	}
	
	public void navigation_file()
	{}
	public void list_file()
	{}
	
	
	public void navigation_standard()
	{}
	
	public void navigation_by_page()
	{}
	
	
	public void navigation_ten_page()
	{}
	
	public void navigation_hun_page()
	{}
	
	public void navigation_chapter()
	{}
	
	public void navigation_one_percent()
	{}
	public void navigation_ten_percent()
	{}
	public void refresh()
	{}
	
	public void launch_change_speed_tts()
	{
		
	}

	public void launch_change_speed_audio()
	{
		
	}
	
	public void set_timeout()
	{
	}
	
	public void launch_change_tts_language()
	{
		// Opens the screen for picking the speech locale for this book.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentLanguagesChooseLocale.createInstance(this.parent,infos), true);
	}
}
