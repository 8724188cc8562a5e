/*
 * Plain mutable holder like the URL-keyed timeline entry, but keyed by a numeric book id, with an
 * href naming the page alongside its page number and match position.
 */
package com.garleza.audioreader.database.migration;

public class OldTimeLineEpub {
	public long id;
	public long id_book;
	public String href;
	public int noPage;
	public int matchPos;

	public OldTimeLineEpub(long id,long id_book, String href, int noPage, int matchPos) {
		super();
		this.id = id;
		this.id_book = id_book;
		this.href = href;
		this.noPage = noPage;
		this.matchPos = matchPos;
	}

	@Override
	public String toString() {
		return "OldTimeLineEpub [id=" + id + ", id_book=" + id_book + ", href=" + href
				+ ", noPage=" + noPage + ", matchPos=" + matchPos + "]";
	}
}
