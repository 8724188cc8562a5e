/*
 * Front menu for an EPUB3 book, shown before reading starts. The BookInfo constructor parses the
 * book file at once; onCreate then opens the database helper and, if parsing failed or gave no
 * book, logs an analytics event and covers the menu with an error screen. The play item's extra
 * text depends on whether a LAST bookmark exists, and launch_play consumes that bookmark to
 * resume, while replay leaves it alone. Deleting asks for confirmation, then removes the file and
 * the book's rows and returns to the book list.
 */
package com.garleza.audioreader.fragments.epub3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentLanguagesChooseLocale;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3BookmarkAdapter;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3SpineAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.controller.Epub3BookReader;
import com.garleza.epub3reader.model.epub3.Epub3Book;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.File;
import java.util.Map;

public class FragmentEpub3FrontMenu extends FragmentScreenListMenu {
    /**
     * Created in onCreate and closed in onDestroy; deleteFromDb also closes it.
     */
    private DatabaseHelperV2 dbv2 = null;
	private Epub3Book currentBook = null;
    private BookInfo infos=null;
    /**
     * Set only by loadEbook when parsing fails; onCreate then shows an error instead of leaving
     * the menu usable.
     */
    private BadFormatedException exception=null;

    public FragmentEpub3FrontMenu(){
        super(R.array.garleza_audioreader_front_daisy_operation, R.layout.layout_list_item,
                R.array.garleza_audioreader_menu_operation_title);
    }

	/**
	 * Parses the book here in the constructor, so currentBook or exception is already set when
	 * onCreate checks them.
	 */
	public FragmentEpub3FrontMenu(BookInfo infos) {
        super(R.array.garleza_audioreader_front_daisy_operation, R.layout.layout_list_item,
                R.array.garleza_audioreader_menu_operation_title);
		this.infos=infos;
		loadEbook(infos.getUrl());
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentEpubFrontMenuV3", "on create");
        dbv2 = new DatabaseHelperV2(parent);

        // A parse error is tracked and shown with the message its error code selects; a missing
        // book without an exception, as with the no-argument constructor that never loads, uses
        // message 0.
        if(exception!=null){
            AnalyticsWrapper.trackEvent(parent,"Error ePub3","Exception",""+exception);
            launchContextualMenuScreen(new FragmentEpub3ErrorScreen(R.array.garleza_audioreader_book_error_title,getErrorMessage(exception.getErrorCode())));
        }
        else if(currentBook==null) {
            AnalyticsWrapper.trackEvent(parent, "Error ePub3", "Cause", "NULL Book");
            launchContextualMenuScreen(new FragmentEpub3ErrorScreen(R.array.garleza_audioreader_book_error_title, getErrorMessage(0)));
        }
    }
    private String getErrorMessage(int errorCode){
        // errorCode is used directly as an index into the message array, so code 0 picks its first
        // entry.
        String[] messages = parent.getResources().getStringArray(R.array.garleza_audioreader_epub3_error_message);
        return messages[errorCode];
    }

