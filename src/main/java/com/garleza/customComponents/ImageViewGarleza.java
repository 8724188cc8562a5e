/*
 * An ImageView that owns its own gesture detector and forwards every listener registration to it.
 * The constructor installs a single DefaultGestureAdapter for seven gesture kinds; callers can
 * then swap in their own listener for any kind through the matching setter.
 * getGarlezaGesturesDetector hands out that same configured detector to satisfy
 * GarlezaEventListener.
 */
package com.garleza.customComponents;

import android.content.Context;
import android.widget.ImageView;

import com.garleza.gestures.DefaultGestureAdapter;
import com.garleza.gestures.GarlezaGesturesDetector;

public class ImageViewGarleza extends ImageView implements GarlezaEventListener {

	//CLASS ATTRIBUTES
	
	private static final String TAG = ImageViewGarleza.class.getSimpleName();
	
	
	//ATTRIBUTES
	
	private GarlezaGesturesDetector mGarlezaDetector;
	private DefaultGestureAdapter mGestureAdapter;
	
	
	//CTOR
	
	public ImageViewGarleza(Context context) {
		super(context);
		
		// The detector must exist before the setter calls below, because each setter delegates
		// straight to it.
		mGarlezaDetector = new GarlezaGesturesDetector();
		mGestureAdapter = new DefaultGestureAdapter();
		
		// One adapter instance serves every gesture kind listed here; the click listener stays
		// unset until setClickListener is called.
		this.setTapTapListener(mGestureAdapter);
		this.setPinchListener(mGestureAdapter);
		this.setScrollVerticalListener(mGestureAdapter);
		this.setScrollHorizontalListener(mGestureAdapter);
		this.setTouchScreenListener(mGestureAdapter);
		this.setReleaseScreenListener(mGestureAdapter);
		this.setScrollToShowOrHideKeyboardListener(mGestureAdapter);
		
	}
	
	
	//CLICK EVENTS
	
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
	
	
	
	//ACCESSORS
	
	@Override
	public GarlezaGesturesDetector getGarlezaGesturesDetector() {
		// Returns the very detector the setters configure, so outside code sees the listeners
		// installed here.
		return mGarlezaDetector;
	}
	
	
	//SCROLL EVENTS
	public void setScrollToShowOrHideKeyboardListener(GarlezaGesturesDetector.ScrollToShowOrHideKeyboardListener listener){
		mGarlezaDetector.setScrollToShowOrHideKeyboardListener(listener);
	}

}
