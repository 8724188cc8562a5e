/*
 * Value holder for one table-of-contents entry: its spine index, its title and the depth left when
 * it was listed.
 */
package com.garleza.audioreader.fragments.epub.utilities;

public class SpineStruct{
	
	private int spineIndex;
	
	private String title;
	
	private int depth;
	
	public SpineStruct(int spineIndex, String title, int depth){
		this.spineIndex = spineIndex;
		this.title = title;
		this.depth = depth;
	}

	public int getSpineIndex() {
		return spineIndex;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getDepth() {
		return depth;
	}
}
