/*
 * Lists the audio files of one book and opens the MP3 display at the chosen file. A file can be
 * chosen by touch, but only when the activity is not in blind mode, or with the YES key at the
 * cursor. In both cases the index must be below getRealCount before the display is launched.
 */
package com.garleza.audioreader.fragments.mp3;

import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.fragments.common.adapters.FileAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

public class FragmentMp3FileListV2 extends FragmentScreenListDynamic {

    /**
     * The book whose files are listed; it is passed to the display screen together with the chosen
     * index.
     */
    private BookInfo infos;

    public FragmentMp3FileListV2() {
    }

    public FragmentMp3FileListV2(FileAdapter adapter, int title, BookInfo infos) {
        super(adapter, title);
        this.infos = infos;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Touches are ignored in blind mode, and rows at or past getRealCount are never launched.
        if (!parent.isBlindMode && position >= 0 && position < getRealCount()) {

            vibrate();

            launchAction(position);
        }

    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        // The base class handles the event first, and YES then reads the cursor as it stands after
        // that handling.
        super.handleKeyEvent(event);
        if (event == FragmentKeyboard.KeyboardEventEnum.YES) {

            // Only the upper bound is checked here; the cursor index is used directly as the file
            // position.
            if (getIndexCursor() < getRealCount()) {
                launchAction(getIndexCursor());
            }

        }
    }

    private void launchAction(int position) {

        // The list position is passed on as the file index, so row 0 opens the book at its first
        // listed file.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMP3DisplayV2(infos, position), true);

    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        // DEL is added as a SCREEN destination on top of the parent's map.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public FileAdapter getAdapter() {
        // The cast holds when the screen is built through the adapter constructor, which only
        // accepts a FileAdapter.
        return (FileAdapter) mAdapter;
    }



}
