/*
 * Models one saved reading position: the book id, a title, a spine index, a page index, a page
 * number, a character offset, a TextBook bookmark type and an audio mode. It is built either empty
 * or from the current row of a database Cursor. Most fields have read-only getters, and toString
 * prints all of them.
 */
package com.garleza.audioreader.fragments.common.objects;

import android.database.Cursor;

import com.garleza.audioreader.fragments.common.fragments.TextBook;

public class BookmarkV2
{

    // private variables
    private final long id;
    private long id_book;
    private String title;
    private int indexSpine;
    private int indexPage;
    private int numPage;
    private int offset;
    private TextBook.BOOKMARK_TYPE type;
    private int audio_mode;

    // Empty constructor
    public BookmarkV2()
    {
        // The numeric fields other than id stay 0, and toString prints the type as null.
        this.id = -1;
        this.title = "";
        this.type = null;
    }

    // Reads a bookmark from the current row of the cursor
    public BookmarkV2(Cursor c)
    {
        // Each column is looked up by name, and getColumnIndex returns -1 for a column the query
        // lacks. The cursor must already be positioned on a row. Both ids are read with getInt and
        // widened to long.
        this.id = c.getInt(c.getColumnIndex("id"));
        this.id_book = c.getInt(c.getColumnIndex("id_book"));
        this.title = c.getString(c.getColumnIndex("title"));
        this.indexSpine = c.getInt(c.getColumnIndex("indexSpine"));
        this.indexPage = c.getInt(c.getColumnIndex("indexPage"));
        this.numPage = c.getInt(c.getColumnIndex("numPage"));
        this.offset = c.getInt(c.getColumnIndex("offset"));
        // The stored integer goes through the enum's own int-taking valueOf, not the standard
        // by-name lookup.
        this.type = TextBook.BOOKMARK_TYPE.valueOf(c.getInt(c.getColumnIndex("type")));
        this.audio_mode = c.getInt(c.getColumnIndex("audio_mode"));
    }

    public int getIndexSpine()
    {
        return indexSpine;
    }

    public int getIndexPage()
    {
        return indexPage;
    }

    public int getNumPage()
    {
        return numPage;
    }

    public String getTitle()
    {
        return title;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getAudio_mode()
    {
        return audio_mode;
    }

    public long getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "BookmarkV2 [id=" + id + ", id_book=" + id_book + ", title=" + title + ", indexSpine=" + indexSpine + ", indexPage=" + indexPage + ", numPage=" + numPage + ", offset=" + offset + ", type=" + type + ", audio_mode=" + audio_mode + "]";
    }
}
