/*
 * Shows a book's text bookmarks as a list and turns a selection into navigation. Code here treats
 * the list as empty when its first bookmark has id -1, or when its only item equals the
 * has-no-mark string. Choosing an entry opens FragmentDisplayTxtV2 on that bookmark, with the
 * extractor and book info given at construction; this works by touch outside blind mode or by the
 * YES key. MENU or DEL open FragmentDeleteBookmark for the bookmark under the cursor. Each of
 * these paths checks for the empty case before acting.
 */
package com.garleza.audioreader.fragments.txt;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.fragments.FragmentDeleteBookmark;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.txt.adapters.TxtListBookmarkAdapterV2;
import com.garleza.audioreader.fragments.txt.utilities.TextExtractor;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

public class FragmentTxtListBookmarkV2 extends FragmentScreenListDynamic {


    /**
     * Source text passed to each FragmentDisplayTxtV2 opened from this list; it is null after the
     * no-argument constructor, and then a selection opens nothing.
     */
    private TextExtractor extractor;

    private BookInfo infos;

    /**
     * No-argument form, as Android needs to re-create fragments; it leaves extractor and infos
     * null.
     */
    public FragmentTxtListBookmarkV2() {

    }

    public FragmentTxtListBookmarkV2(TxtListBookmarkAdapterV2 adapter, int titleList,
                                     TextExtractor extractor, BookInfo infos) {
        super(adapter, titleList);
        this.extractor = extractor;
        this.infos = infos;
    }

    @Override
    public void playAtResume(int granularity) {
        // The spoken text is the screen title followed by the entry under the cursor.
        String titleAlert = getTitleAudio();
        String mark = getAudioToReadOnScroll();
        if(mAdapter != null) {
            // The adapter list is rebuilt first, so the item read matches the current bookmarks;
            // if fetching that item throws, for example with a cursor past the end, the scroll
            // text is read instead.
            getAdapter().initList();
            try{
                mark = (String) mAdapter.getItem(getIndexCursor());
            } catch(Exception ex){
                mark = getAudioToReadOnScroll();
            }
        }
        Log.e("Bookmark", "title="+titleAlert+" dynamic="+mark);
        launchAudioTask(61, titleAlert + mark, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View viewClicked,
                            int posClicked, long idView) {

        // Touch selection is ignored in blind mode, where keys drive the list, and the position
        // must fall inside the real items.
        if (!this.parent.isBlindMode) {
            if (posClicked >= 0 && posClicked < getRealCount()) {
                vibrate();
                launchAction(posClicked);
            }
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        // The parent class handles the key first. YES then opens the bookmark under the cursor,
        // and MENU or DEL ask to delete it.
        super.handleKeyEvent(keyboardEventEnum);
        switch (keyboardEventEnum) {
            case YES:
                if (getIndexCursor() < getRealCount()) {
                    launchAction(getIndexCursor());
                }
                break;
            case MENU:
            case DEL:
                // A single item equal to the has-no-mark text means there is nothing to delete, so
                // only a toast is shown.
                if((getAdapter().getRealCount() == 1) && (getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0)))) {
                    makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
                } else if (getIndexCursor() < getRealCount()) launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentDeleteBookmark(getAdapter().getBookmark(getIndexCursor()).getId()),
                        true);
                break;
            default:
                break;
        }
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int pos) {
        FragmentScreen fr = null;

        // Returns null for the empty list, after showing the toast; otherwise it returns a delete
        // screen for the bookmark at pos.
        if((getAdapter().getRealCount() == 1) && (getActivity().getString(R.string.garleza_audioreader_has_no_mark).equals(getAdapter().getItem(0)))) {
            makeToast(getActivity().getString(R.string.garleza_audioreader_has_no_mark));
        } else fr = new FragmentDeleteBookmark(getAdapter().getBookmark(pos).getId());

        return fr;
    }


    private void launchAction(int iSelected) {
        // Skipped when the list is empty or its first bookmark has id -1, the no-bookmark marker
        // that the adapter also tests.
        if(getRealCount() != 0 && getAdapter().getBookmark(0).getId() != -1) {
            BookmarkV2 bm = getAdapter().getBookmark(iSelected);
            if (extractor != null) {
                FragmentScreen s = new FragmentDisplayTxtV2(extractor, infos, bm);

                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, s, true);
            }
        }
    }


    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        // DEL is declared to lead to a full screen, which matches the FragmentDeleteBookmark that
        // handleKeyEvent launches.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public TxtListBookmarkAdapterV2 getAdapter() {
        // The cast assumes mAdapter was set from the TxtListBookmarkAdapterV2 that the constructor
        // takes.
        return (TxtListBookmarkAdapterV2) mAdapter;
    }



}
