/*
 * Shows the notes list with its text filter, with the "new note" entry at index 0 and the saved
 * notes after it. onCreate makes sure the ClariaNote folder exists and then loads the adapter,
 * while onDestroy empties the adapter again. A tap or the YES key opens the new-note editor for
 * index 0 and the detail screen for any other note, and the MENU key opens the operations menu for
 * any entry except the first.
 */
package com.garleza.note.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.note.R;
import com.garleza.note.adapters.AdapterListNote;

import java.io.File;

/**
 * In this fragment: -"Create New Note" message displayed first on screen -List
 * of previous notes
 */
public class FragmentListNote extends FragmentScreenListDynamicFilter {
    private NotesInformation note;

    public FragmentListNote() {
        super();
    }

    public FragmentListNote(AdapterListNote adapter, int title_id) {
        super(adapter, title_id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder has to exist before the adapter scans it, so it is created before initialize
        // runs.
        initFolder();
        getAdapter().initialize();
    }

    @Override
    public void onDestroy() {
        Log.d("Yi", "Destroyed");
        // Releases the loaded notes; a new list screen uses a fresh adapter and reloads from disk.
        getAdapter().cleanMemo();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View viewClicked, int indexView, long idView) {
        // Taps on the padding rows past the real count, and any tap while in blind mode, are
        // ignored.
        if (!parent.isBlindMode && indexView >= 0 && indexView < this.getRealCount()) {
            vibrate();
            setIndexCursor(indexView);
            goToNextFragment(this.getIndexCursor());
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
            goToNextFragment(this.getIndexCursor());
        }
        // The new-note entry at index 0 has no file, so it gets no menu.
        if (event == FragmentKeyboard.KeyboardEventEnum.MENU && (this.getIndexCursor() != 0)) {
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    this.getContextualMenuScreen(this.getIndexCursor()), true);
        }
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int index) {
        // Returns null for index 0; any other index gets a menu bound to the note at that position
        // in the filtered list.
        return (index > 0) ? new FragmentMenuOperation(this.getAdapter().getNote(index)) : null;
    }

    @Override
    public AdapterListNote getAdapter() {
        return (AdapterListNote) mAdapter;
    }

    @Override
    protected void onFilterUpdate(String filter) {
        getAdapter().refreshFilterUpdate(filter);
    }

    public void goToNextFragment(int index) {
        // Index 0 always refers to the new-note entry, because refreshFilterUpdate keeps that
        // entry in first place.
        if (index == 0) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentNewNote(R.array.garleza_note_new_note_title), true);
        }
        else {
            note = this.getAdapter().getNote(index);
            Log.d("Yi", "note text= " + note.getText());
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentNoteDetail(note.getText(), note.getText(), note), true);
        }
    }

    // make folder to put the text;
    public static void initFolder() {

        File folder = new File(Environment.getExternalStorageDirectory() + "/ClariaNote");

        if (!folder.exists()) {
            // Only ClariaNote is created. GarlezaNote is read only if it already exists.
            folder.mkdir();
        }

    }
}
