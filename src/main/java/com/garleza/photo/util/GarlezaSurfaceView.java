/*
 * Draws a flash-mode icon scaled to 200x200, chosen by resourceImageId, at the top-left corner of
 * this SurfaceView. It can then draw a 50x50 code-status icon and a 50x50 auto-focus icon over it
 * at the same origin. Each bitmap is decoded on the first draw that needs it and kept in a pair of
 * fields: the decoded source and its scaled copy. Later draws reuse the pair. When the view is
 * detached, a background thread recycles the cached flash and auto-focus bitmaps and nulls their
 * fields, so the next draw decodes them again.
 */
package com.garleza.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import com.garleza.photo.R;

public class GarlezaSurfaceView extends SurfaceView
{
	/**
	 * Tag used only by the KitKat redraw log.
	 */
	private static final String TAG = GarlezaSurfaceView.class.getSimpleName();

	private Context context = null;

	ProgressBar progressBar = null;

	/**
	 * Raw resource id of the flash icon to draw. Any value other than the three ids tested in
	 * onDraw draws no flash icon.
	 */
	private int resourceImageId;
	/**
	 * Each pair holds a decoded source and its 200x200 scaled copy. onDraw uses a null source as
	 * the sign that the pair still has to be loaded.
	 */
	private Bitmap flashOK = null;
	private Bitmap flashOKScaled = null;
	private Bitmap flashKO = null;
	private Bitmap flashKOScaled = null;
	private Bitmap flashAUTO = null;
	private Bitmap flashAUTOScaled = null;
	
	/**
	 * Code icons are scaled to 50x50. recycleAll does not recycle them, so they stay cached after
	 * the view is detached.
	 */
	private Bitmap codeOK = null;
	private Bitmap codeOKScaled = null;
	private Bitmap codeKO = null;
	private Bitmap codeKOScaled = null;

	/**
	 * -1 means no code overlay. Other values are compared with the code_ok and code_ko resource
	 * ids.
	 */
	private int resourceCodes = -1;
	
	private boolean isAutoFocus = false;
	private Bitmap autoFocus = null;
	private Bitmap autoFocusScaled = null;

	/**
	 * Counts KitKat redraws. It starts at -1, so the first draw raises it to 0. Redraws are
	 * requested while it is 0 through 9, which gives ten extra redraws in all. It is never reset.
	 */
	private int isOK = -1;

	/**
	 * Every constructor stores the context and then runs the same initialization.
	 */
	public GarlezaSurfaceView(Context context)
	{
		super(context);
		this.context = context;
		initialization();
	}