    @Override
    public void onDestroy() {
        if(dbv2!=null)
            dbv2.close();
        super.onDestroy();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);
        // Runs after onCreate in the fragment lifecycle, so dbv2 already exists when initStartText
        // queries it.
        initStartText();
		return view;
	}

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList(){
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return mDestinationsTypes;

    }


	@Override
	public boolean isAutoFillList()
	{
		return true;
	}

    public void initStartText()
    {
        // With no BookInfo, as after the no-argument constructor, there is no book id to look up
        // and the play item's extra text is left unchanged.
        if(infos==null)
            return;
        SQLiteDatabase db = dbv2.getReadableDatabase();
        String requete="bookmark";
        String text[];
        // Selects this book's bookmark rows whose type is LAST, the saved position that
        // launch_play resumes from.
        Cursor cursor = db.query(requete, null,"id_book="+infos.getId()+" AND type="+ TextBook.BOOKMARK_TYPE.LAST.value, null , null, null, null);

        // Any such row selects the has-memory pair of strings, none the no-memory pair; either way
        // the first and second strings become the play item's extra text.
        if(cursor!=null && cursor.getCount()>0){

            text = parent.getResources().getStringArray((R.array.garleza_audioreader_text_has_mem));

            setExtra(R.array.garleza_audioreader_play,text[0],text[1]);
        }
        else
        {
            text = parent.getResources().getStringArray((R.array.garleza_audioreader_text_no_mem));
            setExtra(R.array.garleza_audioreader_play,text[0],text[1]);
        }
        cursor.close();

    }

    @SuppressWarnings("deprecation")
	protected void actionYESRunnable(){
        // The book file is removed first, then its database rows, and only then is the screen
        // replaced by a freshly built book list.
        File todelete = new File(infos.getUrl());
        todelete.delete();
        deleteFromDb();
        ListBooksAdapter adapter = new ListBooksAdapter(parent,R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);

        launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title), false);
    }


    //********************************************************
	//       Menu Commands
	//********************************************************
	public void add_bookmark() {
	}

	public void navigation_one_min() {
	}

	public void navigation_five_min() {
	}

	public void navigation_thirty_min() {
	}

	public void which_position() {
	}

	public void list_bookmark() {
		Epub3BookmarkAdapter adapter = new Epub3BookmarkAdapter(
				parent,
				R.layout.garleza_audioreader_content_list_item,
				currentBook, infos);
		launchContextualMenuScreen(new FragmentEpub3ListBookmark(
				adapter,
				R.array.garleza_audioreader_mark_list_title,
				currentBook, infos));
	}

	public void navigation_file() {
	}

	public void list_file() {
	}

	public void navigation_standard() {
	}

	public void navigation_by_page() {
	}

	public void navigation_ten_page() {
	}

	public void navigation_hun_page() {
	}

	public void navigation_chapter() {
	}

	public void navigation_one_percent() {
	}

	public void navigation_ten_percent() {
	}

	public void launch_choose_chapter() {
        Epub3SpineAdapter adapter = new Epub3SpineAdapter(
                parent,
                R.layout.garleza_audioreader_content_list_item, currentBook);
        // Uses the four-argument chapter list constructor, so chapters picked from the front menu
        // always load with isAudioMode true.
        launchContextualMenuScreen(new FragmentEpub3ListChapter(
                adapter,
                R.array.garleza_audioreader_chapiter_list_title,
                currentBook, infos));
	}

	public void launch_play() {
        SQLiteDatabase db = dbv2.getReadableDatabase();
        String requete="bookmark";
        // Same LAST-bookmark query as initStartText, so the play item's text matches what this
        // method finds.
        Cursor cursor = db.query(requete,null,"id_book="+infos.getId()+" AND type="+ TextBook.BOOKMARK_TYPE.LAST.value, null , null, null, null);
		try {
			if(cursor!=null && cursor.getCount()>0 ){
                // The cursor starts before the first row, so it must be moved before BookmarkV2
                // reads its columns.
                cursor.moveToFirst();
                BookmarkV2 bookmark = new BookmarkV2(cursor);
                // The LAST bookmark is deleted from the table before loading, so this resume
                // consumes it; the loading screen still gets the copy held in memory.
                dbv2.getReadableDatabase().delete("bookmark", "id="+bookmark.getId(), null);
                launchContextualMenuScreen(new FragmentEpub3LoadingBook(infos,currentBook,bookmark));
			}
			else{
                launchContextualMenuScreen(new FragmentEpub3LoadingBook(infos,currentBook));
            }
		}
		finally {
			// Closing in finally releases the cursor even if building the bookmark or launching
			// the screen throws.
			if (cursor != null) {
				cursor.close();
			}
		}		
	}
	
	public void launch_replay() {
        // Loads the book without a bookmark and leaves the LAST bookmark in the table.
        launchContextualMenuScreen(new FragmentEpub3LoadingBook(infos,currentBook));
	}

	public void set_timeout() {
	}

	public void refresh() {
	}

	public void launch_change_speed_tts() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeT2SSpeed(infos), true);
	}

	public void launch_change_speed_audio() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentChangeAudioSpeed(infos), true);
	}

	public void launch_change_speed() {
        // Always opens the text-to-speech speed screen; unlike the back menu, no audio flag is
        // consulted here.
        launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentChangeT2SSpeed(infos), true);
	}

    public void launch_delete_book() {
        String[] tab = parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);

        // The deletion runs only from the Yes answer, and the confirmation's two texts are the
        // first two entries of the message array.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenScrollYesNo(tab[0],tab[1], new Runnable() {
            @Override
            public void run() {
                actionYESRunnable();
            }
        }), true);
    }

    public void deleteFromDb() {
        final SQLiteDatabase sqLiteDatabase = dbv2.getWritableDatabase();
        // Rows go from bookmark, then t2slang, then booklist, each keyed on this book's id.
        sqLiteDatabase.execSQL("delete from bookmark where id_book=" + infos.getId());
        sqLiteDatabase.execSQL("delete from t2slang where id_book=" + infos.getId());
        sqLiteDatabase.execSQL("delete from booklist where id=" + infos.getId());
        sqLiteDatabase.close();
        dbv2.close();
    }

    public void launch_change_tts_language() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesChooseLocale.createInstance(parent,infos), true);
    }

    //********************************************************
	//       Private methods
	//********************************************************
	private void loadEbook(String path) {
        try {
            // A parse failure is kept in exception rather than thrown, because the constructor
            // runs before any screen exists to show it.
            currentBook = Epub3BookReader.buildEpubBook(path);
        } catch (BadFormatedException e) {
            exception = e;
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentEpubFrontMenuV3","on resume");
    }
}
