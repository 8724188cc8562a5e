/*
 * Holds one menu entry: a display title, a spoken title, a 1-based position and an action type. An
 * item is built either from explicit strings or from a string-array resource, and getTitle
 * prefixes the position when blindMode is set.
 */
package com.garleza.photo.adapters;

import android.content.Context;

public class MenuGalleryMediaItem
{
	private static final String TAG = MenuGalleryMediaItem.class.getSimpleName();	
	
	/**
	 * Menu Item type
	 */
	public enum MenuGalleryMediaItemType
	{
		MODIFY_DESCRIPTION,
		DELETE_DESCRIPTION,
		CREATE_DESCRIPTION,
		DELETE_VIDEO,
		DELETE_PHOTO,
		SEND_OCR,
		SEND_MMS,
		SEND_EMAIL,
		FILE_DETAILS,
		UNKNOWN,
	}
	
	private String audioTitle = null;
	private String title = null;
	/**
	 * Stays -1 until set; MenuGalleryMediaList assigns 1-based values.
	 */
	private int position = -1;
	private final Context context;
	private final boolean blindMode;
	public MenuGalleryMediaItemType type = MenuGalleryMediaItemType.UNKNOWN;

	public MenuGalleryMediaItem(String title, String audioTitle, int position, MenuGalleryMediaItemType type, Context context, boolean blindMode)
	{
		setTitle(title);
		setAudioTitle(audioTitle);
		setPosition(position);
		this.type = type;
		this.context = context;
		this.blindMode = blindMode;
	}

	public MenuGalleryMediaItem(int array, int position, MenuGalleryMediaItemType type, Context context, boolean blindMode)
	{
		// Entry 0 of the array is the display title and entry 1 the audio title; an array with
		// fewer than two entries throws ArrayIndexOutOfBoundsException.
		this(context.getResources().getStringArray(array)[0], context.getResources().getStringArray(array)[1], position, type, context, blindMode);
	}
	
	public String getAudioTitle()
	{
		return audioTitle;
	}

	public void setAudioTitle(String audioTitle)
	{
		this.audioTitle = audioTitle;
	}

	public String getTitle()
	{
		// In blind mode, the third item titled "Delete" becomes "3- Delete"; otherwise the raw
		// title is returned.
		return blindMode ? (getPosition() + "- " + title) : title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public String toString()
	{
		// Joins the fields with no separator between them, each value wrapped in >...<, and uses
		// the prefixed title in blind mode.
		StringBuilder sb = new StringBuilder();
		
		sb.append("Title = >").append(getTitle()).append("<");
		sb.append("TitleAudio = >").append(getAudioTitle()).append("<");
		sb.append("Position = >").append(getPosition()).append("<");
		sb.append("Type = >").append(type).append("<");
		
		return sb.toString();
	}
}
