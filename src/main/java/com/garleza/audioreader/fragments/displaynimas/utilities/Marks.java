package com.garleza.audioreader.fragments.displaynimas.utilities;

/**
 * A NIMAS bookmark: the book, the chapter, the file, its title, and the position among a total
 * (a level index, or a page).
 */
public class Marks {
	private final int id;
	private final int idBook;
	private int chapiter;
	private String file;
	private String title;
	private int position;
	private int total;

	public Marks(int id, int idBook, int chapiter, String file, String title, int position, int total) {
		this.id = id;
		this.idBook = idBook;
		this.chapiter = chapiter;
		this.file = file;
		this.title = title;
		this.position = position;
		this.total = total;
	}

	public int getId() {
		return id;
	}

	public int getNo_chapiter() {
		return chapiter;
	}

	public void setNo_chapiter(int chapiter) {
		this.chapiter = chapiter;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
