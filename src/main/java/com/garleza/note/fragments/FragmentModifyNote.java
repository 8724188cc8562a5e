/*
 * Text editor for an existing note that replaces the note on disk when YES is pressed. The editor
 * starts with the note's text and keeps a copy of what is typed in bodyBackup, so the text
 * survives view recreation, for example after returning from the NO confirmation screen. Saving
 * writes a new file in ClariaNote whose name comes from the text and from the time the editor was
 * opened, using the note's original encoding; only after that write succeeds is the old file
 * deleted and the list screen relaunched.
 */
package com.garleza.note.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.note.R;
import com.garleza.note.adapters.AdapterListNote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

public class FragmentModifyNote extends FragmentScreenScrollEditText {
    /**
     * The latest editor text, refreshed after each key, long key or recognized text; null until
     * the first edit.
     */
    private String bodyBackup = null;

    private NotesInformation note;

    /**
     * Set every time the view is created; generateFileName uses it, so the saved file's name
     * carries the time the editor was opened rather than the time of saving.
     */
    private long timestamp;

    /** File written by the last saveNote call, or null if that write did not complete. */
    private File savedFile = null;

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(
                FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE,
                FragmentKeyboard.KeyboardType.NUMERIC, FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
    }

    @Override
    public boolean isAutoUpperEnabled() {
        return true;
    }

    public FragmentModifyNote(int title_id, NotesInformation note) {
        super(title_id);
        this.note = note;
    }

    public FragmentModifyNote() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // A recreated view restores the edited text instead of reloading the original note text.
        if (bodyBackup != null)
            setTextContent(bodyBackup);
        else
            setTextContent(note.getText());
        timestamp = System.currentTimeMillis();

        return v;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // When NO starts a confirmation, the current text is saved to bodyBackup before leaving,
        // so it is restored if the editor comes back.
        if (event == FragmentKeyboard.KeyboardEventEnum.NO && launchConfirmationScreen()) {
            vibrate();
            bodyBackup = getEditTextContent();
            actionWhenNOPressed();
        } else {
            super.handleKeyEvent(event);
            // The superclass applies the key first, so the backup includes its effect.
            bodyBackup = getEditTextContent();
            switch (event) {

                case YES:
                    // Editing replaces the note: a new file is written under a name built from
                    // the new text, in the original encoding, then the old file is removed. If
                    // the write fails, the old file is kept and the editor stays open.
                    saveNote(bodyBackup, note.getEncoding());
                    if (savedFile == null)
                        break;
                    // Two saves of the same text within one editor session resolve to the same
                    // path; in that case the file was just overwritten and must not be deleted.
                    if (!savedFile.getAbsolutePath().equals(note.getFile().getAbsolutePath()))
                        deleteFile(note.getFile());
                    // 上は実際にファイルを削除。下はNoteList画面にもどって、読み直す。
                    AdapterListNote adapternote = new AdapterListNote(parent,
                            R.layout.garleza_note_content_list_item);
                    this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListNote(
                            adapternote, R.array.garleza_note_note_list_title), false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount) {
        int value = super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
        bodyBackup = getEditTextContent();
        return value;
    }

    @Override
    public void setRecognizedText(String recognizedText) {
        super.setRecognizedText(recognizedText);
        // Recognized text is appended to the backup, starting from the note's original text when
        // nothing has been edited yet.
        bodyBackup = (bodyBackup == null ? note.getText() : bodyBackup) + recognizedText;
    }

    @Override
    protected void actionNORunnable() {
        super.actionNORunnable();

    }

    @Override
    protected void actionYESRunnable() {
        AdapterListNote adapternote = new AdapterListNote(parent,
                R.layout.garleza_note_content_list_item);
        // Confirming leaves without saving; the new list screen reloads the notes from disk.
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListNote(adapternote,
                R.array.garleza_note_note_list_title), false);
    }

    @Override
    protected boolean defineActionWhenButtonNOPressed() {
        return true;
    }

    /**
     * save note into the clarianote folder.
     */
    public void saveNote(String text, String encoding) {
        // textをtxtファイルに保存しなくては
        String fileName;
        savedFile = null;
        fileName = upperCaseWithoutAccent(text);
        Log.d("Yi", "TEXT = " + text);
        File myFile = new File(Environment.getExternalStorageDirectory() + "/ClariaNote/"
                + generateFileName(fileName) + ".txt");
        // A failure to create the file is only printed; the write below still runs and reports
        // success or failure through savedFile.
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    myFile), encoding));
            buf.append(text);
            buf.newLine();
            buf.close();
            // Set only after the text has been written and the writer closed, so a failed write
            // leaves savedFile null.
            savedFile = myFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String generateFileName(String text) {
        String ret;
        GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        // Produces a suffix in the form "_day_month_year_hourHminute" with no zero padding;
        // Calendar.MONTH starts at 0, hence the +1.
        String number = "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_"
                + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR) + "_"
                + calendar.get(Calendar.HOUR_OF_DAY) + "H" + calendar.get(Calendar.MINUTE);

        // Keeps at most 15 characters of the cleaned text, so "shopping_list_for_week" becomes
        // "shopping_list_f" followed by the suffix.
        if (text.length() > 15)
            ret = text.substring(0, 15) + number;
        else
            ret = text.substring(0, text.length()) + number;

        return ret;
    }

    // Replace accented letters and '@' with plain letters and any other
    // non-alphanumeric character with '_', then return the result in lower case
    public String upperCaseWithoutAccent(String input) {
        // Works on the upper-case form so that only the accented capitals listed below need cases,
        // for example "Café @home!" becomes "CAFÉ @HOME!", then "CAFE_AHOME_", and is returned as
        // "cafe_ahome_".
        char[] upperCased = input.toUpperCase().toCharArray();
        int i = 0;
        for (char character : upperCased) {
            switch (character) {
                case 'À':
                case 'Â':
                case 'Ä':
                    upperCased[i] = 'A';
                    break;
                case '@':
                    upperCased[i] = 'A';
                    break;
                case 'Ñ':
                    upperCased[i] = 'N';
                    break;
                case 'È':
                case 'É':
                case 'Ê':
                case 'Ë':
                    upperCased[i] = 'E';
                    break;
                case 'Î':
                case 'Ï':
                    upperCased[i] = 'I';
                    break;
                case 'Ô':
                case 'Ö':
                    upperCased[i] = 'O';
                    break;
                case 'Û':
                case 'Ù':
                case 'Ü':
                    upperCased[i] = 'U';
                    break;
                default:
                    // Any character not listed above that is not A to Z or 0 to 9, spaces and
                    // punctuation included, becomes '_'.
                    if ((upperCased[i] < 'A' || upperCased[i] > 'Z')
                            && (upperCased[i] < '0' || upperCased[i] > '9'))
                        upperCased[i] = '_';
            }
            i++;
        }
        return new String(upperCased).toLowerCase();
    }

    public void deleteFile(File file) {
        file.delete();
    }

}
