/*
 * Adapter for a grid of square cells: getView inflates or recycles a cell, sizes it to newItemSize
 * and gives the cell's FixedImageView its item and a shared handler. Loading runs on
 * FixedImageViewThreads, which post results back to SetImageHandler, where rotation, bitmap and
 * fade-in are applied on the handler's thread. The adapter records each distinct loader thread so
 * terminateFixedImageViewThreads can stop them. setGalleryGridItems and setNewItemSize both
 * trigger a refresh.
 */
package com.garleza.photo.gallery2.models;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garleza.photo.R;
import com.garleza.photo.gallery2.utils.GalleryGridThemeUtils;
import com.garleza.photo.gallery2.views.FixedImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

	private Context context;
	private List<GalleryGridItem> galleryGridItems = null;
	/**
	 * Every distinct loader thread seen through getView; emptied only by
	 * terminateFixedImageViewThreads.
	 */
	private final List<FixedImageViewThread> fixedImageViewThreads = new ArrayList<FixedImageViewThread>();
	private SetImageHandler uiHandler;
	/**
	 * Cell edge length in pixels; it stays 0 until setNewItemSize is called.
	 */
	private int newItemSize;
	
	public GalleryGridAdapter() {
		super();
		this.newItemSize = 0;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return this.galleryGridItems != null ? this.galleryGridItems.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return this.galleryGridItems != null ? this.galleryGridItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Created lazily on the first getView, so the Handler binds to the looper of the thread
		// that calls getView.
		if(uiHandler== null) {
			uiHandler = new SetImageHandler();
		}
		ViewHolder holder;
		if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.garleza_photo_gallery_grid_item, null);
            
            holder = new ViewHolder();
            convertView.setTag(holder);
            
            holder.fixedImageView = (FixedImageView)convertView.findViewById(R.id.garleza_photo_gallery_grid_gridview_imageview);
            
            holder.fixedImageView.setBackgroundColor(
            		GalleryGridThemeUtils.i().getBackground(context));
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
		
		
		// Layout params are rewritten only when the recycled view's size differs, e.g. after
		// setNewItemSize changes 200 to 240.
		if(holder.fixedImageView.getSize() != newItemSize ) {	
			AbsListView.LayoutParams params;
            if(convertView.getLayoutParams() != null) {
            	params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            } else {
            	params = new AbsListView.LayoutParams(newItemSize, newItemSize);
            }
            params.height = newItemSize;
            params.width = newItemSize;
            convertView.setLayoutParams( params ); 
            holder.fixedImageView.setSize(newItemSize);
        } 
		
		// The view returns the loader thread it uses; the contains check stops a recycled view's
		// thread from being recorded twice.
		FixedImageViewThread t = holder.fixedImageView.setGalleryGridItem(galleryGridItems.get(position), this.uiHandler);
		if(!fixedImageViewThreads.contains(t))
			fixedImageViewThreads.add(t);
		
		return convertView;
	}

	public void setGalleryGridItems(List<GalleryGridItem> galleryGridItems) {
		this.galleryGridItems = galleryGridItems;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each recorded thread is asked to stop, then the list is emptied so that later getView calls
	 * record threads afresh.
	 */
	public void terminateFixedImageViewThreads() {
		for(FixedImageViewThread t : fixedImageViewThreads) {
			t.terminate();
		}
		
		fixedImageViewThreads.clear();
	}
	
	
	static class ViewHolder {
        FixedImageView fixedImageView;
    }
	
	public class SetImageHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            FixedImageView view = ((FixedImageViewDatas)msg.obj).fixedImageView;
            FixedImageViewDatas d = (FixedImageViewDatas)msg.obj;
            // Only 90 and 270 rotate the view; any other value, including the -1 default, resets
            // it to 0 so a recycled view keeps no earlier rotation.
            if(d.orientation == 90)	
            	view.setRotation(90);
            else if(d.orientation == 270)
            	view.setRotation(270);
            else
            	view.setRotation(0);
            	
            view.setImageBitmap(d.bitmap);
            view.setImageAlpha(255);
            view.startAnimation(d.fadeInAnimation);
            
            // Drops the datas object's reference to the bitmap once the view holds it.
            d.bitmap = null;
        }
    }
	
	
	public List<GalleryGridItem> getContent() {
		return this.galleryGridItems;
	}

	public void setNewItemSize(int newItemSize) {
		this.newItemSize  = newItemSize;
		this.notifyDataSetChanged();
	}
}
