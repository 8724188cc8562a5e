/*
 * Extends GeckoView so the app's listener sees every touch and can take over taps, long presses
 * and three-finger gestures, and passes generic prompts and IME context on to that listener.
 * onTouchEvent picks one of two paths: in blind mode, for events whose device id is not 42,
 * releases trigger a replay or a three-finger action and nothing reaches Gecko. Otherwise a long
 * press is timed with a delayed ShowCurrentTextTask that movement, cancel or release can stop,
 * while short taps go to the listener first. simulateTouch posts events through EventHandler so
 * they are dispatched on the handler's thread. Every call into the listener is skipped while it is
 * null.
 */
package com.garleza.browser.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import org.json.JSONObject;
import org.mozilla.gecko.GeckoAccessibility;
import org.mozilla.gecko.GeckoView;
import org.mozilla.gecko.ZoomConstraints;

/**
 * A rewriting of the {@link GeckoView} to fit Télorion needs, mainly around touch and click handling.
 */
public class GarlezaGeckoView extends GeckoView
{
	/**
	 * Fetched from the delegate on the first doPerformAction and reused by every later call.
	 */
	private AccessibilityNodeProvider accessibilityNodeProvider;
	/**
	 * Set only by setAccessibilityDelegate, and only for a Gecko delegate; while it is null,
	 * doPerformAction does nothing.
	 */
	private GeckoAccessibility.GeckoAccessibilityDelegate geckoAccessibilityDelegate;
	private GarlezaGeckoViewListener garlezaGeckoViewListener;

    /**
     * Position of the last single-finger press, kept for both the move test and the release test,
     * which measure drift from it.
     */
    private float longClickX;
    private float longClickY;

    /**
     * Created with the view through the no-argument Handler constructor, so its messages run on
     * the looper of the thread that builds the view.
     */
    private EventHandler eventHandler = new EventHandler();
    private int showCurrentTextTaskID = -1;

	private final ShowCurrentTextTask showCurrentTextTask = new ShowCurrentTextTask();

	public GarlezaGeckoView(Context context)
	{
		super(context);
		setWillNotDraw(false);
	}
	
	void doShowCurrentText(PointF point)
	{
		if(garlezaGeckoViewListener != null)			garlezaGeckoViewListener.showCurrentText(point.x, point.y);
	}
	
	@Override
	protected void handleGenericPrompt(JSONObject content)
	{
		if(garlezaGeckoViewListener != null)		garlezaGeckoViewListener.handleGenericPrompt(content);
	}
	
	public void doPerformAction(int virtualViewId, int action, Bundle arguments)
	{
		if(geckoAccessibilityDelegate != null) 
		{
			if (accessibilityNodeProvider == null) accessibilityNodeProvider = geckoAccessibilityDelegate.getAccessibilityNodeProvider(this);
			accessibilityNodeProvider.performAction(virtualViewId, action, arguments);
		}
	}
	
