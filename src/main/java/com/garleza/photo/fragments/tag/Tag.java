package com.garleza.photo.fragments.tag;

/**
 * An NFC tag as DBTag stores it: the tag's hex id, its text (a label, or the path of an audio memo)
 * and the row id.
 */
public class Tag {
    private int idBdd = -1;
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIdBdd(int idBdd) {
        this.idBdd = idBdd;
    }
}
