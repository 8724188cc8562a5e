/*
 * Creates the image drawables and keeps each one under a string key so a pinch zoom can resize
 * them all at once. onPinchContinuous scales every tracked drawable by the current zoom factor,
 * and onEndZoom puts them back to the unzoomed size. All reads and writes of the map hold a lock
 * on the map itself, so creation and resizing from different threads do not interleave.
 */
package com.garleza.ui.span;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garleza.gestures.GarlezaGesturesDetector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GarlezaImageDrawableManager 
{
	/// ----------------------------------------------------------------------------------
	public GarlezaImageDrawableManager(Context _context)
	{
		// Every created drawable needs the context to convert the text size setting into pixels.
		if (_context == null)
		{
			throw new NullPointerException("context MUSN'T be null");
		}
		
		context = _context;
		imagesDrawables = new HashMap<String, GarlezaImageDrawable>();
	}
	
	/// ----------------------------------------------------------------------------------
	public void onPinchContinuous(GarlezaGesturesDetector detector, float zoomFactor)
	{
		synchronized (imagesDrawables)
		{
			Set<Map.Entry<String, GarlezaImageDrawable>> currentList = imagesDrawables.entrySet(); 

			for (Map.Entry<String, GarlezaImageDrawable> entries : currentList)
			{
				// Only the zoom factor drives the new square size; the detector argument is not
				// read.
				entries.getValue().updateSize(zoomFactor);
			}
		}
	}
	
	/// ----------------------------------------------------------------------------------
	public void onEndZoom()
	{
		synchronized (imagesDrawables)
		{
			Set<Map.Entry<String, GarlezaImageDrawable>> currentList = imagesDrawables.entrySet(); 
	
			for (Map.Entry<String, GarlezaImageDrawable> entries : currentList)
			{
				// Returns every drawable to factor 1.0 rather than keeping the last zoom.
				entries.getValue().updateSize(1.0f);
			}
		}		
	}
	
	/// ===================================================================================
	public GarlezaImageDrawable createGarlezaImageDrawable(String imageDrawableID, Drawable drawable)
	{
		if (imageDrawableID == null)
		{
			throw new NullPointerException("imageDrawableID MUSN'T be null");
		}
		
		if (drawable == null)
		{
			throw new NullPointerException("drawable MUSN'T be null");
		}
		
		synchronized (imagesDrawables)
		{
			GarlezaImageDrawable garlezaImageDrawable = new GarlezaImageDrawable(context, drawable);
			
			// A repeated ID replaces the earlier entry, so the earlier drawable stops receiving
			// zoom resizes even if a caller still holds it.
			imagesDrawables.put(imageDrawableID, garlezaImageDrawable);
			
			return garlezaImageDrawable;
		}
	}
	
	/// ===================================================================================
	private final Context context;
	private final HashMap<String, GarlezaImageDrawable> imagesDrawables;
}
