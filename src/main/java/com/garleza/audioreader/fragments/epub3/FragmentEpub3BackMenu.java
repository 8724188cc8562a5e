/*
 * Back menu for an EPUB3 book that is being read, with one public method per menu command. Most
 * navigation commands ask the ContextualActionListener to switch the move mode and then show a
 * confirming info screen. The bookmark and chapter commands open list screens built over the same
 * Epub3Book and BookInfo, and the speed command picks a screen from the audio flag. All state is
 * fixed in the constructor, so the menu acts on the book and mode it was created with.
 */
package com.garleza.audioreader.fragments.epub3;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentCommonBackMenu;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3BookmarkAdapter;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3SpineAdapter;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.epub3reader.model.epub3.Epub3Book;

import java.util.Map;

public class FragmentEpub3BackMenu extends FragmentCommonBackMenu {
    private final Epub3Book currentBook;
    /**
     * May be null, and every command that uses it checks first; the mode commands still show their
     * info screen when it is null, so the user hears a confirmation even though no mode was
     * changed.
     */
    private final ContextualActionListener listener;
    private final BookInfo infos;
    /**
     * Chooses between the audio and text-to-speech speed screens, and is passed to the chapter
     * list so a chosen chapter opens in the same mode.
     */
    private final boolean isAudioMode;

    public FragmentEpub3BackMenu(int menuTypeId, Epub3Book book, BookInfo bookInfos, ContextualActionListener contextualActionListener, boolean isAudioEnable, TimeoutManager timeoutManager, TextBook.MOVE_MODE moveMode) {
        // The menu type id, timeout manager and current move mode are handled by the common back
        // menu.
        super(menuTypeId,timeoutManager,moveMode);
        infos = bookInfos;
        currentBook = book;
        listener = contextualActionListener;
        isAudioMode = isAudioEnable;
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        // DEL is mapped to SCREEN, replacing any mapping the common back menu put for that key.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return mDestinationsTypes;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    public void add_bookmark() {
        if(listener!=null)
            listener.addBookmark();
        // The confirmation is launched whether or not a listener was there to add the mark.
        launchInfoScreen(R.array.garleza_audioreader_audio_mark_added);
    }


    public void list_bookmark() {
        // The adapter is built over the same book and BookInfo that the list screen gets, so its
        // rows and the bookmarks loaded from them refer to one book.
        Epub3BookmarkAdapter adapter = new Epub3BookmarkAdapter(parent,R.layout.garleza_audioreader_content_list_item, currentBook, infos);
        // Unlike the front menu, which shows this list as a contextual screen, the back menu
        // pushes it as a full SCREEN fragment.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEpub3ListBookmark(
                adapter,
                R.array.garleza_audioreader_mark_list_title,
                currentBook, infos), true);
    }

    public void navigation_standard() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.STANDARD);
        launchInfoScreen(R.array.garleza_audioreader_read_standard);
    }

    public void navigation_file() {
    }

    public void list_file() {
    }

    public void navigation_by_page() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.ONE_PAGE);
        launchInfoScreen(R.array.garleza_audioreader_read_by_page);
    }

    public void navigation_ten_page() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.TEN_PAGE);
        launchInfoScreen(R.array.garleza_audioreader_read_ten_page);
    }

    public void navigation_hun_page() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.HUNDRED_PAGE);
        launchInfoScreen(R.array.garleza_audioreader_read_hun_page);
    }

    public void navigation_chapter() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.CHAPTER);
        launchInfoScreen(R.array.garleza_audioreader_read_chapter);
    }

    public void navigation_one_percent() {
    }

    public void navigation_ten_percent() {
    }

    public void launch_choose_chapter() {
        Epub3SpineAdapter adapter = new Epub3SpineAdapter(parent,R.layout.garleza_audioreader_content_list_item, currentBook);

        // isAudioMode is passed so a chosen chapter loads in the mode now in use; the front menu
        // uses the constructor that sets it to true.
        launchNewFragment(
                SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentEpub3ListChapter(adapter, R.array.garleza_audioreader_chapiter_list_title,
                        currentBook, infos, isAudioMode), true);
    }

    public void launch_play() {
    }

    public void launch_replay() {
    }

    public void launch_change_speed() {
        // Audio mode opens the recorded-audio speed screen, otherwise the text-to-speech one, both
        // bound to this book's BookInfo.
        if(isAudioMode)
            launchContextualMenuScreen(new FragmentChangeAudioSpeed(infos));
        else
            launchContextualMenuScreen(new FragmentChangeT2SSpeed(infos));
    }

    public void launch_change_speed_audio() {
    }

    public void launch_change_speed_tts() {
    }


    public void refresh() {
    }

    public void navigation_one_min() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.ONE_MIN);
        launchInfoScreen(R.array.garleza_audioreader_read_one_min);
    }

    public void navigation_five_min() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.FIVE_MIN);
        launchInfoScreen(R.array.garleza_audioreader_read_five_min);
    }

    public void navigation_thirty_min() {
        if(listener!=null)
            listener.changeMode(TextBook.MOVE_MODE.THIRTY_MIN);
        launchInfoScreen(R.array.garleza_audioreader_read_thirty_min);
    }

    public void launch_delete_book() {
    }

    public void which_position() {
        // Without a listener there is no location to report, so no info screen appears at all,
        // unlike the mode commands.
        if(listener!=null)
            launchInfoScreen(listener.getLocation());
    }

    public void launch_change_tts_language() {
    }
}
