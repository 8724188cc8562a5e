/*
 * A ListView that sends each touch through a gesture detector before the platform list handling. A
 * blockScroll flag can veto the detector's answer. Events the detector lets through reach the base
 * ListView first and then an optional CustomTouchEventHandler. Other threads can move the
 * selection by posting a message to an inner handler. An opt-in measure override can zero out
 * oversized measure sizes.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garleza.gestures.DefaultGestureAdapter;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.utilities.Debug;

public class ListViewGarleza extends ListView implements GarlezaEventListener {

	//CLASS ATTRIBUTES
	
	private static final String TAG = ListViewGarleza.class.getSimpleName();
	
	
	//ATTRIBUTES
	
	private CustomTouchEventHandler customTouchEventHandler = null;
	
	/**
	 * While autoScroll is true, a finger-down only ends the auto scroll and is consumed;
	 * endAutoScroll clears both of these fields.
	 */
	private boolean autoScroll = false;
	private Runnable autoScrollRunnable;
	/**
	 * When true, onTouchEvent ignores the detector's verdict and consumes events without passing
	 * them to the ListView.
	 */
	private boolean blockScroll = false;

	private GarlezaGesturesDetector mGarlezaDetector;
	private DefaultGestureAdapter mGestureAdapter;
	
	//CTOR
	
	public ListViewGarleza(Context mContext) {
		super(mContext);
		
		mGarlezaDetector = new GarlezaGesturesDetector();
		mGestureAdapter = new DefaultGestureAdapter();

		// Same wiring as ImageViewGarleza, minus the keyboard scroll listener; the click listener
		// stays unset.
		this.setTapTapListener(mGestureAdapter);
		this.setPinchListener(mGestureAdapter);
		this.setScrollVerticalListener(mGestureAdapter);
		this.setScrollHorizontalListener(mGestureAdapter);
		this.setTouchScreenListener(mGestureAdapter);
		this.setReleaseScreenListener(mGestureAdapter);

	}
	
	
	
	//CUSTOM TOUCH EVENT
	
	public static interface CustomTouchEventHandler {
		
		/**
		 * Called from the list's onTouchEvent when the event is passed on.
		 * @param listViewGarleza The current ListViewGarleza.
		 * @param event The MotionEvent that has to be handled.
		 */
		boolean onTouchEvent(ListViewGarleza listViewGarleza, MotionEvent event);
		
	}

	
	public CustomTouchEventHandler getCustomTouchEventHandler() {
		return customTouchEventHandler;
	}

	public void setCustomTouchEventHandler(CustomTouchEventHandler customTouchEventHandler) {
		this.customTouchEventHandler = customTouchEventHandler;
	}
	
	
	//EVENTS
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(autoScroll){
			switch(ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				endAutoScroll();
				return true;
			}			
		}
		
		//retour indiquant si on transmet ou non l'event à super
		boolean val = false;
		
		if(mGarlezaDetector != null)
			val = mGarlezaDetector.actionTouch(ev);
		
		if(blockScroll)
			val = false;
			
		// When the detector declines or scrolling is blocked, the event is consumed here, and
		// neither super nor the custom handler sees it.
		if (val)
		{
			// Super runs first so the list scrolls and selects as usual; if a custom handler is
			// set, its result then replaces super's as the returned value.
			boolean result = super.onTouchEvent(ev);
			if(customTouchEventHandler != null)
				result = customTouchEventHandler.onTouchEvent(this, ev);
			return result;
		}
		else
			return true;
	}
	
	public void setClickListener(GarlezaGesturesDetector.ClickListener listener) {
		mGarlezaDetector.setClickListener(listener);
	}
	
	public void setTapTapListener(GarlezaGesturesDetector.TapTapListener listener) {
		mGarlezaDetector.setTapTapListener(listener);
	}
	
	public void setPinchListener(GarlezaGesturesDetector.PinchListener listener) {
		mGarlezaDetector.setPinchListener(listener);
	}
	
	public void setScrollVerticalListener(GarlezaGesturesDetector.ScrollVerticalListener listener) {
		mGarlezaDetector.setScrollVerticalListener(listener);
	}
	
	public void setScrollHorizontalListener(GarlezaGesturesDetector.ScrollHorizontalListener listener) {
		mGarlezaDetector.setScrollHorizontalListener(listener);
	}
	
	public void setTouchScreenListener(GarlezaGesturesDetector.TouchScreenListener listener) {
		mGarlezaDetector.setTouchScreenListener(listener);
	}
	
	public void setReleaseScreenListener(GarlezaGesturesDetector.ReleaseScreenListener listener) {
		mGarlezaDetector.setReleaseScreenListener(listener);
	}
	
	public void setScrollToShowOrHideKeyboardListener(GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener listener){
		mGarlezaDetector.setScrollToShowOrHideKeyboardListener(listener);
	}
	
	public void endAutoScroll(){
		autoScroll = false;
		if(autoScrollRunnable != null){
			getHandler().removeCallbacks(autoScrollRunnable);
			autoScrollRunnable = null;
		}
	}
	
	public void setBlockScroll(boolean val){
		blockScroll = val;
	}
	
	
	//ACCESSORS
	
	@Override
	public GarlezaGesturesDetector getGarlezaGesturesDetector() {
		return mGarlezaDetector;
	}
	
	
	//EVENT MANAGEMENT

	class EventManager extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Only MESSAGE_SELECTION_FROM_TOP is handled; messages with any other what value
				// are ignored.
				case MESSAGE_SELECTION_FROM_TOP:
					Debug.println("MESSAGE_SELECTION_FROM_TOP : position=",msg.arg1," y=",msg.arg2);
					setSelectionFromTop(msg.arg1, msg.arg2);
					break;
			}
		}

	}
	/**
	 * Built with the no-argument Handler constructor during field initialization, so it is bound
	 * to the looper of the thread that constructs the list, and its messages run there.
	 */
	private final EventManager eventManager = new EventManager();

	private final static int MESSAGE_SELECTION_FROM_TOP = 0;

	/**
	 * Posts the selection change to the event manager's handler.
	 * @param position
	 * @param y
	 */
	public void setSelectionFromTopFromAnyThread(int position, int y) {
		Debug.printTrace("position=",position," y=",y);

		// Position travels in arg1 and y in arg2, and handleMessage unpacks them in the same
		// order; for example (5, 40) places row 5 forty pixels below the top.
		eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_SELECTION_FROM_TOP, position, y));
	}

	@Override
	public void setSelectionFromTop(int position, int y) {
		super.setSelectionFromTop(position, y);
		// After the base call, the list is redrawn and a new layout pass is requested.
		invalidate();
		requestLayout();
		forceLayout();
	}



	//FIX

	private boolean ignoreBigSizesBug = false;
	
	//When enabled, measured sizes above maxSize are replaced by 0.
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int maxSize = 1000000; // arbitrary suspiciously big value.
		// getSize strips the mode bits, so the comparisons below use pixel counts only.
		int measuredW = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredH = View.MeasureSpec.getSize(heightMeasureSpec);
		
		// Example: a width of 720 and a height of 2,000,000 give setMeasuredDimension(720, 0), and
		// the base measurement is skipped entirely in that case.
		if(ignoreBigSizesBug && (measuredW > maxSize || measuredH > maxSize)) {
			if(measuredW > maxSize) measuredW = 0;
			if(measuredH > maxSize) measuredH = 0;
			setMeasuredDimension(measuredW, measuredH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * False by default; the flag only affects onMeasure.
	 */
	public void setIgnoreBigSizesBug(boolean val){
		ignoreBigSizesBug = val;
	}
	
}
