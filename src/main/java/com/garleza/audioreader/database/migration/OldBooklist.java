/*
 * Plain mutable holder for one book entry, with public fields set straight from the constructor.
 */
package com.garleza.audioreader.database.migration;

public class OldBooklist {
	public long id;
	public String bookname;
	public String path;
	public String booktype;
	public int position;
	public float speed;
	public int totalDuration;

	public OldBooklist(long id, String bookname, String path, String booktype, int position, float speed, int totalDuration) {
		super();

		this.id = id;
		this.bookname = bookname;
		this.path = path;
		this.booktype = booktype;
		this.position = position;
		this.speed = speed;
		this.totalDuration = totalDuration;
	}

	@Override
	public String toString() {
		return "OldBooklist [id=" + id + ", bookname=" + bookname + ", path=" + path + ", booktype=" + booktype + ", position="
				+ position + ", speed=" + speed + "]";
	}
}
