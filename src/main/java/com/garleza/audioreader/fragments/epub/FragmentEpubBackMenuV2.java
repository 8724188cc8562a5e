/*
 * Back menu shown over the EPUB reading screen, which it talks to only through the
 * ContextualActionListener it is built with. Mode choices call changeMode on that listener and
 * then open an info screen naming the new mode, bookmark adding goes through it as well, and the
 * position entry shows the location string it returns. The bookmark and chapter lists open as new
 * screens built from the same Book and BookInfo, and the DEL key is sent to a full-screen
 * destination.
 */
package com.garleza.audioreader.fragments.epub;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentCommonBackMenu;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.epub.adapters.EpubBookmarkAdapterV2;
import com.garleza.audioreader.fragments.epub.adapters.EpubSpineAdapterV2;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;

import java.util.Map;

import nl.siegmann.epublib.domain.Book;

public class FragmentEpubBackMenuV2 extends FragmentCommonBackMenu {

    private Book currentBook = null;
    private BookInfo infos = null;
    /**
     * May be null; then mode and bookmark actions change nothing in the reader, but their
     * confirmation screens still appear.
     */
    private ContextualActionListener listener;

    public FragmentEpubBackMenuV2(Book book, BookInfo bookInfo, ContextualActionListener listener, TimeoutManager toManager, TextBook.MOVE_MODE currentMoveMode) {
        super(R.array.garleza_audioreader_epub_back_operation, toManager, currentMoveMode);
        infos = bookInfo;
        currentBook = book;
        this.listener = listener;
    }

    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        // Takes the parent's key mapping and only adds or overrides DEL.
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }


    /**
     * The "bookmark added" screen is shown even when no listener could add one.
     */
    public void add_bookmark() {

        if (listener != null) {
            listener.addBookmark();
        }
        launchInfoScreen(R.array.garleza_audioreader_audio_mark_added);
    }

    public void list_bookmark() {
        // The adapter gets the book and its BookInfo so it can list that book's bookmarks.
        EpubBookmarkAdapterV2 adapter = new EpubBookmarkAdapterV2(parent, R.layout.garleza_audioreader_content_list_item, currentBook, infos);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEpubListBookmarkV2(adapter, R.array.garleza_audioreader_mark_list_title, currentBook, infos), true);
    }

    public void navigation_one_min() {
    }

    public void navigation_five_min() {

    }

    public void navigation_thirty_min() {

    }

    public void which_position() {
        // With no listener nothing is shown, because the location comes from the reader.
        if (listener != null) {
            launchInfoScreen(listener.getLocation());
        }
    }

    public void navigation_file() {

    }

    public void list_file() {

    }

    public void navigation_standard() {
        if (listener != null) {
            listener.changeMode(TextBook.MOVE_MODE.STANDARD);
        }
        launchInfoScreen(R.array.garleza_audioreader_read_standard);
    }

    public void navigation_by_page() {
        if (listener != null) {
            listener.changeMode(TextBook.MOVE_MODE.ONE_PAGE);
        }
        launchInfoScreen(R.array.garleza_audioreader_read_by_page);
    }

    public void navigation_ten_page() {
        if (listener != null) {
            listener.changeMode(TextBook.MOVE_MODE.TEN_PAGE);
        }
        launchInfoScreen(R.array.garleza_audioreader_read_ten_page);
    }

    public void navigation_chapter() {
        if (listener != null) {
            listener.changeMode(TextBook.MOVE_MODE.CHAPTER);
        }
        launchInfoScreen(R.array.garleza_audioreader_read_chapter);
    }

    public void navigation_hun_page() {
        if (listener != null) {
            listener.changeMode(TextBook.MOVE_MODE.HUNDRED_PAGE);
        }
        launchInfoScreen(R.array.garleza_audioreader_read_hun_page);
    }

    public void navigation_one_percent() {

    }

    public void navigation_ten_percent() {

    }

    public void refresh() {

    }

    public void launch_choose_chapter() {
        // The adapter is built from the whole book; the list screen opens as a new screen rather
        // than a contextual one.
        EpubSpineAdapterV2 adapter = new EpubSpineAdapterV2(parent, R.layout.garleza_audioreader_content_list_item, currentBook);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEpubListChapterV2(adapter, R.array.garleza_audioreader_chapiter_list_title, currentBook, infos), true);
    }

    public void launch_change_speed() {
        // Speed settings are tied to this book through its BookInfo.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChangeT2SSpeed(infos), true);
    }


    public void launch_delete_book() {

    }

    public void launch_change_speed_tts() {

    }

    public void launch_change_speed_audio() {

    }

    public void launch_change_tts_language() {

    }

    public void launch_play() {

    }

    public void launch_replay() {
    }


}
