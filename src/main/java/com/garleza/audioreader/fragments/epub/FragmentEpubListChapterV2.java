/*
 * Lists the book's table of contents so the user can open a chapter. Touch (outside blind mode)
 * and the YES key both pass the chosen row to launchAction. Row 0 asks the adapter to show one
 * more level of the contents and announces the list again. Any other row is turned into a
 * SpineStruct by the adapter and opened in FragmentDisplayEpubV2 with the book and its BookInfo.
 */
package com.garleza.audioreader.fragments.epub;

import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.epub.adapters.EpubSpineAdapterV2;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

import nl.siegmann.epublib.domain.Book;

public class FragmentEpubListChapterV2 extends FragmentScreenListDynamic {

	private Book currentBook = null;
	private BookInfo infos = null;
	
	public FragmentEpubListChapterV2(){
	}

	public FragmentEpubListChapterV2(EpubSpineAdapterV2 adapter,int titleId,Book currentBook,BookInfo infos){
		super(adapter,titleId);
		this.currentBook = currentBook;
		this.infos = infos;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View viewClicked, int position, long idView) {
		// In blind mode touches are ignored and only keyboard events act.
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
		if(event == FragmentKeyboard.KeyboardEventEnum.YES){
			// The cursor may sit past the real entries, so the check keeps launchAction from
			// indexing outside the list.
			if(getIndexCursor() < getRealCount()){
				launchAction(getIndexCursor());
			}
		}
	}
	
	// The first entry goes one level deeper in the table of contents instead of opening a chapter
	private void launchAction(int position) {
		if(position == 0){
			getAdapter().incrementDepth();
			// Speaks the list again once the adapter has changed its depth.
			launchAudioTaskScroll();
		}else{
			SpineStruct epubSpine = getAdapter().getSpineReference(position);
			// A null reference opens nothing.
			if(epubSpine != null){ 
				FragmentScreen fragment = new FragmentDisplayEpubV2(currentBook, infos, epubSpine);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,fragment,true);
			}
		}
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> getDestinationTypesList(){
		Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
		// DEL is mapped to SCREEN, as in the bookmark list.
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}
	
	@Override
	public EpubSpineAdapterV2 getAdapter(){
		return (EpubSpineAdapterV2)mAdapter;
	}
}
