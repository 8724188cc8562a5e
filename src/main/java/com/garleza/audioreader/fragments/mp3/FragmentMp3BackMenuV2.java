/*
 * Shows the back menu for an MP3 book and runs the action behind each entry. Mode entries tell the
 * optional listener to switch the move mode (one, five or thirty minutes, or by file) and then
 * show a confirmation screen. Other entries push new screens for audio speed, the bookmark list or
 * the file list, all built from the same BookInfo. The DEL key is routed to a full SCREEN
 * destination.
 */
package com.garleza.audioreader.fragments.mp3;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.FileAdapter;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentCommonBackMenu;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.mp3.adapters.Mp3FolderListBookmarkAdapterV2;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;

import java.util.Map;

public class FragmentMp3BackMenuV2 extends FragmentCommonBackMenu {

	/**
	 * The book being read; it is handed unchanged to the speed screen, the bookmark adapter and
	 * list, and the file adapter and list.
	 */
	private BookInfo infos;
	/**
	 * May be null: every use is guarded, so mode changes and bookmark adds are skipped when it is
	 * absent.
	 */
	private ContextualActionListener listener;
	
	public FragmentMp3BackMenuV2(int menu, BookInfo infos, ContextualActionListener listener, TimeoutManager toManager, TextBook.MOVE_MODE currentMoveMode) {
		super(menu, toManager, currentMoveMode);
		this.infos = infos;
		this.listener = listener;
	}
	

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		// Starts from the parent's key-to-screen-type map and adds DEL as a SCREEN destination;
		// put replaces any DEL entry the parent already set.
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	
	@Override
	public boolean isAutoFillList() {

		return true;
	}

	public void navigation_standard() {
		

	}

	public void navigation_one_percent() {
		

	}

	public void navigation_ten_percent() {
		

	}

	public void navigation_by_page() {
		

	}

	public void navigation_ten_page() {
		

	}

	public void navigation_hun_page() {
		

	}

	public void navigation_chapter() {
		

	}

	public void navigation_one_min() {
		// The mode is switched before the info screen appears, so the message describes a mode
		// that is already in effect.
		if(listener != null){
			listener.changeMode(TextBook.MOVE_MODE.ONE_MIN);
		}
		
		// Shown even when the listener is null, so the message can appear without any mode change.
		launchInfoScreen(R.array.garleza_audioreader_read_one_min);
	}

	public void navigation_five_min() {
		if(listener != null){
			listener.changeMode(TextBook.MOVE_MODE.FIVE_MIN);
		}
		
		launchInfoScreen(R.array.garleza_audioreader_read_five_min);
	}

	public void navigation_thirty_min() {
		if(listener != null){
			listener.changeMode(TextBook.MOVE_MODE.THIRTY_MIN);
		}
		
		launchInfoScreen(R.array.garleza_audioreader_read_thirty_min);
	}

	public void navigation_file() {
		if(listener != null){
			listener.changeMode(TextBook.MOVE_MODE.FILE);
		}
		
		launchInfoScreen(R.array.garleza_audioreader_read_file);
	}

	public void which_position() {
		if(listener != null){
			// Unlike the mode entries, this shows nothing when the listener is null, because the
			// text to show comes from the listener itself.
			launchInfoScreen(listener.getLocation());
		}
	}

	public void refresh() {
		

	}

	public void launch_play() {
	}

	public void launch_replay() {
	}

	public void launch_choose_chapter() {
	}

	public void launch_delete_book() {
	}
	
	public void launch_change_speed() {
		// The speed screen receives the same BookInfo, so any change it makes applies to this
		// book.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChangeAudioSpeed(infos), true);
	}
	
	public void launch_change_tts_language() {

	}

	public void list_bookmark() {
		// A new adapter is built on every call from the activity context and the shared list-item
		// layout, so the bookmark list reflects the book's bookmarks at the moment it opens.
		Mp3FolderListBookmarkAdapterV2 adapter = new Mp3FolderListBookmarkAdapterV2(
				parent, R.layout.garleza_audioreader_content_list_item, infos);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentMp3ListBookmarkV2(adapter, R.array.garleza_audioreader_mark_list_title, infos), true);

	}

	public void add_bookmark() {

		if(listener != null){
			// The bookmark is taken by the listener from the current playback state; this menu
			// supplies no position of its own.
			listener.addBookmark();
		}

		// The "mark added" message appears even when no listener was present to add a bookmark.
		launchInfoScreen(R.array.garleza_audioreader_audio_mark_added);
	}
	

	public void launch_change_speed_tts() {

	}

	public void launch_change_speed_audio() {

	}


	public void list_file() {
		// Each call builds a new file adapter for this book and pushes the file list as a full
		// screen.
		FileAdapter adapter = new FileAdapter(
				parent, R.layout.garleza_audioreader_content_list_item, infos);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentMp3FileListV2(adapter, R.array.garleza_audioreader_file_list_title, infos), true);

	}
}
