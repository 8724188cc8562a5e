/*
 * Lists the sections of the open DAISY book and opens the book at the one picked. A touch outside
 * blind mode and the YES key both go through launchAction. Row 0 is a control: it raises the
 * adapter's depth and replays the scroll audio. Any other row is resolved to a SpineStruct and
 * handed, with the book and its context, to FragmentLoadingBook.
 */
package com.garleza.audioreader.fragments.daisy;

import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.daisy.adapters.DaisySpineAdapterV2;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;

public class FragmentDaisyListChapiterV2 extends FragmentScreenListDynamic {

	private BookInfo infos = null;
	private BookContext bookContext;
	private Daisy202Book book;

	public FragmentDaisyListChapiterV2() {
		super();
	}

	public FragmentDaisyListChapiterV2(DaisySpineAdapterV2 adapter, int title,
			BookInfo infos, BookContext bookContext, Daisy202Book book) {
		super(adapter, title);

		this.infos = infos;
		this.bookContext = bookContext;
		this.book = book;

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Positions outside the real rows, and every touch in blind mode, are ignored.
		if (!parent.isBlindMode && position >= 0 && position < getRealCount()) {
			vibrate();
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum value) {
		super.handleKeyEvent(value);
		if (value == FragmentKeyboard.KeyboardEventEnum.YES) {
			// The cursor can sit past the last real row; YES does nothing there.
			if (getIndexCursor() < getRealCount()) {
				launchAction(getIndexCursor());
			}
		}

	}

	private void launchAction(int index) {
		// First entry changes the depth of the chapter list
		if (index == 0) {
			getAdapter().incrementDepth();
			// The audio runs after the depth change, so what is spoken reflects the new list.
			launchAudioTaskScroll();
		} else {
			SpineStruct spine = getAdapter().getSpineReference(index);
			// A row with no spine reference, such as one whose lookup returns null, is silently
			// ignored.
			if (spine != null) {

				launchContextualMenuScreen(new FragmentLoadingBook(infos,
						bookContext, book, spine));

			}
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
	public DaisySpineAdapterV2 getAdapter() {
		// The cast relies on the constructor having been given a DaisySpineAdapterV2.
		return (DaisySpineAdapterV2) mAdapter;
	}
}
