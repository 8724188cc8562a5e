/*
 * Shows a book's saved bookmarks as a list. Choosing an entry opens FragmentDisplayEpubV2 at that
 * bookmark, either by touch outside blind mode or by the YES key on the cursor row. MENU or DEL
 * opens FragmentDeleteBookmark for the bookmark under the cursor. The book and its BookInfo are
 * only kept here so they can be handed to the display screen. A list holding only the "has no
 * mark" entry is treated as empty, and the delete actions show a toast instead.
 */
package com.garleza.audioreader.fragments.epub;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentDeleteBookmark;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub.adapters.EpubBookmarkAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

import nl.siegmann.epublib.domain.Book;

public class FragmentEpubListBookmarkV2 extends FragmentScreenListDynamic {

	/**
	 * Set by the four-argument constructor; the no-argument constructor leaves this and infos
	 * null.
	 */
	private Book currentBook = null;
	private BookInfo infos = null;
	
	public FragmentEpubListBookmarkV2(){
	}
	
	public FragmentEpubListBookmarkV2(EpubBookmarkAdapterV2 adapter,int titleId,Book currentbook,BookInfo infos){
		super(adapter,titleId);
		this.currentBook = currentbook;
		this.infos = infos;
	}
	
	@Override
	public void playAtResume(int caller){
		// The spoken text is the screen title followed by the row under the cursor.
		String toRead = getTitleAudio();
		String line;
		line = getAudioToReadOnScroll();
		if(mAdapter != null){
			// The bookmark list is rebuilt on resume so that marks added or deleted elsewhere are
			// spoken and shown.
			getAdapter().initList();
			try{
				line = (String)mAdapter.getItem(getIndexCursor());
			}catch(Exception exc){
				// Falls back to the generic scroll text when the cursor row cannot be read, for
				// example when it is past the end of the rebuilt list.
				line = getAudioToReadOnScroll();
			}
		}
		Log.e("Bookmark", "title="+toRead+" dynamic="+line);
		launchAudioTask(61,toRead+line,true);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View viewClicked, int position, long idView) {
		// Touch selection is ignored in blind mode, where the keyboard events below drive the
		// list.
		if(!parent.isBlindMode){
			if(position >= 0 && position < getRealCount()){
				vibrate();
				launchAction(position);
			}
		}
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		// The parent handles the event first; the extra actions run after it.
		if(event == FragmentKeyboard.KeyboardEventEnum.YES){
			if(getIndexCursor() < getRealCount()){
				launchAction(getIndexCursor());
			}
		}else if(event == FragmentKeyboard.KeyboardEventEnum.MENU || event ==  FragmentKeyboard.KeyboardEventEnum.DEL){
			// A single row whose text equals the "no mark" string is the placeholder, so there is
			// nothing to delete.
			if(getAdapter().getRealCount() == 1 && getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0))){
				makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
			}else if(getIndexCursor() < getRealCount()){
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDeleteBookmark(getAdapter().getBookmark(getIndexCursor()).getId()),true);
			}
		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {
		// Same placeholder test as in handleKeyEvent; returning null after the toast means no
		// contextual screen is offered.
		if(getAdapter().getRealCount() == 1 && getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0))){
			makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
			return null;
		}else{
			return new FragmentDeleteBookmark(getAdapter().getBookmark(position).getId());
		}
	}

	private void launchAction(int position) {
		// The adapter marks a list with no real bookmarks by an id of -1 on its first entry, so
		// nothing opens in that case.
		if(getRealCount()!=0 && getAdapter().getBookmark(0).getId() != -1){
			BookmarkV2 mark = getAdapter().getBookmark(position);
			FragmentScreen fragment = new FragmentDisplayEpubV2(currentBook, infos, mark);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,fragment,true);
		}
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> getDestinationTypesList(){
		Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
		// DEL opens FragmentDeleteBookmark, so it is mapped to the SCREEN type used when that
		// fragment is launched.
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	@Override
	public EpubBookmarkAdapterV2 getAdapter(){
		// The cast holds as long as the adapter came from the constructor, which only accepts an
		// EpubBookmarkAdapterV2.
		return (EpubBookmarkAdapterV2)mAdapter;
	}
}
