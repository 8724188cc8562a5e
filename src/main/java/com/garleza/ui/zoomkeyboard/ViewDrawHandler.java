package com.garleza.ui.zoomkeyboard;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This class is responsible for all the {@link ZoomKeyboardView} drawing : taking care of {@link #onThemeChanged()} and {@link #drawKeyboard(Canvas)}.
 * 
 */
class ViewDrawHandler extends AbstractZoomKeyboardViewHandler {

	/** The tag for logging. */
	private static final String TAG = ViewDrawHandler.class.getSimpleName();
	
	/*
	 * ATTRIBUTES
	 */
	/** Default label paint holder. */
	private Paint defaultTextPaint = null;
	
	/** The default text size of the keys, {@link R.dimen#tcv_zoomkeyboard_textsize}, cached per orientation. */
	private HashMap<Integer, Float> defaultTextSizeMapCache = null;

	/** The background color of the theme extracted. */
	private int backgroundColor = 0;
	
	/** The mapping between a key type and its corresponding background drawable. */
	private HashMap<String, Drawable> keyTypeToBackgroundDrawableCache = null;
	
	/** The mapping between a key type and its corresponding text color. */
	private HashMap<String, ColorStateList> keyTypeToTextColorCache = null;

	/**
	 * Creates an instance.
	 * 
	 * @param zoomKeyboardView
	 *            The parent view in charge of the whole actions on the zoom
	 *            keyboard.
	 */
	public ViewDrawHandler(ZoomKeyboardView zoomKeyboardView) {
		super(zoomKeyboardView);
		
		// Keyed by Configuration.orientation. getDimension resolves against the current
		// configuration, so each orientation is looked up once and then served from here. This map
		// must exist before getDefaultTextSize is called further down.
		defaultTextSizeMapCache = new HashMap<Integer, Float>();
		
		// Both key-type caches start empty. drawKeyboard treats a cache with fewer entries than
		// there are available key types as an unapplied theme and calls onThemeChanged.
		keyTypeToBackgroundDrawableCache = new HashMap<String, Drawable>();
		keyTypeToTextColorCache = new HashMap<String, ColorStateList>();
		
		// Create paint to write standard key label
		defaultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultTextPaint.setStyle(Paint.Style.FILL);
		defaultTextPaint.setColor(Color.WHITE);
		defaultTextPaint.setTextSize(getDefaultTextSize());
		defaultTextPaint.setTextAlign(Paint.Align.CENTER);
		// This is the initial shadow only. drawKeyboard replaces it with the inverse of each key's
		// text color whenever a color is found.
		defaultTextPaint.setShadowLayer(3, 0, 0, Color.BLACK);
		
		// Apply custom font
		defaultTextPaint.setTypeface(ZoomKeyboardFont.getTypeface(zoomKeyboardView.getContext()));
	}
	
	/**
	 * Returns the default text size. It is calculated and changed depending of the current device orientation.
	 * 
	 * @return The actual value of the default text size.
	 */
	protected float getDefaultTextSize() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		float defaultTextSize;
		
		if (defaultTextSizeMapCache.containsKey(orientation)) {
			defaultTextSize = defaultTextSizeMapCache.get(orientation);
		}
		else {
			defaultTextSize = getContext().getResources().getDimension(R.dimen.tcv_zoomkeyboard_textsize);
			defaultTextSizeMapCache.put(orientation, defaultTextSize);
		}
		
		return defaultTextSize;
	}
	
	/**
	 * Called when the theme changed. Rebuilds the background drawable and text color caches for every available key
	 * type from the current zoom keyboard theme.
	 * 
	 */
	public void onThemeChanged() {
		if (keyTypeToBackgroundDrawableCache != null) {
			keyTypeToBackgroundDrawableCache.clear();
		}
		
		if (keyTypeToTextColorCache != null) {
			keyTypeToTextColorCache.clear();
		}
		
		backgroundColor = getZoomKeyboardView().getOptions().getZoomKeyboardTheme().getBackgroundColor();
		
		// For each available key type we retrieve and create its appropriate drawable from the current zoom keyboard theme.
		for (String keyType : ZoomKeyboard.getAvailableKeyTypes()) {
			KeyThemeStateList keyTheme = getZoomKeyboardView().getOptions().getZoomKeyboardTheme().getKeyTheme(keyType);
			
			// The caches were just cleared, so every type is rebuilt. The guard only matters if a
			// type is listed twice, and then the first entry is kept.
			if (!keyTypeToBackgroundDrawableCache.containsKey(keyType)) {
				keyTypeToBackgroundDrawableCache.put(keyType, keyTheme.buildDrawable());
			}
			
			if (!keyTypeToTextColorCache.containsKey(keyType)) {
				keyTypeToTextColorCache.put(keyType, keyTheme.getTextColor());
			}
		}
		
		getZoomKeyboardView().invalidateAllKeys();
	}
	
	/**
	 * Draws the keyboard using the themed background and text color of each key type. Key scaling to
	 * large text is also handled here.
	 * 
	 * @param canvas The canvas on which we are going to draw the keyboard. 
	 */
	public void drawKeyboard(Canvas canvas) {
		// Debug switch, always off
		boolean debugDraw = false;
		DrawKeyboardDebugTool debugTool = null;
		
		// Check if theme has been applied
		if (keyTypeToBackgroundDrawableCache.size() < ZoomKeyboard.getAvailableKeyTypes().size()) {
			// Builds the caches lazily on the first draw, and again whenever there are more key
			// types than cached entries.
			onThemeChanged();
		}
		
		float defaultTextSize = getDefaultTextSize(); 
		ZoomKeyboardKey selectedKey = null;
		
		// Override the canvas background with main zoom keyboard background theme color retrieved above
		canvas.drawColor(backgroundColor);
		
		// Acquire the list of key from the current layout applied
		List<Keyboard.Key> keys = getZoomKeyboardView().getKeyboard().getKeys();
		// Read once per frame so every label is drawn with the same shift and caps state.
		boolean isShifted = getZoomKeyboardView().isShifted();
		boolean isCapsLocked = getZoomKeyboardView().isCapsLocked();
		
		for (Keyboard.Key key : keys) {
			// Keys of other types are neither drawn nor considered as the pressed key.
			if (key instanceof ZoomKeyboard.Key) {
				ZoomKeyboardKey zoomKeyboardKey = ((ZoomKeyboard.Key)key).toFriendly(); 
				String displayLabel = zoomKeyboardKey.getDisplayLabel(isShifted, isCapsLocked);
				
				// Fetch appropriate background from the cache, falling back to the default key type
				Drawable drawableBackground = keyTypeToBackgroundDrawableCache.get(zoomKeyboardKey.keyType);
				if (drawableBackground == null) {
					// If the empty-named entry is missing too, the key is drawn without a
					// background.
					drawableBackground = keyTypeToBackgroundDrawableCache.get("");
				}
				
				if (drawableBackground != null) {
					// One drawable instance is shared by every key of a type, so state and bounds
					// must be set for each key right before it is drawn.
					drawableBackground.setState(key.getCurrentDrawableState());
					drawableBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height + 5); // +5 to be sure the bottom border is not cut...
					drawableBackground.draw(canvas);
				}
				
				// Fetch appropriate text color from the cache
				ColorStateList colorStateList = keyTypeToTextColorCache.get(zoomKeyboardKey.keyType);
				if (colorStateList == null) {
					// With no color found, the paint keeps the color and shadow of the previously
					// drawn key, or white with a black shadow for the first one.
					colorStateList = keyTypeToTextColorCache.get("");
				}
				
				if (colorStateList != null) { 
					// Set text color pressed or not accordingly to state list
					int color = colorStateList.getColorForState(key.getCurrentDrawableState(), colorStateList.getDefaultColor());
					defaultTextPaint.setColor(color);

					// Shadow always inverted
					int reverseColor = Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
					defaultTextPaint.setShadowLayer(3, 0, 0, reverseColor);
				}
				
				// Special text scaling
				defaultTextPaint.setTextScaleX(1f);
				float textSize = defaultTextSize;
				defaultTextPaint.setTextSize(textSize);
				float textWidth = defaultTextPaint.measureText(displayLabel);
				float verticalScale = 0; 
				// Example: a 120 px label on a 100 px key gives 1.2, so scaleX = 1 / (1.05 * 1.2)
				// ≈ 0.79 and the label draws at about 95 px.
				float widthScaleRatio = textWidth / key.width;
				
				if (widthScaleRatio > 1) {	
					if (widthScaleRatio < 1.8f) {
						// Horizontal scaling only
						// A little margin is added that is why there is the 1.05f constants
						if (debugDraw) debugTool.notifyNewScaledKey(displayLabel);
						defaultTextPaint.setTextScaleX(1f / (1.05f * widthScaleRatio));
					} else {
						// Scale text size down to simulate scaling
						while (textWidth > key.width) { 
							textSize -= 4; 
							defaultTextPaint.setTextSize(textSize);
							textWidth = 1.05f * defaultTextPaint.measureText(displayLabel);
							if (debugDraw) debugTool.notifyNewTextSizeAdjustedKey(displayLabel);
							verticalScale += 0.02f;
						}
					}
				}
				
				// Compute text placement
				float textX = key.x + key.width / 2;
				float textY = key.y + key.height * (0.88f - verticalScale);
				
				// Text is now drawn with available at hand canvas with the desired paint.
				// Thanks to ZoomKeyboardKey, drawing a sticky label is only a matter a displayLabel computation on demand.
				canvas.drawText(displayLabel, textX, textY, defaultTextPaint);
				
				// The state array is not sorted, so it is scanned in full. If several keys are
				// pressed, the last one in the list is reported.
				if (containsState(key.getCurrentDrawableState(), android.R.attr.state_pressed)) {
					selectedKey = zoomKeyboardKey;
				}
			}
		}
		
		if (debugDraw) {
			// Android Log Cat Debug message
			Log.d(TAG, debugTool.getDebugReport(false));
			debugTool.release();
		}
		
		// In long press context, this notification is required to highlight the current selected key
		getZoomKeyboardView().onCurrentSelectedKeyChanged(selectedKey);
	}
	
	/**
	 * Returns true if the given state is present in the state array, which may be unsorted.
	 */
	private static boolean containsState(int[] states, int state) {
		for (int s : states) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Utility class for debugging what happened while drawing the keyboard. 
	 */
	private static class DrawKeyboardDebugTool {
		private HashSet<String> scaledKeys;
		private HashMap<String, Integer> textSizeAdjustedKeys;
		
		/**
		 * Used to flag that the specified key has been scaled.
		 * 
		 * @param displayLabel The label of the key that has been scaled.
		 */
		public void notifyNewScaledKey(final String displayLabel) {
			scaledKeys.add(displayLabel);
		}
		
		/**
		 * Raised when the text size has been decreased to fit the reduced surface of the key.
		 * 
		 * @param displayLabel The label of the key that has been adjusted.
		 */
		public void notifyNewTextSizeAdjustedKey(final String displayLabel) {
			// Counts shrink steps per label; a label shared by several keys adds up across them.
			int currentNbAdjustments = 0;
			if (textSizeAdjustedKeys.containsKey(displayLabel)) {
				currentNbAdjustments = textSizeAdjustedKeys.get(displayLabel);
			}
			currentNbAdjustments++;
			textSizeAdjustedKeys.put(displayLabel, currentNbAdjustments);
		}
		
		/**
		 * Returns the debug report for logging.
		 * 
		 * @param displayKeyDetails If true, details about the keys involved are included in the result report.
		 * 
		 * @return A report containing all the useful information for debugging the drawing. 
		 */
		public String getDebugReport(boolean displayKeyDetails) {
			StringBuilder debugReport = new StringBuilder();
			
			debugReport.append("============================================");
			debugReport.append("\n");
			debugReport.append("Nb scaled keys : ");
			debugReport.append(scaledKeys.size());
			debugReport.append("\n");
			
			if (displayKeyDetails) {
				debugReport.append("Scaled keys : ");
				for (String scaledKey : scaledKeys) {
					debugReport.append(scaledKey);
					debugReport.append(", ");
				}
				
				debugReport.append("\n");
			}
			
			debugReport.append("Nb text size adjusted keys : ");
			debugReport.append(textSizeAdjustedKeys.size());
			debugReport.append("\n");

			if (displayKeyDetails) {
				debugReport.append("Text size adjusted keys : ");
				debugReport.append("\n");
			}
			
			// The largest number of shrink steps any single label needed.
			int maxNbAdjustments = 0;
			
			for (String adjustedKey : textSizeAdjustedKeys.keySet()) {
				int adjustCount = textSizeAdjustedKeys.get(adjustedKey);
				if (adjustCount > maxNbAdjustments) maxNbAdjustments = adjustCount;
				
				if (displayKeyDetails) {
					debugReport.append(adjustedKey);
					debugReport.append(" (");
					debugReport.append(adjustCount);
					debugReport.append(")");
					debugReport.append("\n");
				}
			}
			
			debugReport.append("Max nb adjustments : ");
			debugReport.append(maxNbAdjustments);
			debugReport.append("\n");

			debugReport.append("============================================");
			
			return debugReport.toString();
		}
		
		public void release() {
			scaledKeys.clear();
			scaledKeys = null;
			
			textSizeAdjustedKeys.clear();
			textSizeAdjustedKeys = null;
		}
	};
}
