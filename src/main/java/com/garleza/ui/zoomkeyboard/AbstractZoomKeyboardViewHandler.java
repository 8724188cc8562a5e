/*
 * Base for helpers bound to one ZoomKeyboardView; it forwards the context, key action listener,
 * the four listener kinds and the capitalization rule to that view on each call rather than
 * caching them.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;

abstract class AbstractZoomKeyboardViewHandler 
{
	protected AbstractZoomKeyboardViewHandler(ZoomKeyboardView zoomKeyboardView)
	{
		// Rejected at construction so the getters below can dereference the view without checks.
		if ( zoomKeyboardView == null )
		{
			throw new IllegalArgumentException("zoomKeyboardView must not be null !!");
		}
		
		this.zoomKeyboardView = zoomKeyboardView;
	}
	
	protected ZoomKeyboardView getZoomKeyboardView() 
	{
		return zoomKeyboardView;
	} 
	
	protected Context getContext()
	{
		return getZoomKeyboardView().getContext();
	}
	
	protected KeyboardView.OnKeyboardActionListener getOnKeyboardActionListener()
	{
		return getZoomKeyboardView().getOnKeyboardActionListener();
	}
	
	
	/**
	 * These delegate straight to the view, so any null handling for missing listeners is the
	 * view's.
	 */
	protected ZoomKeyboardListener.BaseListener getBaseListener()
	{
		return getZoomKeyboardView().getBaseListener();
	}
	
	protected ZoomKeyboardListener.ModeListener getModeListener()
	{
		return getZoomKeyboardView().getModeListener();
	}
	
	protected ZoomKeyboardListener.MotionListener getMotionListener()
	{
		return getZoomKeyboardView().getMotionListener();
	}
	
	protected ZoomKeyboardListener.SpeechRequestListener getSpeechRequestListener()
	{
		return getZoomKeyboardView().getSpeechRequestListener();
	}
	
	protected CapitalizeRule getCapitalizeRule()
	{
		// Read from the view's current options on each call, so a changed option applies on the
		// next call.
		return getZoomKeyboardView().getOptions().getCapitalizeRule();
	}
	
   private ZoomKeyboardView zoomKeyboardView = null;

}
