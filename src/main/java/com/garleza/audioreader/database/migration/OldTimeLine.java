/*
 * Plain mutable holder linking a book, named by its url_book string rather than an id, to a page
 * number and a match position.
 */
package com.garleza.audioreader.database.migration;

public class OldTimeLine {
	public long id;
	public String url_book;
	public int noPage;
	public int matchPos;

	public OldTimeLine(long id, String url_book, int noPage, int matchPos) {
		super();
		this.id = id;
		this.url_book = url_book;
		this.noPage = noPage;
		this.matchPos = matchPos;
	}

	@Override
	public String toString() {
		return "OldTimeLine [id=" + id + ", url_book=" + url_book + ", noPage="
				+ noPage + ", matchPos=" + matchPos + "]";
	}
}
