/*
 * Builds the note list shown on screen by scanning the TAG_FOLDERS directories on external storage
 * and reading each file into a NotesInformation. initialize() fills notes, sorts them newest
 * first, puts a fixed "new note" entry at index 0 and copies everything into filtered. getView,
 * getDesc and getNote all read filtered, which refreshFilterUpdate rebuilds from notes each time
 * the filter text changes. Each file's charset is guessed with UniversalDetector before it is
 * read, and cleanMemo empties both lists so that a later initialize does not append duplicates.
 */
package com.garleza.note.adapters;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.note.R;
import com.garleza.note.fragments.NotesInformation;
import com.garleza.textsize.TextSizeWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * In this adapter : 
 * objects = new note
 *           misc notes
 * NB: Objects at position 0 is fixed = new note
 */
public class AdapterListNote extends ListAbstractAdapter {
    /**
     * Holds the list row's text view together with the text size that was applied to it, so
     * getView can tell when a recycled row was built for an older size.
     */
    public static class ViewHolder {
        TextViewList content;
        float textSize = 0f;
    }

    /**
     * Both folders are resolved under external storage and scanned in this order; a folder that is
     * missing or is not a directory is skipped.
     */
    private static final String[] TAG_FOLDERS = new String[] {
            "/ClariaNote", "/GarlezaNote"
    };

    /**
     * Every loaded note, with the "new note" entry at index 0 and the file notes after it, newest
     * first; filtered is always rebuilt from this list.
     */
    private ArrayList<NotesInformation> notes = new ArrayList<NotesInformation>();
    /**
     * The subset of notes that is currently displayed; positions passed to getView, getNote and
     * getDesc index into this list.
     */
    private ArrayList<NotesInformation> filtered = new ArrayList<NotesInformation>();

    public AdapterListNote(Context context, int item_layout) {
        super(context, item_layout);
    }

    @Override
    public int getCount() {
        // Pads a non-empty list with 30 blank rows, so 4 notes give 34 rows; rows 4 to 33 get null
        // from getDesc and are drawn empty with their states removed.
        return this.getRealCount() > 0 ? getRealCount() + 30 : 0;
    }

    public String getDesc(int position) {
        return position < getRealCount() ? filtered.get(position).getFirstline() : null;
    }

