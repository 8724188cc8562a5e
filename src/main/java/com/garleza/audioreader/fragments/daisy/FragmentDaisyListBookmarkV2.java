/*
 * Lists the saved bookmarks of the open DAISY book and lets the user jump to one or delete it. A
 * touch outside blind mode, or the YES key, goes through launchAction, which opens
 * FragmentLoadingBook at the chosen BookmarkV2. The MENU or DEL keys, and the contextual menu,
 * open FragmentDeleteBookmark for the row's bookmark id. When the only row equals the has_no_mark
 * string, both delete paths show that string as a toast and open nothing.
 */
package com.garleza.audioreader.fragments.daisy;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentDeleteBookmark;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.daisy.adapters.DaisyBookmarkAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;

/**
 * The no-argument constructor leaves infos, bookContext and book unset, so selecting an entry
 * would pass nulls on to FragmentLoadingBook.
 */
public class FragmentDaisyListBookmarkV2 extends FragmentScreenListDynamic {

	private BookInfo infos = null;
	private BookContext bookContext;
	private Daisy202Book book;

	public FragmentDaisyListBookmarkV2() {
		super();
	}

	public FragmentDaisyListBookmarkV2(DaisyBookmarkAdapterV2 adapter,
			int title, BookInfo infos, BookContext bookContext,
			Daisy202Book book) {
		super(adapter, title);
		this.infos = infos;
		this.bookContext = bookContext;
		this.book = book;
	}

	@Override
	public void playAtResume(int cpt) {

		// The spoken text is the title followed directly by the row under the cursor, with no
		// separator between them.
		String titleAudio = getTitleAudio();
		String dynamic = getAudioToReadOnScroll();

		if (mAdapter != null) {
			// The adapter's list is reloaded before its row is read, so a bookmark deleted on
			// another screen is not announced.
			getAdapter().initList();

			try {
				// If the cursor is outside the list or the item is not a String, the catch falls
				// back to the base scroll text.
				dynamic = (String)  mAdapter.getItem(getIndexCursor());

			} catch (Exception e) {
				dynamic = getAudioToReadOnScroll();
			}
		}
		
		Log.e("Bookmark", "title=" + titleAudio + " dynamic=" + dynamic);

		launchAudioTask(61, titleAudio + dynamic,
				true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked,
			int position, long idView) {

		// Touch selection is ignored in blind mode, and positions outside 0 to getRealCount()-1
		// are dropped.
		if (!this.parent.isBlindMode && position >= 0
				&& position < getRealCount()) {
			vibrate();

			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum value) {
		// The base class handles every key first; only YES, MENU and DEL get extra behaviour here.
		super.handleKeyEvent(value);
		if (value == FragmentKeyboard.KeyboardEventEnum.YES) {
			// A cursor resting at or past getRealCount() is not a bookmark row, so YES does
			// nothing there.
			if (getIndexCursor() < getRealCount()) {
				launchAction(getIndexCursor());
			}

		} else if (value == FragmentKeyboard.KeyboardEventEnum.MENU
				|| value == FragmentKeyboard.KeyboardEventEnum.DEL) {
			/**
			 * Appeler la méthode de suppression si on a un mark à suprimer
			 */
			if (getAdapter().getRealCount() == 1
					&& getActivity()
							.getString(R.string.garleza_audioreader_has_no_mark)
							.equals(getAdapter().getItem(0))) {
				// The has_no_mark row is text, not a stored bookmark, so there is no id to delete.
				makeToast(getActivity().getString(
						R.string.garleza_audioreader_has_no_mark));
			} else {
				// The bookmark under the cursor is deleted by its id; the delete screen receives
				// only that id.
				launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentDeleteBookmark(getAdapter().getBookmark(
								getIndexCursor()).getId()), true);
			}
		}
	}

	/**
	 * Retourne un item de menu contextuel au list item numero index
	 * 
	 */
	@Override
	public FragmentScreen getContextualMenuScreen(int index) {
		/**
		 * Appeler la méthode de suppression si on a un mark à suprimer
		 */
		if (getAdapter().getRealCount() == 1
				&& getActivity()
						.getString(R.string.garleza_audioreader_has_no_mark)
						.equals(getAdapter().getItem(0))) {
			makeToast(getActivity().getString(
					R.string.garleza_audioreader_has_no_mark));
			return null;
		} else {
			// Same check as the DEL key path; returning null means no contextual screen is opened.
			return new FragmentDeleteBookmark(getAdapter().getBookmark(index)
					.getId());
		}
	}

	private void launchAction(int index) {

		// A first bookmark with id -1 blocks selection of every row, not just row 0. For example,
		// with one row whose id is -1, nothing opens.
		if (getRealCount() != 0 && getAdapter().getBookmark(0).getId() != -1) {

			BookmarkV2 bookmark = getAdapter().getBookmark(index);

			launchContextualMenuScreen(new FragmentLoadingBook(infos,
					bookContext, book, bookmark));
		}
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super
				.getDestinationTypesList();

		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,
				SkeletonActivity.FragmentScreenType.SCREEN);

		return mDestinationsTypes;
	}

	@Override
	public DaisyBookmarkAdapterV2 getAdapter() {
		// The cast relies on the constructor having been given a DaisyBookmarkAdapterV2.
		return (DaisyBookmarkAdapterV2) mAdapter;
	}
}
