/*
 * Builds and shows the action menu for one gallery file, a photo or a video given by its path. The
 * constructor stores the path, the mode flag and the context, then createMenu fills a
 * MenuGalleryMediaList. The item types it adds depend on the file kind, on whether a description
 * exists, and on which intent actions some installed activity can handle. getView draws each row
 * from that list's titles through a reused ViewHolder. getItem, getLine and getList read the
 * spoken title, the item or the whole list by 0-based row index.
 */
package com.garleza.photo.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.photo.R;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class AdapterMenuGalleryMedia extends ListAbstractAdapter
{
	private static final String TAG = AdapterMenuGalleryMedia.class.getSimpleName();
	
	/**
	 * Path of the file the menu is for; createMenu tests it with GalleryUtilities to pick items.
	 */
	private String currentFileName = null;
	
	private MenuGalleryMediaList menuList = null;
	
	/**
	 * Passed to the list and to each item; when true, item titles get their number as a prefix.
	 */
	private final boolean blindMode;
	
	private Context context = null;
	
	/**
	 * Only stored and returned here; nothing in this adapter reads it.
	 */
	private boolean comingFromGalleryV2 = false;
		
	public void setComingFromGalleryV2(boolean comingFromGalleryV2) {
		this.comingFromGalleryV2 = comingFromGalleryV2;
	}
	
	public boolean isComingFromGalleryV2() {
		return comingFromGalleryV2;
	}

	public AdapterMenuGalleryMedia(String currentFileName, Context context, boolean blindMode)
	{
		// Fields are assigned before createMenu because it reads currentFileName, blindMode and
		// context.
		super(context, R.layout.garleza_photo_content_list_item);
		
		this.blindMode = blindMode;
		
		this.currentFileName = currentFileName;
		
		this.context = context;
		
		// Create menu
		createMenu();		
	}
	
	/**
	 * Returns true when at least one activity matching MATCH_DEFAULT_ONLY resolves an intent with
	 * this action, so an item is offered only if some app can handle it.
	 */
	public boolean isIntentAvailable(PackageManager pm, String string) {
			Intent intent = new Intent(string);
			List<ResolveInfo> list =
					pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : list) {
			}
			if (list.size() > 0)
				return(true);
			else
				return(false);	
	}
	
	/**
	 * Public, and rebuilds the menu from scratch on each call. Rows go in this order: description
	 * items, delete, file details, then send items. Example: a photo with a description, the ROM
	 * check true, OCR and mail handlers present and no telephony gives MODIFY_DESCRIPTION 1,
	 * DELETE_DESCRIPTION 2, DELETE_PHOTO 3, FILE_DETAILS 4, SEND_OCR 5, SEND_EMAIL 6.
	 */
	public void createMenu()
	{
		if(menuList != null)
		{
			// Clearing in place also empties any list a caller got earlier from getList, before
			// the new list replaces it.
			menuList.clear();
		}
		
		menuList = new MenuGalleryMediaList(context, blindMode);
		
		// Display modify/delete description menu based on the current file describe state
		if(UtilityBox.isGarlezaRom(mContext))
		{
			// An existing description is checked first, so a video with a description still gets
			// modify and delete; only a video without one gets no create item.
			if(GalleryUtilities.isDescriptionExist(currentFileName))
			{
				menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.MODIFY_DESCRIPTION);
				menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.DELETE_DESCRIPTION);
			}
			else if(!GalleryUtilities.isVideo(currentFileName))
			{
				menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.CREATE_DESCRIPTION);
			}
		}
		
		if(GalleryUtilities.isVideo(currentFileName))
		{
			menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.DELETE_VIDEO);
		}
		else
		{
			menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.DELETE_PHOTO);
		}
					
		menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.FILE_DETAILS);
		
		PackageManager packageManager = context.getPackageManager();
		
		// OCR and MMS are offered for photos only; MMS also needs telephony, which is checked
		// before the package query.
		if (GalleryUtilities.isPhoto(currentFileName))
			if (isIntentAvailable(packageManager, "com.garleza.action.LAUNCH_OCR_ON_FILE"))
				menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.SEND_OCR);
		
		if (GalleryUtilities.isPhoto(currentFileName))
			if (UtilityBox.hasTelephony(context))
				if (isIntentAvailable(packageManager, "com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT"))
					menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.SEND_MMS);
		
		// Mail is offered for any file kind once a handler is installed.
		if (isIntentAvailable(packageManager, "com.garleza.action.LAUNCH_MAIL_ON_FILE_ATTACHMENT"))
			menuList.add(MenuGalleryMediaItem.MenuGalleryMediaItemType.SEND_EMAIL);
	}
	
	/**
	 * Number of menu rows, 0 before any menu exists.
	 */
	public int getRealCount()
	{
		return menuList != null ? menuList.getList().size() : 0;
	}
	
	/**
	 * Returns the audio title, not the item, for a 0-based row, or null when the row is out of
	 * range.
	 */
	public Object getItem(int position)
	{
	    return menuList.getAudio(position);
	}
	
	
	
	/**
	 * Holds a row's text view and the text size it was built with, so getView can tell when a
	 * recycled row is stale.
	 */
	static class ViewHolder
	{
		TextViewList content;
		float textSize = 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
			
		if (convertView == null)
		{
			convertView = mInflater.inflate(mItemLayout, null);
			
			holder = new ViewHolder();
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_photo_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			
			/**
			 * User has accessibility ON?
			 * We notify it that list items are clickable if it is the case 
			 */
			setStatesOnItem(holder.content);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			// The text size changed, so this row is inflated again instead of resized. New rows
			// get setStatesOnItem here too.
			if(holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_photo_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				setStatesOnItem(holder.content);
				convertView.setTag(holder);
			}
		}
		
		String display = "";
		// Rows past the end of the menu show an empty string instead of failing.
		if(position < menuList.getList().size())
		{
			display = menuList.getTitle(position);
		}
			
		holder.content.setText(display);

		return convertView;
	}
	
	public List<MenuGalleryMediaItem> getList()
	{
		return menuList.getList();
	}
	
	/**
	 * Bounds-checked lookup that returns null for negative or past-the-end rows.
	 */
	public MenuGalleryMediaItem getLine(int position)
	{
		return position < menuList.getList().size() && position >= 0 ? menuList.getList().get(position) : null;
	}
}
