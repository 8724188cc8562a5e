/*
 * Plain mutable holder pairing a book id with two language strings, lang_en and lang_la; toString
 * prints all four fields.
 */
package com.garleza.audioreader.database.migration;

public class OldTableLanguage {
	public long id;
	public long book_id;
	public String lang_en;
	public String lang_la;

	public OldTableLanguage(long id, long book_id, String lang_en,String lang_la) {
		super();
		this.id = id;
		this.book_id = book_id;
		this.lang_en = lang_en;
		this.lang_la = lang_la;
	}

	@Override
	public String toString() {
		return "OldTableLanguage [id=" + id + ", book_id=" + book_id + ", lang_en="
				+ lang_en + ", lang_la=" + lang_la + "]";
	}
}
