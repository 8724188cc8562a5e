/*
 * Plain mutable record for one media entry: its content URI, optional cache URI, media store and
 * cache ids, name, size, dates and MIME type. Fields are filled through setters and read by the
 * loaders, for example the image URI they decode. Apart from toString, its only logic is a
 * file-existence check that it hands to GalleryGridItemUtils.
 */
package com.garleza.photo.gallery2.models;

import android.net.Uri;

import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;

public class GalleryGridItem {
	private Uri imageUri;
	/**
	 * Stays -1 until a media store id is assigned.
	 */
	private long mediastoreId = -1;
	/**
	 * Stays -1 until a cache id is assigned.
	 */
	private long cacheId = -1;
	private String displayName;
	private long size;
	private long dateAdded;
	private long dateModified;
	private String mimeType;
	private Uri imageCacheUri;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it without
	 * the accessors.
	 */
	long dateTaken;

	public GalleryGridItem() {
	}
	
	
	public Uri getImageUri() {
		return imageUri;
	}
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	public long getCacheId() {
		return cacheId;
	}
	public void setCacheId(long cacheId) {
		this.cacheId = cacheId;
	}
	public long getMediastoreId() {
		return mediastoreId;
	}
	public void setMediastoreId(long mediastoreId) {
		this.mediastoreId = mediastoreId;
	}
	

	public void setDateAdded(long i) {
		this.dateAdded  = i;
	}
	public long getDateAdded() {
		return this.dateAdded;
	}


	public void setDateModified(long i) {
		this.dateModified  = i;
	}
	public long getDateModified() {
		return this.dateModified;
	}
	
	public void setDisplayName(String i) {
		this.displayName  = i;
	}
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setSize(long i) {
		this.size  = i;
	}
	public long getSize() {
		return this.size;
	}

	
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("ImageUri : ");
		sb.append(getImageUri());
		sb.append(" ImageCacheUri : ");
		sb.append(getImageCacheUri());
		sb.append(" DisplayName : ");
		sb.append(getDisplayName());
		sb.append(" Size : ");
		sb.append(getSize());
		sb.append(" DateAdded : ");
		sb.append(getDateAdded());
		sb.append(" DateModified : ");
		sb.append(getDateModified());
		sb.append(" MediaStoreId : ");
		sb.append(getMediastoreId());
		sb.append(" CacheId : ");
		sb.append(getCacheId());
		sb.append(" MimeType : ");
		sb.append(getMimeType());
		sb.append(" DateTaken : ");
		sb.append(getDateTaken());
		return sb.toString();
	}


	public void setMimeType(String mimeType) {
		this.mimeType  = mimeType;
	}
	public String getMimeType() {
		return this.mimeType;
	}
	
	
	public void setImageCacheUri(Uri cacheImageUri) {
		this.imageCacheUri = cacheImageUri;
	}
	public Uri getImageCacheUri() {
		return imageCacheUri;
	}


	public long getDateTaken() {
		return dateTaken;
	}


	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	/**
	 * Computed on each call by the utility; nothing is stored on the item.
	 */
	public boolean isFileExist() {
		return GalleryGridItemUtils.isFileExist(this);
	}
	
}
