package com.garleza.epub3reader.model.externeClass;

/**
 * A media-overlay audio clip: its file (relative to the SMIL) and its begin and end in milliseconds.
 */
public class Audio {
    private final String id;
    private final String audioFilename;
    private final int clipBegin;
    private final int clipEnd;

    public Audio(String id, String audioFilename, int clipBegin, int clipEnd) {
        this.id = id;
        this.audioFilename = audioFilename;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }

    public String getAudioFilename() {
        return audioFilename;
    }

    public int getClipBegin() {
        return clipBegin;
    }

    public int getClipEnd() {
        return clipEnd;
    }
}
