package com.garleza.sms.imported.model;

import com.garleza.sms.imported.pdu.PduPart;

import java.util.ArrayList;
import java.util.List;

/**
 * One slide of a multimedia message: its text and its media parts.
 */
public class SlideModel {
    private TextModel mText;
    private final List<PduPart> mMedia = new ArrayList<>();

    void setText(TextModel text) {
        mText = text;
    }

    void addMedia(PduPart part) {
        mMedia.add(part);
    }

    public boolean hasText() {
        return mText != null;
    }

    public TextModel getText() {
        return mText;
    }

    public List<PduPart> getMedia() {
        return mMedia;
    }
}
