package com.garleza.photo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garleza.photo.R;
import com.garleza.photo.util.Constants;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.photo.util.ListItem;
import com.garleza.photo.util.MediaStoreUtility;

/**
 * Image view that decodes its picture on a background thread. At most one CalcThread runs; a
 * request made while it works replaces the pending one.
 */
public class ImageViewCustom extends ImageView
{
	private static final String TAG = ImageViewCustom.class.getSimpleName();
	
	boolean lowRamDevice;
	
	Bitmap bm = null;
	
	private CalcThread thr = null;
	
    private String currentPath = null;
    
    private int loadCounter = 0;
	
	public final Object lockObject = new Object();
	
	@Override
	public void setImageBitmap(Bitmap bm) 
	{
		super.setImageBitmap(bm);
	
	}
	
	public ImageViewCustom(Context context)
	{
		super(context);
	}

	public ImageViewCustom(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setImg(ListItem listItem)
	{
		if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE)
		{
			setVisibility(View.VISIBLE);
		}
		
		// Nothing happens when the same path is requested again. currentPath is set first so the
		// handler reads the rotation of the latest request.
		if (listItem.realElement != null && !listItem.realElement.equals(currentPath))
		{
			loadCounter++;
			
			currentPath = listItem.realElement;
			
			// A placeholder shows until the decode finishes.
			setImageBitmap(Constants.dummy);
			
			if (thr == null)
			{
			}
				
				// Under the lock the worker takes its queued item and clears thr with, so an item is
				// only queued on a thread that will still read it.
				synchronized (lockObject)
				{
				if (thr == null)
				{
					
					thr = new CalcThread(listItem.clone(), new CalcHandler(), loadCounter);
					
					thr.start();
				}
				else
				{
					// A load is already running: queue this item for it
					thr.haveNew = true;
					
					thr.nextToLoad = listItem.clone();
							
				}
				}
		}
	}
	
	public void setLowRamDevice(boolean lowRamDevice) {
		this.lowRamDevice = lowRamDevice;
	}
	
	/**
	 * A Handler built with no looper binds to the thread that calls setImg, so the view is changed
	 * there and not on CalcThread.
	 */
	class CalcHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Rotation comes from currentPath, the latest request. Only 90 and 270 are applied;
			// any other value resets the view to 0.
			int rotation = MediaStoreUtility.getRotation(currentPath);
			
			switch(msg.what)
			{
			case 1:
				{
					
				if (rotation == 90)
				{
					setRotation(rotation);
				}
				else if (rotation == 270)
				{
					setRotation(rotation);
				}
				else
				{
					if (getRotation() != 0.0f)
						setRotation(0);

				}
				
					setImageBitmap((Bitmap) msg.obj);
				}				
			break;
			}
		}
	}
	
	class CalcThread extends Thread
	{
		
		private ListItem listItem = null;
		
		public ListItem nextToLoad = null;
		
		public boolean isLoading = false;
		
		private CalcHandler handler = null;
		
		public boolean isWork = false;
		
		public boolean haveNew = true;
		
		public CalcThread(ListItem listItem, CalcHandler handler, int loadCount)
		{
			this.listItem = listItem;
			
			this.handler = handler;
			
		}
		
		private boolean decode()
		{
			synchronized (lockObject)
			{
			if (nextToLoad != null)
			{
				haveNew = false;
				
				listItem = nextToLoad.clone();
				
				nextToLoad = null;
			}
			}
			
			System.gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			if (GalleryUtilities.isVideo(listItem.realElement))
			{	
				bm = ThumbnailUtils.createVideoThumbnail(listItem.realElement, MediaStore.Images.Thumbnails.MICRO_KIND);
			}
			else
			{
				listItem.rotation = MediaStoreUtility.getRotation(listItem.realElement);
				listItem.comment = GalleryUtilities.getComment(listItem.realElement);
				
				// This first pass reads only the width and height, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(listItem.realElement, options);
				// Sample size is the longest side divided by 500, or by 200 on low-RAM devices.
				// For example, 4000x3000 gives 8, or 20, which the decoder lowers to 16. Images
				// under the target give 0, which is treated as 1.
				int hResize = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
				
				// Sample size derived from the longest side, smaller target on low RAM devices
				if (lowRamDevice) {
					hResize /= 200;
				} else {
					hResize /= 500;
				}
				
				options.inJustDecodeBounds = false;
				options.inScaled = true;
				options.inSampleSize = hResize;
				
				bm = BitmapFactory.decodeFile(listItem.realElement, options);
			}
			
			// When decoding fails, the cross icon is shown and false is returned.
			if (bm == null)
				bm = BitmapFactory.decodeResource(getResources(), R.raw.garleza_photo_icone_croix);
			else
	            return(true);
	        
	       	return(false);

		}
		
		@Override
		public void run() {
			boolean firstTime = true;
			
			// Runs at least once, then again while a newer item was queued during the decode.
			while(firstTime || nextToLoad != null)
			{
				firstTime = false;
				if(bm != null){
					bm.recycle();
					bm = null;
				}
				
				decode();
				
				// Only display the last requested item. The handler gets this bitmap as its own, so
				// the next pass does not recycle it.
				if (nextToLoad == null)
				{
					handler.sendMessage(handler.obtainMessage(1, bm));
					bm = null;
				}
			}
			
			isWork = false;
			
			// Clearing thr lets the next setImg start a new thread. An item queued after the loop
			// ended, before the lock was taken, is handed to a new thread.
			synchronized (lockObject)
			{
				thr = null;
				
				if (nextToLoad != null)
				{
					thr = new CalcThread(nextToLoad, handler, loadCounter);
					
					thr.start();
				}
			}
		}
	}
}
