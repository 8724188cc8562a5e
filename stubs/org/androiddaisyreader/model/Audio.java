/* Replacement for the DAISY reader library's model: a SMIL <audio> clip, times in milliseconds. */
package org.androiddaisyreader.model;

public class Audio {
	private final String audioFilename;
	private final long clipBegin;
	private final long clipEnd;

	public Audio(String audioFilename, long clipBegin, long clipEnd) {
		this.audioFilename = audioFilename;
		this.clipBegin = clipBegin;
		this.clipEnd = clipEnd;
	}

	public String getAudioFilename() {
		return audioFilename;
	}

	public long getClipBegin() {
		return clipBegin;
	}

	public long getClipEnd() {
		return clipEnd;
	}
}
