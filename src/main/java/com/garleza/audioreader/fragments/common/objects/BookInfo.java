/*
 * Holds one book's record: an id, name, url and type that are fixed, plus reading state such as a
 * last position, two sleep values, a total, a folder and a list of marks. Only the id, name, url
 * and type have getters.
 */
package com.garleza.audioreader.fragments.common.objects;

import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;

import java.util.ArrayList;

public class BookInfo
{
    final private int id;
    final private String name;
    final private String url;
    final private String booktype;
    private String lastposition;
    private float asleep;
    private float tsleep;
    private int total;
    private String folder;
    private ArrayList<Marks> marks;

    /**
     * Sets every field except asleep, which stays 0. The marks list is stored as given, not
     * copied.
     */
    public BookInfo(int id, String name, String url, String booktype, String lastposition, float tsleep, int total, String folder, ArrayList<Marks> marks)
    {
        this.id = id;
        this.name = name;
        this.url = url;
        this.booktype = booktype;
        this.lastposition = lastposition;
        this.tsleep = tsleep;
        this.total = total;
        this.folder = folder;
        this.marks = marks;
    }

    /**
     * Leaves lastposition, folder and marks null and total 0. It is the only constructor that sets
     * asleep.
     */
    public BookInfo(int id, String name, String url, String booktype, float tsleep, float asleep)
    {
        this.id = id;
        this.name = name;
        this.url = url;
        this.booktype = booktype;
        this.tsleep = tsleep;
        this.asleep = asleep;

    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getBooktype()
    {
        return booktype;
    }
}
