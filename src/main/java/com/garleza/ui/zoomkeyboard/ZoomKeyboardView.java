/*
 * Extends the platform KeyboardView to draw and drive a ZoomKeyboard, sharing the work among
 * event, draw, long-press and preview handlers that each receive this view. Base-class keyboard
 * actions go to the event handler, while the client's own action listener is only stored.
 * Selection changes fan out to the handlers and listeners, and popup modes switch by building a
 * new keyboard from the current one. Options set the theme, the preview state and any shift forced
 * by the capitalize rule.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

import java.util.HashSet;

public final class ZoomKeyboardView extends KeyboardView {
	private static final String TAG = ZoomKeyboardView.class.getSimpleName();
	
	protected ZoomKeyboardOptions options = null;
	protected KeyboardView.OnKeyboardActionListener onKeyboardActionListener = null;
	
	private ViewEventHandler eventHandler = null;
	private ViewDrawHandler drawHandler = null;
	private ViewLongPressHandler longPressHandler = null;
	private ViewPreviewHandler previewHandler = null;
	
	private ZoomKeyboardKey currentSelectedKey = null;
	private ZoomKeyboardPopupMode preloadedPopupMode = null;
	
	private boolean isCapsLocked = false;
	
	private AccessibilityManager accessibilityManager = null;
	
	public ZoomKeyboardView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }
	public ZoomKeyboardView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}
	
	/**
	 * Order matters: the event handler must exist before setOptions, which registers it on the
	 * client interface; the draw and preview handlers are still null during that call, so the draw
	 * handler is told about the theme explicitly right after it is created.
	 */
	protected void init() {
		eventHandler = new ViewEventHandler(this);
		// The base class sends its keyboard actions to the event handler; the overridden
		// setOnKeyboardActionListener below never replaces it.
		super.setOnKeyboardActionListener(eventHandler);
		setPreviewEnabled(false);
		
		setOptions(ZoomKeyboardOptions.getDefault(getContext()));
		
		drawHandler = new ViewDrawHandler(this);
		drawHandler.onThemeChanged();
		
		longPressHandler = new ViewLongPressHandler(this);
		previewHandler = new ViewPreviewHandler(this);
		
		accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
	}
	
	/**
	 * Should be called at exit
	 */
	public void release() {
		if (previewHandler != null) {
			previewHandler.removePreview();
		}
	}
	
	/**
	 * Null is ignored; any other keyboard must be a ZoomKeyboard, which the cast in getKeyboard
	 * relies on, and the mode listener hears of the new layout only after the base class accepts
	 * it.
	 */
	@Override
	public void setKeyboard(Keyboard keyboard) {
		if (keyboard != null) {
			if (!(keyboard instanceof ZoomKeyboard)) {
				throw new IllegalArgumentException("keyboard must be a ZoomKeyboard object type !!");
			}
			super.setKeyboard(keyboard);
			if (getModeListener() != null) {
				getModeListener().onKeyboardLayoutChanged(((ZoomKeyboard)keyboard).getKeyboardLayout());
			}
		}
	}
	
	/**
	 * Returns a copy, so every call builds new options and a new theme; changes to the copy apply
	 * only through setOptions.
	 */
	public ZoomKeyboardOptions getOptions() {
		return new ZoomKeyboardOptions(options);
	}
	
	/**
	 * Keeps the given object itself and may fill in its theme; a null argument leaves the current
	 * options untouched.
	 */
	public void setOptions(ZoomKeyboardOptions options) {
		if (options != null) {
			
			if (options.getZoomKeyboardTheme() == null) {
				//If no specific theme has been set in the options, use the default theme
				options.setZoomKeyboardTheme(ZoomKeyboardTheme.buildDefaultTheme(getContext()));
			}
			
			if (options.getClientInterface() != null) {
				//Set the data changed listener on the client interface object
				options.getClientInterface().addDataChangedListener(eventHandler);
			}
			
			this.options = options;
			
			if (drawHandler != null) {
				drawHandler.onThemeChanged();
			}
			
			if (previewHandler != null) {
				previewHandler.onKeyPreviewStateChanged();
			}
			
			CapitalizeRule rule = options.getCapitalizeRule();
			// ALWAYS_UPPER forces shift on and ALWAYS_LOWER forces it off; other rules leave the
			// shift state as it was.
			switch (rule.capitalizeRuleType) {
				case ALWAYS_UPPER:
					setShifted(true);
					break;
				case ALWAYS_LOWER:
					setShifted(false);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		this.onKeyboardActionListener = listener;
	}	
	@Override
	public OnKeyboardActionListener getOnKeyboardActionListener() {
		return onKeyboardActionListener;
	}	
	
	public boolean isCapsLocked() {
		return isCapsLocked;
	}
	/**
	 * Unlocking is always accepted, but locking is refused under an ALWAYS_LOWER rule: with that
	 * rule, setCapsLocked(true) fails all three clauses and changes nothing. Keys are redrawn only
	 * when the flag actually changes.
	 */
	public void setCapsLocked(boolean isCapsLocked) {
		if ((!isCapsLocked
				|| getOptions().getCapitalizeRule() == null
				|| getOptions().getCapitalizeRule().capitalizeRuleType != CapitalizeRule.CapitalizeRuleType.ALWAYS_LOWER)
				&& (this.isCapsLocked != isCapsLocked)) {
			this.isCapsLocked = isCapsLocked;
			invalidateAllKeys();
		}
	}
	/**
	 * Caps lock counts as shifted even when the base class's shift flag is off.
	 */
	@Override
	public boolean isShifted() {
		return super.isShifted() || isCapsLocked();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		drawHandler.drawKeyboard(canvas);
	}
	
	protected void onCurrentSelectedKeyChanged(ZoomKeyboardKey newSelectedKey) {
		// Runs only when the selection moves to another key object, including to or from null. The
		// new key is stored before the handlers run so they see the updated selection, and any
		// preloaded popup mode is dropped.
		if (currentSelectedKey != newSelectedKey
				|| (currentSelectedKey != null && !currentSelectedKey.equals(newSelectedKey))) {
			ZoomKeyboardKey oldSelectedKey = currentSelectedKey;
			currentSelectedKey = newSelectedKey;
			preloadedPopupMode = null;
			
			if (getMotionListener() != null) {
				getMotionListener().onPressedKeyChanged(newSelectedKey);
			}
			if (longPressHandler != null) {
				longPressHandler.onCurrentSelectedKeyChanged(oldSelectedKey, newSelectedKey);
			}
			if (previewHandler != null) {
				previewHandler.onCurrentSelectedKeyChanged(oldSelectedKey, newSelectedKey);
			}
			if (newSelectedKey != null && accessibilityManager != null && accessibilityManager.isEnabled()) {
				String textToRead = newSelectedKey.getTextToRead(getResources(), isShifted());
				setContentDescription(textToRead);
			}
		}
	}
	protected ZoomKeyboardListener getListener() {
		return (getOptions() != null ? getOptions().getListener() : null);
	}
	protected ZoomKeyboardListener.BaseListener getBaseListener() {
		return (getListener() != null ? getListener().getBaseListener() : null);
	}
	protected ZoomKeyboardListener.ModeListener getModeListener() {
		return (getListener() != null ? getListener().getModeListener() : null);
	}
	protected ZoomKeyboardListener.MotionListener getMotionListener() {
		return (getListener() != null ? getListener().getMotionListener() : null);
	}
	protected ZoomKeyboardListener.SpeechRequestListener getSpeechRequestListener() {
		return (getListener() != null ? getListener().getSpeechRequestListener() : null);
	}
	
	@Override
	public ZoomKeyboard getKeyboard() {
		return (ZoomKeyboard) super.getKeyboard();
	}
	public ZoomKeyboardPopupMode getCurrentPopupMode() {
		return getKeyboard().getCurrentKeyboardPopupMode();
	}
	
	public void changePopupMode(ZoomKeyboardPopupMode popupMode) {
		if (canSwitchToPopupMode(popupMode)) {
			// Shift state is read before the switch and reapplied because toMode returns a
			// different keyboard; setKeyboard then reports the layout change before the popup-mode
			// change is reported.
			boolean isShifted = isShifted();
			ZoomKeyboard newKeyboard = getKeyboard().toMode(getContext(), popupMode);
			newKeyboard.setShifted(isShifted);
			setKeyboard(newKeyboard);
			if (getModeListener() != null) {
				getModeListener().onPopupModeChanged(popupMode);
			}
		}
	}
	
	public ZoomKeyboardPopupMode getPreloadedPopupMode() {
		return preloadedPopupMode;
	}
	/**
	 * Accepted only where an actual switch would be; the preloaded mode is cleared whenever the
	 * selected key changes.
	 */
	public void preloadPopupMode(ZoomKeyboardPopupMode popupMode) {
		if (canSwitchToPopupMode(popupMode)) {
			this.preloadedPopupMode = popupMode;
			if (previewHandler != null) {
				previewHandler.onPopupModePreloaded(popupMode);
			}
			if (getModeListener() != null) {
				getModeListener().onPopupModePreloaded(popupMode);
			}
		}
	}
	public void resetPreleadedPopupMode() {
		this.preloadedPopupMode = null;
	}
	
	/**
	 * True only for a non-null mode that differs from the current one and is in the keyboard's
	 * available set; a keyboard must already be set.
	 */
	protected boolean canSwitchToPopupMode(ZoomKeyboardPopupMode popupMode) {
		boolean canSwitch = false;
		if (popupMode != null
				&& popupMode != getCurrentPopupMode()) {
			HashSet<ZoomKeyboardPopupMode> availableModes = getKeyboard().getAvailableKeyboardPopupModes();
			canSwitch = (availableModes != null && availableModes.contains(popupMode));
		}
		return canSwitch;
	}
}
