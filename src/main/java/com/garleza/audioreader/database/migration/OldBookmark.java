/*
 * Plain mutable holder for one bookmark, tied to a book through book_id, with public fields set
 * straight from the constructor.
 */
package com.garleza.audioreader.database.migration;

public class OldBookmark {
	public long id;
	public long book_id;
	public int noChapter;
	public String filename;
	public String titleMark;
	public int positionMark;
	public int totalTime;
	public String tagLastPos;

	public OldBookmark(long id, long book_id, int noChapter, String filename, String titleMark,
			int positionMark, int totalTime, String tagPos) {
		super();
		this.id = id;
		this.book_id = book_id;
		this.noChapter = noChapter;
		this.filename = filename;
		this.titleMark = titleMark;
		this.positionMark = positionMark;
		this.totalTime = totalTime;
		// The constructor's tagPos argument is stored as tagLastPos, and toString prints it under
		// the tagPos label.
		this.tagLastPos = tagPos;
	}

	@Override
	public String toString() {
		return "OldBookmark [id=" + id + ", book_id=" + book_id + ", noChapter="
				+ noChapter + ", filename=" + filename + ", titleMark=" + titleMark
				+ ", positionMark=" + positionMark + ", totalTime=" + totalTime
				+ ", tagPos=" + tagLastPos + "]";
	}
}
