/*
 * Folder entry for a list, holding the directory plus photo and video counts taken from its items,
 * and building a display title from them. updateNumPhotosVideos must run before obtainTitle;
 * otherwise the counts stay zero and only the folder name is shown.
 */
package com.garleza.photo.gallery2.models;

import android.content.Context;

import com.garleza.photo.R;
import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;

import java.io.File;
import java.util.List;

public class FolderItem {
	
	private File folder;
	private int numPhotos;
	private int numVideos;
	
	public FolderItem(File folder) {
		super();
		this.setFolder(folder);
	}

	public File getFolder() {
		return folder;
	}
	public void setFolder(File folder) {
		this.folder = folder;
	}

	/**
	 * Counts are reset and then rebuilt; an item matching both tests counts as a video, and one
	 * matching neither is ignored.
	 */
	public void updateNumPhotosVideos(List<GalleryGridItem> galleryGridItems) {
		numPhotos = 0;
		numVideos = 0;
		for(GalleryGridItem i : galleryGridItems) {
			if(GalleryGridItemUtils.isVideo(i)) {
				numVideos++;
			} else if(GalleryGridItemUtils.isImage(i)) {
				numPhotos++;
			}
		}
	}

	/**
	 * Example: folder Trip with 3 photos and 1 video gives Trip (3 <photo plural>, 1 <video
	 * plural>); with 0 photos and 2 videos it gives Trip (2 <video plural>).
	 */
	public String obtainTitle(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(folder.getName());
		if(numPhotos>0) {
			sb.append(" (");
			sb.append(numPhotos);
			sb.append(" ");
			sb.append(context.getResources().getQuantityString(R.plurals.garleza_photo_photo, numPhotos));
		}
		if(numVideos>0) {
			if(numPhotos>0) {
				sb.append(", ");
			} else {
				sb.append(" (");
			}
			sb.append(numVideos);
			sb.append(" ");
			sb.append(context.getResources().getQuantityString(R.plurals.garleza_photo_video, numVideos));
		}
		if(numPhotos>0 || numVideos>0) {
			sb.append(")");
		}
		
		return sb.toString();
	}
	

}
