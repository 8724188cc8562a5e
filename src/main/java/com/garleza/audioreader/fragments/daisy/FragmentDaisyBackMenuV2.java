/*
 * Carries out the actions of the menu shown while a DAISY book is being read. Movement actions
 * pass a TextBook.MOVE_MODE to the ContextualActionListener and then confirm the change on an info
 * screen. The chapter and bookmark actions build an adapter over the shared Daisy202Book and push
 * a list screen that receives the same BookInfo, BookContext and book. The speed action picks the
 * audio or text-to-speech screen by the isAudioMode flag, and several actions have empty bodies,
 * so choosing them here does nothing.
 */
package com.garleza.audioreader.fragments.daisy;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentCommonBackMenu;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.daisy.adapters.DaisyBookmarkAdapterV2;
import com.garleza.audioreader.fragments.daisy.adapters.DaisySpineAdapterV2;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;

import java.util.Map;

import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;

public class FragmentDaisyBackMenuV2 extends FragmentCommonBackMenu {

	private BookInfo infos;
	private BookContext bookContext;
	private Daisy202Book book;
	/**
	 * May be null, and every action that uses it checks first: with no listener the move-mode
	 * actions still show their confirmation but change nothing, and which_position shows nothing
	 * at all.
	 */
	private ContextualActionListener listener;
	/**
	 * Fixed at construction; it only decides which speed screen launch_change_speed opens.
	 */
	private boolean isAudioMode;

	public FragmentDaisyBackMenuV2(int menu, BookInfo infos,
			BookContext bookContext, Daisy202Book book,
			ContextualActionListener listener, boolean isAudioMode,
			TimeoutManager toManager, TextBook.MOVE_MODE currentMoveMode) {
		// The base menu takes the menu id, the timeout manager and the current move mode; the
		// other arguments are kept only to hand on to the screens this menu opens.
		super(menu, toManager, currentMoveMode);
		this.infos = infos;
		this.bookContext = bookContext;
		this.listener = listener;
		this.book = book;
		this.isAudioMode = isAudioMode;
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super
				.getDestinationTypesList();

		// DEL is mapped to the SCREEN destination type, replacing any mapping the base class gave
		// it.
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,
				SkeletonActivity.FragmentScreenType.SCREEN);

		return mDestinationsTypes;
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void launch_play() {

	}

	public void launch_replay() {

	}

	public void launch_choose_chapter() {
		// The spine adapter lists the book's sections. The chapter list also gets infos,
		// bookContext and book so that picking a row can open FragmentLoadingBook at that section.
		DaisySpineAdapterV2 adapter = new DaisySpineAdapterV2(parent,
				R.layout.garleza_audioreader_content_list_item, book);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentDaisyListChapiterV2(adapter,
						R.array.garleza_audioreader_section_list_title, infos,
						bookContext, book), true);
	}

	public void launch_delete_book() {

	}

	public void launch_change_speed() {

		// For example, with isAudioMode true the audio speed screen opens; otherwise the
		// text-to-speech speed screen does. Both edit the same BookInfo.
		if (isAudioMode)
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentChangeAudioSpeed(infos), true);
		else
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentChangeT2SSpeed(infos), true);
	}

	public void add_bookmark() {
		if (listener != null)
			listener.addBookmark();
		// The confirmation is shown even when there is no listener and no bookmark was added.
		launchInfoScreen(R.array.garleza_audioreader_audio_mark_added);
	}

	public void navigation_one_min() {
		if (listener != null) {
			// Switches the listener to one-minute moves and then announces it; the five- and
			// thirty-minute actions below follow the same two steps with their own mode and
			// message.
			listener.changeMode(TextBook.MOVE_MODE.ONE_MIN);
		}
		launchInfoScreen(R.array.garleza_audioreader_read_one_min);
	}

	public void navigation_five_min() {
		if (listener != null) {
			listener.changeMode(TextBook.MOVE_MODE.FIVE_MIN);
		}
		launchInfoScreen(R.array.garleza_audioreader_read_five_min);
	}

	public void navigation_thirty_min() {
		if (listener != null) {
			listener.changeMode(TextBook.MOVE_MODE.THIRTY_MIN);
		}
		launchInfoScreen(R.array.garleza_audioreader_read_thirty_min);
	}

	public void which_position() {
		if (listener != null) {
			// The spoken location text comes from the listener itself, not from a resource array.
			launchInfoScreen(listener.getLocation());
		}

	}

	public void list_bookmark() {
		// Unlike the spine adapter, the bookmark adapter is also given infos. The list screen gets
		// the same book and context so that a chosen bookmark can be opened.
		DaisyBookmarkAdapterV2 adapter = new DaisyBookmarkAdapterV2(parent,
				R.layout.garleza_audioreader_content_list_item, book, infos);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentDaisyListBookmarkV2(adapter,
						R.array.garleza_audioreader_mark_list_title, infos,
						bookContext, book), true);
	}

	public void navigation_file() {

	}

	public void list_file() {

	}

	public void navigation_standard() {
		if (listener != null) {
			// The page, ten-page, hundred-page and chapter actions below repeat this pattern: set
			// the mode if there is a listener, then always confirm.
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

	public void navigation_hun_page() {
		if (listener != null) {
			listener.changeMode(TextBook.MOVE_MODE.HUNDRED_PAGE);
		}
		launchInfoScreen(R.array.garleza_audioreader_read_hun_page);
	}

	public void navigation_chapter() {
		if (listener != null) {
			listener.changeMode(TextBook.MOVE_MODE.CHAPTER);
		}
		launchInfoScreen(R.array.garleza_audioreader_read_chapter);
	}

	/**
	 * The percentage moves, refresh, speed-split and language actions below are empty, so
	 * selecting them from this menu has no effect.
	 */
	public void navigation_one_percent() {

	}

	public void navigation_ten_percent() {

	}

	public void refresh() {

	}


	public void launch_change_speed_tts() {
		
	}


	public void launch_change_speed_audio() {
		
	}


	public void launch_change_tts_language() {

	}

}