    public NotesInformation getNote(int position) {
    	return position < getRealCount() ? filtered.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the second string of the new-note array instead of a first line;
        // positions past the real count return an empty string.
        return position < getRealCount() ? (position == 0 ? this.mContext.getResources()
                .getStringArray(
                        R.array.garleza_note_take_new_note)[1]
                : filtered.get(position).getFirstline()) : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) convertView.findViewById(
                    R.id.garleza_note_content_list_body);

            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row whose stored size differs from the current text size is not reused: a
            // fresh row is inflated and sized in the same way as in the null branch.
            if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) convertView.findViewById(
                        R.id.garleza_note_content_list_body);

                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);

                convertView.setTag(holder);
            }
        }

        // Null here means a padding row past the filtered notes, which takes the else branch
        // below.
        String display = this.getDesc(position);

        if (display != null) {
            holder.content.setText(display);
            setStatesOnItem(holder.content);

        }
        else {
            holder.content.setText("");
            removeStatesOnItem(holder.content);
        }

        return convertView;
    }

    @Override
    public int getRealCount() {
        try {
            return filtered.size();
        } catch (Throwable th) {
            return 0;
        }
    }

    /** returns true if getRealCount() == 0 */
    @Override
    public boolean isEmpty() {
        return this.getRealCount() == 0;
    }

    /**
     * Get the data from the folders and initialize that into ArrayList.
     */
    public void initialize() {
        for (String tagfolder : TAG_FOLDERS) {
            // Each folder name begins with '/' and is resolved relative to the external storage
            // root.
            File folder = new File(Environment.getExternalStorageDirectory(), tagfolder);
            if (folder.exists() && folder.isDirectory()) {
                NotesInformation table;
                File[] temp = folder.listFiles();
                if (temp != null) {
                    for (int i = 0; i < temp.length; i++) {
                        table = parserFileText(temp[i]);
                        if (table != null) {
                            notes.add(table);
                        }
                    }
                }
            }
        }
        Log.d("Yi", "Filtered size is =" + filtered.size());
        // Sorts newest first by last-modified time. This must run before the placeholder is
        // inserted, because that entry has a null file and calling lastModified on it inside the
        // comparator would throw.
        Collections.sort(notes, new Comparator<NotesInformation>() {
            public int compare(NotesInformation note1, NotesInformation note2) {
                File file1 = note1.getFile();
                File file2 = note2.getFile();
                long diff = file1.lastModified() - file2.lastModified();
                if (diff > 0)
                    return -1;
                else if (diff == 0)
                    return 0;
                else
                    return 1;
            }
        });
        // The "new note" entry has a null file, text and encoding; only its first line is set,
        // from the first string of the array.
        notes.add(0,
                new NotesInformation(null, mContext.getResources().getStringArray(
                        R.array.garleza_note_take_new_note)[0], null,
                        null));
        // The displayed list starts out unfiltered, holding the same entries as notes.
        for (NotesInformation xa : notes) {
            filtered.add(xa);
        }
    }

    /**
     * 第一行をタイトルにする。タイトルに中身のファイルクラスが紐づいてる。
     */
    public NotesInformation parserFileText(File file) {
        Log.d("Yi", "if not null file first line = " + file.getName());
        Log.d("Yi", "Encoding of this file = " + checkEncoding(file));
        NotesInformation info = null;

        BufferedReader reader = null;
        try {
            StringBuilder bodybuffer = new StringBuilder();
            final String fileEncoding = checkEncoding(file);

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    fileEncoding));
            // The first line becomes the note's title; the body also holds it, so every line, the
            // last one included, ends with '\n'. An empty file gives a null title and an empty
            // body.
            String firstline = reader.readLine();
            if (firstline != null) {
                bodybuffer.append(firstline);
                bodybuffer.append('\n');
            }
            String endOfLine = null;
            while ((endOfLine = reader.readLine()) != null) {
                bodybuffer.append(endOfLine);
                bodybuffer.append('\n');
            }

            info = new NotesInformation(file, firstline, bodybuffer.toString(),
                    fileEncoding);
        } catch (IOException e) {
            // An unreadable file yields null, and initialize leaves it out of the list.
            info = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
        return info;
    }

    /**
     * The method works but not perfectly (it guesses what is the proposed encoding)
     * 
     * @param filename file to inspect
     * @return String encoding type, "UTF-8" if none is detected, null on read error
     */
    public String checkEncoding(File filename) {
        byte[] buf = new byte[4096];
        String fileName = filename.toString();
        FileInputStream fis = null;

        UniversalDetector detector = null;
        String encoding = null;

        try {
            fis = new FileInputStream(fileName);
            detector = new UniversalDetector(null);

            int nread;
            // Reads the file in 4096-byte chunks until either the end of the file or the moment
            // the detector has decided, so a large file may not be read all the way through.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();

            // When no charset can be detected, UTF-8 is assumed.
            if (encoding == null)
              encoding = "UTF-8";

            detector.reset();
        } catch (IOException ioe) {
            // A read error returns null instead of a charset name.
            encoding = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignore) {
                }
            }
        }
        return encoding;
    }

    /**
     * Apply the filter to the ArrayList.
     */
    public void refreshFilterUpdate(String filter) {
        filtered.clear();
        int n = notes.size();

        for (int i = 0; i < n; i++) {
            String titleIgnoreCase = "";
            if (notes.get(i).getFirstline() != null) {
                titleIgnoreCase = notes.get(i).getFirstline().toLowerCase();
            }
            // The title is lower-cased but the filter is used exactly as given, so "buy" matches
            // "Buy milk". Index 0, the new-note entry, is always kept, which keeps it at position
            // 0.
            if (titleIgnoreCase.contains(filter) || i == 0) {
                filtered.add(notes.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Empties both lists; initialize only appends, so this has to run before it is called again on
     * the same adapter.
     */
    public void cleanMemo() {
        notes.clear();
        filtered.clear();
    }
}
