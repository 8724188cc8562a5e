/*
 * Keeps the ordered menu items for one file and creates each item from the string-array resource
 * that matches its type. add numbers items from 1 in insertion order. getTitle and getAudio read
 * by 0-based index and return null outside the range, and clear empties the list in place.
 */
package com.garleza.photo.adapters;

import android.content.Context;

import com.garleza.photo.R;

import java.util.ArrayList;
import java.util.List;

public class MenuGalleryMediaList
{	
	/**
	 * getList returns this list directly, so callers see it change and can change it themselves.
	 */
	private List<MenuGalleryMediaItem> menuList = null;
	private final Context context;
	private final boolean blindMode;
	
	public MenuGalleryMediaList(Context context, boolean blindMode)
	{
		this.context = context;
		
		menuList = new ArrayList<MenuGalleryMediaItem>();			
		this.blindMode = blindMode;
	}
	
	public void add(MenuGalleryMediaItem.MenuGalleryMediaItemType type)
	{
		// The new item's position is the list size plus one, so the first item added is 1 and the
		// fourth is 4; indices passed to getTitle stay 0-based, one less.
		int position = 0;
		if(menuList.size() >= 0)
		{
			position = menuList.size()+1;
		}
		
		// Each current enum constant has a case, including UNKNOWN. A constant added later without
		// a case falls to default and adds nothing, and the numbering keeps no gap.
		switch(type)
		{
			case DELETE_DESCRIPTION:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_delete_description, position, type, context, blindMode));
				break;
			case CREATE_DESCRIPTION:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_create_description, position, type, context, blindMode));
				break;
			case DELETE_PHOTO:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_delete_photo, position, type, context, blindMode));
				break;
			case DELETE_VIDEO:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_delete_video, position, type, context, blindMode));
				break;
			case MODIFY_DESCRIPTION:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_modify_description, position, type, context, blindMode));
				break;
			case SEND_EMAIL:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_send_email, position, type, context, blindMode));
				break;
			case SEND_MMS:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_send_mms, position, type, context, blindMode));
				break;
			case SEND_OCR:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_send_ocr, position, type, context, blindMode));
				break;
			case FILE_DETAILS:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_file_details, position, type, context, blindMode));
				break;
			case UNKNOWN:
				menuList.add(new MenuGalleryMediaItem(R.array.garleza_photo_menu_gallery_media_unknow, position, type, context, blindMode));
				break;
			default:
				break;
		}
	}
	
	public List<MenuGalleryMediaItem> getList()
	{
		return menuList;
	}	
	
	/**
	 * Returns the display title, numbered in blind mode, or null for a negative or past-the-end
	 * index.
	 */
	public String getTitle(int position){
		return position < menuList.size() && position >= 0 ? menuList.get(position).getTitle() : null;
	}
	
	public String getAudio(int position){
		return position < menuList.size() && position >= 0 ? menuList.get(position).getAudioTitle() : null;
	}
	
	public void clear()
	{
		if(menuList != null)
		{
			menuList.clear();
		}
	}
}
