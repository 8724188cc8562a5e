package com.garleza.audioreader.fragments.displaynimas.utilities;

/**
 * A heading of a NIMAS book: its index among the level elements, its level (1..6) and its title.
 */
public class NimasLevels {
	private final int index;
	private final int level;
	private final String title;

	public NimasLevels(int index, int level, String title) {
		this.index = index;
		this.level = level;
		this.title = title;
	}

	public int getIndex() {
		return index;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}
}