	@Override
	public boolean notifyIMEContext(final int state, 
			final String typeHint, 
			final String modeHint, 
			final String actionHint) 
	{
		Debug.println("notifyIMEContext : state=", state, " typeHint=", typeHint, " modeHint=", modeHint, " actionHint=", actionHint);
		Debug.println("notifyIMEContext : this.garlezaGeckoViewListener=", this.garlezaGeckoViewListener);
		// Returns false when no listener is set.
		return this.garlezaGeckoViewListener != null && this.garlezaGeckoViewListener.notifyIMEContext(state, typeHint, modeHint, actionHint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getActionMasked();

		//Lets the listener react to any screen touch
		if(garlezaGeckoViewListener != null) 
		{
			garlezaGeckoViewListener.onTouchScreen();
			switch (action) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: 
					// Each finger going down or up updates the pressed state, so with two fingers
					// down, the first lift already reports false.
					garlezaGeckoViewListener.updateTouchSreenStatus(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					garlezaGeckoViewListener.updateTouchSreenStatus(false);
					break;
			}
		}
		
		
		// This path is taken only for events whose device id is not 42; it always ends by
		// returning true without calling super, so Gecko never sees these touches.
		if(event.getDeviceId() != 42 && ParametersInstance.BLIND_MODE(getContext()))
		{
			if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && garlezaGeckoViewListener != null)
			{
				/*
				 * Only one and three fingers are managed, with more fingers nothing is done
				 */
				switch (event.getPointerCount())
				{
				case 1: garlezaGeckoViewListener.repeatLastSpeak(); break;
				case 3: garlezaGeckoViewListener.click3FingersInGeckoView(); break;
				}
			}
		}
		else
		{
			boolean click = false;
			/*
			 * The long click, used to speak the current text, is detected manually here
			 */
			if(event.getPointerCount() == 1)
			{
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				{
					longClickX = event.getX();
					longClickY = event.getY();
					// Schedules the long press so that, unless a move beyond 25 px, a cancel or a
					// release arrives within 512 ms, the text at the press point is shown.
					showCurrentTextTaskID = ThreadManager.THREAD_MANAGER.delayedThread (showCurrentTextTask, new PointF(longClickX,longClickY), 512L);
				}
				else if (action == MotionEvent.ACTION_MOVE)
				{
					//if the finger moved more than 25 pixels, cancel the long click
					if(Math.abs(event.getX() - longClickX) > 25.0f || Math.abs(event.getY() - longClickY) > 25.0f) ThreadManager.THREAD_MANAGER.cancelTask(showCurrentTextTaskID);
				}
				else if (action == MotionEvent.ACTION_CANCEL)
				{
					ThreadManager.THREAD_MANAGER.cancelTask(showCurrentTextTaskID);
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				{
					//First of all cancel any long click process
					ThreadManager.THREAD_MANAGER.cancelTask(showCurrentTextTaskID);
					//And if not moved too far, do a click
					if(Math.abs(event.getX() - longClickX) < 25.0f && Math.abs(event.getY() - longClickY) < 25.0f)
					{
						/*
						 * The click is handed to the listener; if it consumes it, the super is not called
						 */
						click = garlezaGeckoViewListener != null && garlezaGeckoViewListener.clickOnScreen(event.getX(), event.getY(), event.getDeviceId());
						// A consumed tap stops here, so Gecko does not also get the release; a tap
						// with 25 px or more of drift, or one the listener declines, falls through
						// to the pointer-count check.
						if(click) return true;
					}
				}
			}
			else
			{
				//2 or more fingers : cancel any long click
				ThreadManager.THREAD_MANAGER.cancelTask(showCurrentTextTaskID);
			}

			// With exactly three pointers the event is consumed and Gecko gets none of it; any
			// other count goes to GeckoView's own handling.
			if(event.getPointerCount() == 3)
			{
				/*
				 * Only handled when a finger goes up, the pointer down may be the first of many fingers
				 */
				if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				{
					if(garlezaGeckoViewListener != null) garlezaGeckoViewListener.click3FingersInGeckoView();
				}
			}
			else return super.onTouchEvent(event);
		}
		
		return true;
	}
	
	@Override
	public void setAccessibilityDelegate(View.AccessibilityDelegate delegate)
	{
		// Only Gecko accessibility delegates are kept, any other delegate is dropped, and super is
		// not called here.
		if(delegate instanceof GeckoAccessibility.GeckoAccessibilityDelegate) geckoAccessibilityDelegate = (GeckoAccessibility.GeckoAccessibilityDelegate)delegate;
		Debug.printTodo("Check if have to call the super");
	}

	public void setGarlezaGeckoViewListener(GarlezaGeckoViewListener garlezaGeckoViewListener)
	{
		this.garlezaGeckoViewListener = garlezaGeckoViewListener;
	}
	
	@Override
	public void setZoomConstraints(ZoomConstraints zoomConstraints)
	{
		// The argument is replaced by what ZoomConstraints.getZoomConstraints() returns, so
		// callers cannot set zoom limits through this method.
		super.setZoomConstraints(ZoomConstraints.getZoomConstraints());
	}

	public void simulateTouch(MotionEvent motionEvent)
	{
		// Handler.sendMessage may be called from any thread, and the event is handled later by
		// EventHandler on its own looper.
		eventHandler.sendMessage(eventHandler.obtainMessage(EventHandler.SIMULATE_TOUCH, motionEvent));
	}

	class EventHandler extends Handler
	{
		private static final int SIMULATE_TOUCH = 1;

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case SIMULATE_TOUCH:
					MotionEvent event = (MotionEvent)msg.obj;
					// If dispatch through the view hierarchy returns false, onTouchEvent is called
					// directly as a second attempt.
					boolean dispatched = dispatchTouchEvent(event);
					if(dispatched)																					Debug.println("Dispatch succeed ! ");
					else
					{
						Debug.println("Dispatch failed ! ");
						onTouchEvent(event);
					}
				break;
			}
		}
	}

	class ShowCurrentTextTask extends ThreadedSimpleTask<PointF>
	{
		@Override
		protected void doSimpleAction(PointF point)
		{
			doShowCurrentText(point);
		}
	}
}
