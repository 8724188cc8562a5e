/*
 * Contextual menu for a single note, holding the note it was opened for. Delete goes through a
 * yes/no confirmation screen; if confirmed, the note's file is removed and a new list screen with
 * a fresh adapter is launched, which reloads the notes from disk. Modify opens FragmentModifyNote
 * for the same note.
 */
package com.garleza.note.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.note.R;
import com.garleza.note.adapters.AdapterListNote;

import java.io.File;

public class FragmentMenuOperation extends FragmentScreenListContextual {
    private NotesInformation note;

    public FragmentMenuOperation(NotesInformation note) {
        super(R.array.garleza_note_menu_operation, R.layout.layout_list_item,
                R.array.garleza_note_menu_operation_title);
        this.note = note;

    }

    public void initView() {
        // Empty
    }

    protected void actionNORunnable() {
        // Empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);
    }

    protected void actionWhenNOPressed() {

        String[] tab = parent.getResources().getStringArray(
                R.array.garleza_note_valid_operation_delete);
        // The first two strings of the delete array become the confirmation screen's texts; the
        // yes callback deletes the note and the no callback does nothing.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(tab[0], tab[1],
                new Runnable() {
                    @Override
                    public void run() {
                        FragmentMenuOperation.this.actionYESRunnable();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        FragmentMenuOperation.this.actionNORunnable();
                    }
                }

        ), true);
    }

    protected void actionYESRunnable() {
        // The file is deleted before the list is rebuilt, so the new adapter's initialize no
        // longer finds it.
        deleteFile(note.getFile());
        // 上は実際にファイルを削除。下はNoteList画面にもどって、読み直す。
        AdapterListNote adapternote = new AdapterListNote(this.parent,
                R.layout.garleza_note_content_list_item);
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListNote(adapternote,
                R.array.garleza_note_note_list_title), false);

    }

    /**
     * ファイルを削除する。
     */
    public void deleteTheNote() {
        // Deletion only shows the confirmation screen; the file itself is removed in
        // actionYESRunnable.
        this.actionWhenNOPressed();

    }

    public void deleteFile(File file) {
        file.delete();
    }

    /**
     * 今のテキストを修正するための引継ぎ画面にダワット。
     */
    public void modifyTheNote() {
        // The editor receives the same NotesInformation, with its file and encoding, so it can
        // replace this note.
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentModifyNote(
                R.array.garleza_note_new_note_title, note), true);

    }

}
