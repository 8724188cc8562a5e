package com.garleza.sms.imported.model;

/**
 * The text of a slide.
 */
public class TextModel {
    private final String mText;

    public TextModel(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
