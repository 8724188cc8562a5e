package com.garleza.ui.zoomkeyboard;

import android.os.Handler;

/**
 * This class is responsible for setting all the variables required for long click detection.
 * 
 */
class ViewLongPressHandler extends AbstractZoomKeyboardViewHandler {
	
	/*
	 * ATTRIBUTES
	 */
	/** The handler used to run single runnable {@link #longPressRunnable} to detect long click. */
	private Handler longPressHandler = null;
	
	/** The unique runnable instance shared by the handler to detect long click. */
	private LongPressRunnable longPressRunnable = null;
	
	public ViewLongPressHandler(ZoomKeyboardView zoomKeyboardView) {
		super(zoomKeyboardView);
		
		// The no-argument Handler binds to the calling thread's Looper, so this must be
		// constructed on a thread that has one.
		longPressHandler = new Handler();
		longPressRunnable = new LongPressRunnable();
	}

	/**
	 * Notifies which is the selected key depending of the location of the user motion.
	 * 
	 * @param oldKey The previously selected key, null if it was not.
	 * @param newKey The currently selected key, null otherwise.
	 */
	public void onCurrentSelectedKeyChanged(ZoomKeyboardKey oldKey, ZoomKeyboardKey newKey) {
		// Removing first keeps at most one pending check, so moving to another key restarts the
		// 500 ms wait.
		longPressHandler.removeCallbacks(longPressRunnable);
		longPressRunnable.setKey(newKey);
		
		if (newKey != null) {
			longPressHandler.postDelayed(longPressRunnable, 500);
		}
	}
	
	/**
	 * Inner class in charge of detecting long press.
	 * 
	 */
	private class LongPressRunnable implements Runnable {
		ZoomKeyboardKey firstKey = null;
		ZoomKeyboardKey key = null;
		
		public LongPressRunnable() {
		}
		
		public void setKey(ZoomKeyboardKey key) {
			// Keep the first key until the selection is cleared
			if ((firstKey == null) || (key == null)) firstKey = key;
			this.key = key;
		}
		
		public void run() {
			// Only run if key is not null
			if (key != null) {
				// True only for the key where the current press started. After firing,
				// setKey(null) clears both keys, so the next key starts a new press.
				boolean isFirstPress = key.equals(firstKey);
				
				if (getMotionListener() != null) {
					getMotionListener().onLongPressKey(key, isFirstPress);
				}
				
				if (getBaseListener() != null) {
					// Keys without text output are custom keys
					if (key.getTextOutput(false) == null) {
						getBaseListener().onLongPressCustomKey(key, key.equals(firstKey));
					}
				}
				
				// In every case (if the popup could be displayed or not) then we preload the keyboard popup mode 
				getZoomKeyboardView().preloadPopupMode(key.popupModeOnLongPress);
				// Must be cancelled because the event has been processed
				setKey(null);
			}
		}
	}
}
