/*
 * Dynamic list of a book's bookmarks, opened from either menu. Choosing a row, by touch outside
 * blind mode or by YES on the cursor row, opens the loading screen at that bookmark. MENU, DEL or
 * the contextual menu lead to the delete-bookmark screen for the row. An empty list is a single
 * 'no mark' text row, which these paths detect and answer with a toast.
 */
package com.garleza.audioreader.fragments.epub3;

import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentDeleteBookmark;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub3.adapters.Epub3BookmarkAdapter;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.epub3reader.model.epub3.Epub3Book;

import java.util.Map;

public class FragmentEpub3ListBookmark extends FragmentScreenListDynamic {
	private Epub3Book currentBook = null;
    private BookInfo infos=null;

	public FragmentEpub3ListBookmark(Epub3BookmarkAdapter bookmarkListAdapter, int bookmarkListTitle,
                                     Epub3Book currentBook, BookInfo bookinfos) {
		super(bookmarkListAdapter, bookmarkListTitle);
		this.currentBook = currentBook;
        infos=bookinfos;
	}




	@Override
	public void playAtResume(int cpt) {
		String titleAudioString = this.getTitleAudio();
		String dynamic = this.getAudioToReadOnScroll();

		// The adapter list is refreshed first so the spoken item matches the current bookmarks; if
		// reading the cursor item fails, a non-String item included, the scroll text is used
		// instead, and the title is always spoken before it.
		if (mAdapter != null) {
			getAdapter().initList();
			try {
				dynamic = (String) mAdapter.getItem(getIndexCursor());
			} catch (Exception e) {
				dynamic = getAudioToReadOnScroll();
			}
		}
		launchAudioTask(61, titleAudioString + dynamic, true);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long idView) {
		// Touch selection works only outside blind mode and only for positions among the real
		// rows.
		if (!this.parent.isBlindMode && (position >= 0) && (position < getRealCount())) {
			vibrate();
			launchAction(position);
		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {
        // an empty bookmark list holds a single 'no mark' placeholder item
        FragmentDeleteBookmark deleteBookmartMenu= null;

        // A list of exactly one row whose text is the 'no mark' string is the empty case: the user
        // gets a toast and null is returned, so no delete menu opens.
        if((getAdapter().getRealCount() == 1)&& getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0))){
            makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
        }
        else{
            deleteBookmartMenu= new FragmentDeleteBookmark(getAdapter()
                    .getBookmark(position)
                    .getId());
        }
		return deleteBookmartMenu;
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
			// The cursor may sit past the real rows, and YES is ignored there.
			if (getIndexCursor() < getRealCount()) {
				launchAction(getIndexCursor());
			}
		} else if (event == FragmentKeyboard.KeyboardEventEnum.MENU || event == FragmentKeyboard.KeyboardEventEnum.DEL) {
            // MENU and DEL make the same empty-list check as getContextualMenuScreen, but push the
            // delete screen as a full SCREEN.
            if((getAdapter().getRealCount() == 1)&& getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0))){
                makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
            }
            else if (getIndexCursor() < getRealCount()) {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentDeleteBookmark(getAdapter().getBookmark(getIndexCursor()).getId()), true);
            }
		}
	}

	private void launchAction(int position) {
		// When the first row's bookmark id is -1, nothing is loaded for any position, just as with
		// a list of zero rows.
		if (getRealCount() == 0 || getAdapter().getBookmark(0).getId() == -1)
			return;
		BookmarkV2 bookmark = getAdapter().getBookmark(position);

        launchContextualMenuScreen(new FragmentEpub3LoadingBook(infos,currentBook,bookmark));
	}


    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return mDestinationsTypes;
    }

    @Override
	public Epub3BookmarkAdapter getAdapter() {
		// The cast holds because the constructor passes an Epub3BookmarkAdapter to the superclass.
		return (Epub3BookmarkAdapter) mAdapter;
	}
}
