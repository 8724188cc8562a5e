/*
 * Background loader for a single full-size gallery view: load sets the item and starts or wakes
 * the thread, and each exec builds a fresh FixedImageViewDatas and posts it to the fragment's
 * handler. It first posts message 1 with no payload, then decodes an image or takes a video frame.
 * It reads rotation for images and substitutes an error image when nothing was decoded. Finally it
 * posts message 2, carrying the bitmap and a fade-in animation.
 */
package com.garleza.photo.gallery2.models;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.garleza.photo.gallery2.utils.BitmapUtils;
import com.garleza.photo.gallery2.utils.GalleryGridItemUtils;
import com.garleza.photo.gallery2.views.FragmentGalleryImage;
import com.garleza.photo.util.MediaStoreUtility;

public class LoaderImageGalleryImageFragment extends WaitingThread {
	
	private FragmentGalleryImage.UiHandler uiHandler;
	private Context context;
	private GalleryGridItem galleryGridItem;
	
	public LoaderImageGalleryImageFragment() {
		super();
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setUiHandler(FragmentGalleryImage.UiHandler uiHandler) {
		this.uiHandler = uiHandler;
	}
	public void load(GalleryGridItem item) {
		this.galleryGridItem = item;
		if(!isStarted()) {
			setStarted(true);
			start();
		} else {
			goNotify();
		}
	}

	@Override
	public void exec() {
		if(this.galleryGridItem != null || isExecWaiting()) {
			FixedImageViewDatas fixedImageViewDatas = new FixedImageViewDatas();
			// Removing before sending keeps at most one pending message of each kind.
			uiHandler.removeMessages(1);
			uiHandler.sendMessage(uiHandler.obtainMessage(1));
			
			setExecWaiting(false);
			
			if(this.galleryGridItem.isFileExist()) {
				
				if(GalleryGridItemUtils.isImage(this.galleryGridItem)) {
					// Requested at 1000 by 1000, against 300 by 300 in the grid thread; videos
					// keep orientation -1.
					fixedImageViewDatas.bitmap = BitmapUtils.decodeSampledBitmapFromFile(galleryGridItem.getImageUri().toString(), 1000, 1000);
					fixedImageViewDatas.orientation = MediaStoreUtility.getRotation(this.galleryGridItem.getImageUri().toString());
			
				} else if(GalleryGridItemUtils.isVideo(this.galleryGridItem)) {
					fixedImageViewDatas.bitmap = BitmapUtils.createVideoThumbnail(context, this.galleryGridItem.getImageUri().toString(), true);
				}
			}
			
			if(fixedImageViewDatas.bitmap == null) {
				fixedImageViewDatas.bitmap = BitmapUtils.decodeErrorImage(context);
			}
			
			fixedImageViewDatas.fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			uiHandler.removeMessages(2);
			uiHandler.sendMessage(uiHandler.obtainMessage(2, fixedImageViewDatas));
			
			
		}
		
	}

}
