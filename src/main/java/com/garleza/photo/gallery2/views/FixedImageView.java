/*
 * Square image view whose loading is handed to a FixedImageViewThread. initialize links the
 * FixedImageViewDatas back to this view and loads a fade-in animation. setGalleryGridItem then
 * records each new item in that same data object, blanks the picture and passes the object to the
 * thread.
 */
package com.garleza.photo.gallery2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garleza.photo.gallery2.models.FixedImageViewDatas;
import com.garleza.photo.gallery2.models.FixedImageViewThread;
import com.garleza.photo.gallery2.models.GalleryGridAdapter;
import com.garleza.photo.gallery2.models.GalleryGridItem;

public class FixedImageView extends ImageView {

	private FixedImageViewThread fixedImageViewThread;
	private final FixedImageViewDatas fixedImageViewDatas = new FixedImageViewDatas();

	/**
	 * Stays 0 until setSize is called, so an unsized view measures 0 by 0.
	 */
	private int size = 0;

	public FixedImageView(Context context) {
		super(context);
		initialize(context);
	}

	public FixedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FixedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		fixedImageViewDatas.fixedImageView = this;
		fixedImageViewDatas.fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fixedImageViewThread = new FixedImageViewThread();
		fixedImageViewThread.setContext(context);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored: setSize(540) gives a 540 by 540 view whatever
		// the column width is.
		setMeasuredDimension(size, size);
	}

	public GalleryGridItem getGalleryGridItem() {
		return fixedImageViewDatas.galleryGridItem;
	}

	public FixedImageViewThread setGalleryGridItem(GalleryGridItem galleryGridItem,
			GalleryGridAdapter.SetImageHandler setImageHandler) {

		// A thread created here gets no context, unlike the one built in initialize.
		if (fixedImageViewThread == null) {
			fixedImageViewThread = new FixedImageViewThread();
		}
		// Only the first handler is kept, and later handlers passed in are ignored.
		if (fixedImageViewThread != null && fixedImageViewThread.getUiHandler() == null) {
			fixedImageViewThread.setUiHandler(setImageHandler);
		}

		// This is a reference comparison, so passing the current item again changes nothing and
		// does not re-feed the thread.
		if (galleryGridItem != fixedImageViewDatas.galleryGridItem) {

			setImageAlpha(0);
			// The first item becomes current at once; later ones wait in nextGalleryGridItem while
			// the current item stays in place.
			if (fixedImageViewDatas.galleryGridItem == null) {
				fixedImageViewDatas.galleryGridItem = galleryGridItem;
			} else {
				fixedImageViewDatas.nextGalleryGridItem = galleryGridItem;
			}

			fixedImageViewThread.setFixedImageViewData(fixedImageViewDatas);
			
		}
		return fixedImageViewThread;
	}
}
