/*
 * Background loader for one grid cell: it finds or builds a thumbnail for a gallery item and posts
 * the result to the adapter's UI handler. The caller fills a FixedImageViewDatas and passes it in;
 * the first call starts the thread, and later calls wake it through WaitingThread. Each exec run
 * promotes any queued next item, then gets a bitmap from the cache or by decoding, and adds a play
 * button for videos. It also reads image rotation and falls back to an error image. The same datas
 * object is posted to the handler, which reads the bitmap and then nulls it.
 */
package com.garleza.photo.gallery2.models;

import android.content.Context;

import com.garleza.photo.gallery2.utils.BitmapUtils;
import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;
import com.garleza.photo.gallery2.utils.cache.GalleryGridCacheManager;
import com.garleza.photo.util.MediaStoreUtility;

public class FixedImageViewThread extends WaitingThread {
	
	private GalleryGridAdapter.SetImageHandler uiHandler;
	private Context context;
	private FixedImageViewDatas fixedImageViewDatas;

	public FixedImageViewThread() {
		super();
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setUiHandler(GalleryGridAdapter.SetImageHandler uiHandler) {
		this.uiHandler = uiHandler;
	}
	/**
	 * Replaces the work item; the first call starts the thread, and later calls either wake it
	 * from its wait or set execWaiting so run loops straight into another exec.
	 */
	public void setFixedImageViewData(FixedImageViewDatas d) {
		this.fixedImageViewDatas = d;
		if(!isStarted()) {
			setStarted(true);
			start();
		} else {
			goNotify();
		}
	}
	public GalleryGridAdapter.SetImageHandler getUiHandler() {
		return uiHandler;
	}

	@Override
	public void exec() {
		if(this.fixedImageViewDatas.nextGalleryGridItem != null) {
			this.fixedImageViewDatas.galleryGridItem = this.fixedImageViewDatas.nextGalleryGridItem;
			this.fixedImageViewDatas.nextGalleryGridItem = null;
		}
		
		if(this.fixedImageViewDatas.galleryGridItem != null || isExecWaiting()) {
			setExecWaiting(false);
			
				// The cache is consulted first; only on a miss is the file decoded or a video
				// frame taken, then converted and saved under the item.
				fixedImageViewDatas.bitmap = GalleryGridCacheManager.i().getCachedImage(this.fixedImageViewDatas.galleryGridItem);
				if(fixedImageViewDatas.bitmap == null && GalleryGridItemUtils.isImage(this.fixedImageViewDatas.galleryGridItem) && GalleryGridItemUtils.isFileExist(this.fixedImageViewDatas.galleryGridItem)) {
					this.fixedImageViewDatas.bitmap = BitmapUtils.decodeSampledBitmapFromFile(this.fixedImageViewDatas.galleryGridItem.getImageUri().toString(), 300, 300);
					if(fixedImageViewDatas.bitmap != null) {
						this.fixedImageViewDatas.bitmap = BitmapUtils.buildCachedBitmapFromBitmap(this.fixedImageViewDatas.bitmap);
						GalleryGridCacheManager.i().saveCachedImage(this.fixedImageViewDatas.galleryGridItem, this.fixedImageViewDatas.bitmap);
					}
				} else if(fixedImageViewDatas.bitmap == null && GalleryGridItemUtils.isVideo(this.fixedImageViewDatas.galleryGridItem) && GalleryGridItemUtils.isFileExist(this.fixedImageViewDatas.galleryGridItem))  {
					this.fixedImageViewDatas.bitmap = BitmapUtils.createVideoThumbnail(context, this.fixedImageViewDatas.galleryGridItem.getImageUri().toString(), false);
					if(this.fixedImageViewDatas.bitmap != null) {
						this.fixedImageViewDatas.bitmap = BitmapUtils.buildCachedBitmapFromBitmap(this.fixedImageViewDatas.bitmap);
						GalleryGridCacheManager.i().saveCachedImage(this.fixedImageViewDatas.galleryGridItem, this.fixedImageViewDatas.bitmap);
					}
				}
				// The play button is drawn on cache hits too, and on new bitmaps only after they
				// were saved to the cache.
				if(fixedImageViewDatas.bitmap != null && GalleryGridItemUtils.isVideo(this.fixedImageViewDatas.galleryGridItem))
					BitmapUtils.addPlayButtonToBitmap(context, fixedImageViewDatas.bitmap);
				
				// For videos the orientation keeps its previous value, which starts at -1.
				if(this.fixedImageViewDatas.bitmap != null && GalleryGridItemUtils.isImage(this.fixedImageViewDatas.galleryGridItem)) this.fixedImageViewDatas.orientation = MediaStoreUtility.getRotation(this.fixedImageViewDatas.galleryGridItem.getImageUri().toString());
				
				if(fixedImageViewDatas.bitmap == null)
					fixedImageViewDatas.bitmap = BitmapUtils.decodeErrorImage(context);
				fixedImageViewDatas.realFileExist = this.fixedImageViewDatas.galleryGridItem.isFileExist();
				// A newer request arrived meanwhile: skip posting this stale result
				if(!isExecWaiting()) {
					// The message what is the thread id, so an undelivered earlier result from
					// this thread is dropped and only the latest is delivered.
					uiHandler.removeMessages((int) this.getId());
					uiHandler.sendMessage(uiHandler.obtainMessage((int) this.getId(), fixedImageViewDatas));
				}
		}
	}
}
