/*
 * Mutable bundle passed from a loader thread to a UI handler: target view, decoded bitmap, fade
 * animation, item, file-exists flag, queued item and rotation.
 */
package com.garleza.photo.gallery2.models;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.garleza.photo.gallery2.views.FixedImageView;

public class FixedImageViewDatas {
	public FixedImageView fixedImageView;
	public Bitmap bitmap;
	public Animation fadeInAnimation;
	public GalleryGridItem galleryGridItem; 
	public boolean realFileExist;
	public GalleryGridItem nextGalleryGridItem; 
	public int orientation = -1;
}
