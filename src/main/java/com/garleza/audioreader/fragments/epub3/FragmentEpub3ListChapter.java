/*
 * Dynamic list of the book's spine entries, from which reading can start at a chapter. Touch
 * outside blind mode and YES on the cursor row both go through launchAction. Row 0 changes the
 * adapter's depth and rereads the list aloud, while other rows open the loading screen at their
 * spine entry in the stored audio or text-to-speech mode.
 */
package com.garleza.audioreader.fragments.epub3;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3SpineAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.epub3reader.model.epub3.Epub3Book;

import java.util.Map;

public class FragmentEpub3ListChapter extends FragmentScreenListDynamic {
	private final Epub3Book currentBook;
    private final BookInfo infos;
	private final boolean isAudioMode;

	 public FragmentEpub3ListChapter(Epub3SpineAdapter sectionListAdapter, int chapiterListTitle,
                                     Epub3Book currentBook, BookInfo infos){
		// Callers that give no mode get isAudioMode true.
		this(sectionListAdapter, chapiterListTitle, currentBook, infos, true);
	 }
     public FragmentEpub3ListChapter(Epub3SpineAdapter sectionListAdapter, int chapiterListTitle,
                                     Epub3Book currentBook, BookInfo infos, boolean isAudioMode) {
        super(sectionListAdapter, chapiterListTitle);
        this.currentBook = currentBook;
        this.infos=infos;
		this.isAudioMode=isAudioMode;
    }



	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Log.i("FragmentEpubListChapterV3", "On item click: "+position);
		// Touch works only outside blind mode and within the real rows; keyboard users reach
		// launchAction through YES.
		if (!this.parent.isBlindMode && (position >= 0) && (position < getRealCount())) {
			vibrate();
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);

		if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
			if (getIndexCursor() < getRealCount()) {
				launchAction(getIndexCursor());
			}
		}
	}


	private void launchAction(int position) {
		Log.i("FragmentEpubListChapterV3", "launch Action: "+position);
		Epub3SpineAdapter sectionListAdapter = (Epub3SpineAdapter) getAdapter();
		// Row 0 does not open a chapter: it asks the adapter to increment its depth, then replays
		// the scroll audio for the changed list.
		if ( position == 0) {
			sectionListAdapter.incrementDepth();
			launchAudioTaskScroll();
		} else {
            SpineStruct epubSpine = sectionListAdapter.getSpineReference(position);
            // A row with no spine reference is ignored.
            if (epubSpine != null) {

                // The loading screen gets the spine entry and the mode, for example false when the
                // list was opened from the back menu in text-to-speech mode.
                launchContextualMenuScreen(new FragmentEpub3LoadingBook(infos,currentBook,epubSpine, isAudioMode));
            }
		}
	}


	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();


		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

		return mDestinationsTypes;

	}

}