	public GarlezaSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initialization();
	}

	public GarlezaSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initialization();
	}

	/**
	 * Sets the default flash icon to the no-flash image and creates the progress bar.
	 */
	private void initialization()
	{
		resourceImageId = R.raw.garleza_photo_noflash;

		// This call is necessary, or else the
		// draw method will not be called.
		setWillNotDraw(false);

		progressBar = new ProgressBar(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.d("fragGarlezaSurface", "onDraw : ");

		// The flash icon is drawn first, so the overlays below, drawn at the same origin, appear
		// on top of it.
		if(resourceImageId == R.raw.garleza_photo_noflash)
		{
			if(flashKO == null)
			{
				flashKO = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_noflash);
				// createScaledBitmap forces a 200x200 square, whatever the source's aspect ratio.
				flashKOScaled = Bitmap.createScaledBitmap(flashKO, 200, 200, true);
			}

			canvas.drawBitmap(flashKOScaled, 0, 0, null);
		}
		else if(resourceImageId == R.raw.garleza_photo_autocc)
		{
			if(flashAUTO == null)
			{
				flashAUTO = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_autocc);
				flashAUTOScaled = Bitmap.createScaledBitmap(flashAUTO, 200, 200, true);
			}

			canvas.drawBitmap(flashAUTOScaled, 0, 0, null);
		}
		else if(resourceImageId == R.raw.garleza_photo_flash)
		{
			if (flashOK == null)
			{
				flashOK = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_flash);
				flashOKScaled = Bitmap.createScaledBitmap(flashOK, 200, 200, true);
			}

			canvas.drawBitmap(flashOKScaled, 0, 0, null);
		}
		// The code overlay is drawn only while resourceCodes holds an id. A value matching neither
		// code id draws nothing but is still cleared.
		if(resourceCodes != -1)
		{
			if(resourceCodes == R.raw.garleza_photo_code_ok)
			{
				if (codeOK == null)
				{
					codeOK = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_code_ok);
					codeOKScaled = Bitmap.createScaledBitmap(codeOK, 50, 50, true);
				}
				
				canvas.drawBitmap(codeOKScaled, 0, 0, null);
				
			}
			else if(resourceCodes == R.raw.garleza_photo_code_ko)
			{
				if(codeKO == null)
				{
					codeKO = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_code_ko);
					codeKOScaled = Bitmap.createScaledBitmap(codeKO, 50, 50, true);
				}

				canvas.drawBitmap(codeKOScaled, 0, 0, null);
			}

			// Clearing the id after drawing means the overlay appears on this draw only, until
			// resourceCodes is set again.
			resourceCodes = -1;
		}
		
		if(isAutoFocus)
		{
			if (autoFocus == null)
			{
				// Decodes the same resource as codeOK but keeps it in separate fields, which
				// recycleAll frees while codeOK stays cached.
				autoFocus = BitmapFactory.decodeResource(this.getResources(), R.raw.garleza_photo_code_ok);
				autoFocusScaled = Bitmap.createScaledBitmap(autoFocus, 50, 50, true);
			}
			
			canvas.drawBitmap(autoFocusScaled, 0, 0, null);
		}

		//code for the kitkat bug
		fixKitKatBug();
	}
	
	private void fixKitKatBug()
	{
		//code for the kitkat bug
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
		{
			isOK++;
			if(isOK < 10)
			{
				Log.d(TAG, "fixKitKatBug : KitKat detected");
				invalidate();
			}
		}
	}

	/**
	 * invalidate schedules a new onDraw, which shows or hides the auto-focus overlay.
	 */
	public void setAutoFocus(boolean value)
	{
		isAutoFocus = value;
		invalidate();
	}

	/**
	 * Recycle bitmap
	 * @param bitmap the bitmap to recycle, may be null
	 */
	private void recycleBitmap(Bitmap bitmap)
	{
		//Recycling the bitmap
		if ((bitmap != null) && (!bitmap.isRecycled()))
		{
			//recycle the bitmap
			bitmap.recycle();

			Log.d("garleza surface view", "onDetachedFromWindow : bitmap recycled and null");
		}
	}

	/**
	 * Recycles both the source and the scaled copy of the flash and auto-focus bitmaps, then nulls
	 * them so onDraw decodes them again. createScaledBitmap can return its source when the sizes
	 * already match. In that case the isRecycled guard in recycleBitmap stops the second recycle
	 * of the same object.
	 */
	public void recycleAll()
	{
		recycleBitmap(flashOK);
		
		recycleBitmap(flashOKScaled);
		
		recycleBitmap(flashKO);
		
		recycleBitmap(flashKOScaled);
		
		recycleBitmap(flashAUTO);
		
		recycleBitmap(flashAUTOScaled);
		
		recycleBitmap(autoFocus);
		
		recycleBitmap(autoFocusScaled);
		
		flashOK = null;
		flashOKScaled = null;
		flashKO = null;
		flashKOScaled = null;
		flashAUTO = null;
		flashAUTOScaled = null;
		autoFocus = null;
		autoFocusScaled = null;
	}

	@Override
	protected void onDetachedFromWindow()
	{

		super.onDetachedFromWindow();
		Log.d("garleza surface view", "onDetachedFromWindow : ");

		// recycleAll runs on a new thread, so the detach callback returns without waiting for the
		// bitmaps to be freed.
		Recycle recycle = new Recycle();
		recycle.start();
	}

	class Recycle extends Thread
	{
		@Override
		public void run()
		{
			recycleAll();
		}
	}
}
