/*
 * Lists the bookmarks of one MP3 book, opens the display at a chosen bookmark, and offers to
 * delete bookmarks. When the list holds only the "no mark" string, delete requests show a toast
 * instead. When the first bookmark has id -1, selection does nothing. On resume the adapter is
 * reloaded, and the title is spoken together with the text of the item at the cursor.
 */
package com.garleza.audioreader.fragments.mp3;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentDeleteBookmark;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.mp3.adapters.Mp3FolderListBookmarkAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

public class FragmentMp3ListBookmarkV2 extends FragmentScreenListDynamic {

	private BookInfo infos;

	public FragmentMp3ListBookmarkV2() {
	}

	public FragmentMp3ListBookmarkV2(Mp3FolderListBookmarkAdapterV2 adapter,
			int title, BookInfo infos) {
		super(adapter, title);
		this.infos = infos;
	}

	@Override
	public void playAtResume(int cpt) {
		// The spoken item defaults to the scroll audio and is replaced by the adapter's item at
		// the cursor once the list has been reloaded.
		String titleAudioString = getTitleAudio();
		String dynamic = getAudioToReadOnScroll();
		if (mAdapter != null) {
			// initList reloads the bookmarks before getItem reads the row at the cursor.
			getAdapter().initList();
			try {
				dynamic = (String)mAdapter.getItem(getIndexCursor());
			} catch (Exception e) {
				dynamic = getAudioToReadOnScroll();
			}

		}
		Log.e("Bookmark", "title="+titleAudioString + " dynamic=" + dynamic );
		// The title and the item text are joined into one string and passed to the audio task.
		launchAudioTask(61, titleAudioString + dynamic,
				true);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View viewClicked,
			int position, long idView) {

		// Touch selection follows the same rules as YES: it is ignored in blind mode and bounded
		// by getRealCount.
		if (!parent.isBlindMode && position >= 0 && position < getRealCount()) {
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

		} else if (event == FragmentKeyboard.KeyboardEventEnum.MENU
				|| event == FragmentKeyboard.KeyboardEventEnum.DEL) {

			// A single row equal to the "no mark" string means there are no bookmarks, so a toast
			// is shown instead of the delete screen.
			if ((getAdapter().getRealCount() == 1)
					&& (getActivity().getString(
							R.string.garleza_audioreader_has_no_mark)
							.equals(getAdapter().getItem(0)))) {
				makeToast(getActivity().getString(
						R.string.garleza_audioreader_has_no_mark));
			} else if (getIndexCursor() < getRealCount()) {
				// The delete screen receives the id of the bookmark at the cursor.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentDeleteBookmark(getAdapter().getBookmark(getIndexCursor()).getId()), true);
			}
		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int index) {

		// Returns null for the "no mark" case, so callers get no contextual screen and only the
		// toast appears.
		FragmentDeleteBookmark contextField = null;
		if ((getAdapter().getRealCount() == 1)
				&& (getActivity().getString(
						R.string.garleza_audioreader_has_no_mark)
						.equals(getAdapter().getItem(0)))) {
			makeToast(getActivity().getString(
					R.string.garleza_audioreader_has_no_mark));
		} else {
			contextField = new FragmentDeleteBookmark(getAdapter()
					.getBookmark(index).getId());
		}
		return contextField;
	}

	private void launchAction(int position) {
		if (getRealCount() != 0) {
			BookmarkV2 marker = null;
			// A first bookmark with id -1 blocks launching for every position, so no display
			// opens.
			if (getAdapter().getBookmark(0).getId() != -1) {
				marker = getAdapter().getBookmark(position);
				// The display opens at the selected bookmark of this book.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentMP3DisplayV2(infos, marker), true);
			}

		}

	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super
				.getDestinationTypesList();
		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}

	@Override
	public Mp3FolderListBookmarkAdapterV2 getAdapter() {
		// The cast holds when the screen is built through the adapter constructor, whose parameter
		// type is this adapter.
		return (Mp3FolderListBookmarkAdapterV2) mAdapter;
	}

}
