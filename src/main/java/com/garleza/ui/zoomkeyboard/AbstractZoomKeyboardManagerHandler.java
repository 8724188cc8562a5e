/*
 * Base for helpers that act on behalf of a ZoomKeyboardManager. It holds the manager and, on each
 * call, reaches the context, client listener, its sub-listeners and the keyboard view through it,
 * so changes made on the manager are seen at once.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;

abstract class AbstractZoomKeyboardManagerHandler 
{
	protected AbstractZoomKeyboardManagerHandler(ZoomKeyboardManager zoomKeyboardManager)
	{
		// Rejected at construction so every getter below can dereference the manager without
		// checks.
		if ( zoomKeyboardManager == null )
		{
			throw new IllegalArgumentException("zoomKeyboardManager must not be null !!");
		}
		
		this.zoomKeyboardManager = zoomKeyboardManager;
	}
	
	protected ZoomKeyboardManager getZoomKeyboardManager() 
	{
		return zoomKeyboardManager;
	}
 
	protected Context getContext()
	{
		return getZoomKeyboardManager().getContext();
	}
	
	protected ZoomKeyboardListener getClientListener()
	{
		return getZoomKeyboardManager().getClientListener();		
	}
	
	protected ZoomKeyboardListener.BaseListener getBaseListener()
	{
		// Each sub-listener getter returns null when no client listener is set, so callers must
		// null-check the result.
		return getClientListener() != null ? getClientListener().getBaseListener() : null;
	}
	
	protected ZoomKeyboardListener.ModeListener getModeListener()
	{
		return getClientListener() != null ? getClientListener().getModeListener() : null;
	}
	
	protected ZoomKeyboardListener.MotionListener getMotionListener()
	{
		return getClientListener() != null ? getClientListener().getMotionListener() : null;
	}
	
	protected ZoomKeyboardListener.SpeechRequestListener getSpeechRequestListener()
	{
		return getClientListener() != null ? getClientListener().getSpeechRequestListener() : null;		
	}

	protected ZoomKeyboardView getZoomKeyboardView() 
	{
		return getZoomKeyboardManager().getZoomKeyboardView();
	} 	

   private ZoomKeyboardManager zoomKeyboardManager = null;
}
