/*
 * Shows a transient overlay window listing one or more text labels, then fades it out after a
 * given delay. displayPopup builds a PopupView on first use and adds it to the window manager,
 * refreshes its labels and schedules a RemovePopupRunnable through DelayedRunnableManager. Each
 * new display or removal first cancels the pending removal, so the latest duration is the one that
 * counts. removePopup animates the view away, clears popupView at once and notifies the listener,
 * while RealRemovePopupRunnable detaches the old view when the animation ends.
 */
package com.garleza.ui.utils;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.garleza.minigames.utils.DelayedRunnableManager;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.GarlezaKeyboardTheme.KeyThemeProperties;

public class PopupManager {

	/**
	 * Called from removePopup each time a shown popup is cleared, whether by timeout or by a
	 * direct call.
	 */
	public interface PopupLifeCycleListener{
		public void onPopupClosed();
	}
	
	/**
	 * Posted with the display duration; it runs removePopup on the manager that posted it.
	 */
	private class RemovePopupRunnable implements Runnable {
		@Override
		public void run() {
			removePopup();
		}
	}	
	
	// Detaches the popup view from the window once its closing animation has ended
	private static class RealRemovePopupRunnable implements Runnable {

		WindowManager windowManager = null;
		PopupView viewToRemove = null;
		
		private RealRemovePopupRunnable(WindowManager windowManager, PopupView viewToRemove)
		{
			this.windowManager = windowManager;
			this.viewToRemove = viewToRemove;
		}
		
		@Override
		public void run() {
			if (windowManager != null && viewToRemove != null)
			{
				// Removal errors, such as a view no longer attached to the window, are swallowed.
				try 
				{
					viewToRemove.getView().setVisibility(View.GONE);
					windowManager.removeView(viewToRemove.getView());
				}
				catch(Exception e){;}
			}
			
			// References are dropped after running, so a second run does nothing.
			windowManager = null;
			viewToRemove = null;
		}
	}
	
	protected Context context = null;
	protected DelayedRunnableManager delayedRunnableManager = null;
    protected WindowManager windowManager = null;
    protected LayoutParams windowManagerLayoutParams = null;
    protected PopupView popupView = null;

    protected PopupLifeCycleListener listener = null;
    
	
	public PopupManager(Context context) {
		this.context = context;
		this.delayedRunnableManager = new DelayedRunnableManager();
		this.windowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
        // Wrap-content toast window; the not-focusable and not-touchable flags keep it from taking
        // focus or touches from the app beneath.
        this.windowManagerLayoutParams = new LayoutParams
        (
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT,
				0,
				0,
        		LayoutParams.TYPE_TOAST,
        		LayoutParams.FLAG_FULLSCREEN |
        		LayoutParams.FLAG_HARDWARE_ACCELERATED |
        		LayoutParams.FLAG_LAYOUT_IN_SCREEN |
        		LayoutParams.FLAG_LAYOUT_NO_LIMITS |
        		LayoutParams.FLAG_NOT_FOCUSABLE |
        		LayoutParams.FLAG_NOT_TOUCHABLE,
        		PixelFormat.RGBA_8888
        );
        
        // Anchored at the top of the screen, centered horizontally.
        this.windowManagerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		this.windowManagerLayoutParams.alpha = 1.0f;		      
	}
	
	public Context getContext() {
		return context;
	}
	
	public PopupLifeCycleListener getListener() {
		return listener;
	}

	public void setListener(PopupLifeCycleListener listener) {
		this.listener = listener;
	}

	public void displayPopup(long popupDurationMs, GarlezaLabel ... labels)
	{
		// A null labels array stays null and is passed on, and PopupView.setLabels then leaves the
		// view unchanged.
		String tmpLabels[] = null;
		
		if (labels != null)
		{
			tmpLabels = new String[labels.length];
			
			int arrayCapacity = tmpLabels.length;
			
			for(int capacityID = 0; capacityID < arrayCapacity; ++capacityID)
			{
				// Every element must be non-null; only its display text is kept.
				tmpLabels[capacityID] = labels[capacityID].getDisplayLabel();
				
			}
		}
		
		displayPopup(popupDurationMs, tmpLabels);		  		
	}
	
	public void displayPopup(long popupDurationMs, String ... labels)
	{
		// Cancelled first so the previous timeout cannot remove the popup that is being refreshed.
		cancelDelayedRunnable();
		
		if (popupView == null)
		{
			createPopup();
			
			// createPopup leaves popupView null when adding to the window failed, so nothing is
			// shown.
			if (popupView == null)
			{
				return;
			}
		}
		
		popupView.setLabels(labels);

		try 
		{
			// If the layout update throws, removal is not scheduled and the popup stays until the
			// next display or removePopup call.
			windowManager.updateViewLayout(popupView.getView(), windowManagerLayoutParams);		
			removePopupDelayed(popupDurationMs);		
		}
		catch(Exception e){;}
	}
	
	public void removePopup()
	{
		cancelDelayedRunnable();
		
		if (popupView != null)
		{		
			// Kept in a local so the end action removes this view even after popupView points at a
			// newer popup.
			final PopupView viewToRemove = popupView;
			
			if (viewToRemove.getView() != null)
			{
				viewToRemove.getView().animate().alpha(0.0f).scaleY(0.0f).setDuration(250).setStartDelay(0).withEndAction(new RealRemovePopupRunnable(windowManager, viewToRemove)).start();
			}
			
			// Cleared at once, so a displayPopup during the fade builds a fresh view instead of
			// reusing the fading one.
			popupView = null;
			
			if (getListener() != null)
			{
				getListener().onPopupClosed();
			}
		}
	}

	protected void cancelDelayedRunnable()
	{
		if (delayedRunnableManager != null)
		{
			delayedRunnableManager.cancelDelayedRunnable();
		}
	}
	
	protected void createPopup()
	{
		float textSize = TextSizeWrapper.getTextSize();
		
		GarlezaKeyboardTheme theme = GarlezaKeyboardTheme.buildCurrentKeyboardTheme(getContext());
		
		KeyThemeProperties properties = theme.getDefaultKeyThemeProperties();
		
		popupView = new PopupView(getContext(), textSize, properties);
		
		try
		{
			// Only the horizontal scale is zeroed before adding, so the entry animation widens the
			// view from its center while fading it in.
			popupView.getView().animate().alpha(0.0f).scaleX(0.0f).setDuration(0).start();
			
			windowManager.addView(popupView.getView(), windowManagerLayoutParams);
			
			popupView.getView().animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200).setStartDelay(0).start();
		}
		catch(Exception e)
		{
			// A failed addView leaves popupView null, which displayPopup checks before using it.
			popupView = null;
		}
	}

	protected void removePopupDelayed(long popupDurationMs)
	{
		cancelDelayedRunnable();
		
		// The pending removal is cancelled before the new one is posted with the given delay.
		delayedRunnableManager.postRunnable(new RemovePopupRunnable(), popupDurationMs);		
	}

}
