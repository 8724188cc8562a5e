package com.garleza.display.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.customComponents.GarlezaKeyTextView;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.translations.KeyBoardAbstract;
import com.garleza.display.keyboard.translations.KeyBoardDialer;
import com.garleza.display.keyboard.translations.KeyBoardFilter;
import com.garleza.display.keyboard.translations.KeyBoardLetterLower;
import com.garleza.display.keyboard.translations.KeyBoardLetterLowerMultiline;
import com.garleza.display.keyboard.translations.KeyBoardLetterLowerSimple;
import com.garleza.display.keyboard.translations.KeyBoardLetterUpper;
import com.garleza.display.keyboard.translations.KeyBoardLetterUpperMultiline;
import com.garleza.display.keyboard.translations.KeyBoardLetterUpperSimple;
import com.garleza.display.keyboard.translations.KeyBoardNumericCalc;
import com.garleza.display.keyboard.translations.KeyBoardNumericHidden;
import com.garleza.display.keyboard.translations.KeyBoardNumericSimple;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Main keyboard class
 * 
 */
public class FragmentKeyboard extends FragmentSkeleton implements View.OnTouchListener {
	
	public static String DEFAULT_SUPPORTED_CHARS = "0123456789*#";
	
	private static final long LAUNCH_TRANSITION_ANIMATION_PERIOD = TimeUnit.MINUTES.toMillis(2L);
	
	/**
	 * The different type of keyboards for simple keyboard mode
	 * 
	 */
	public enum SimpleKeyboardType {NAVIGATION, DYNAMIC}
	
	/**
	 * Current NavigationKeyboard type used by this keyboard
	 */
	private NavigationKeyboard currentNavigationKeyboardType = NavigationKeyboard.DEFAULT;
	
	/**
	 * Current SimpleKeyboardType type used by this keyboard
	 */
	private SimpleKeyboardType currentSimpleKeyboardType = SimpleKeyboardType.NAVIGATION;				
	
	/// The DisplayMetrics of current device
	private DisplayMetrics metrics = null;
	
	/// The current main layout
	private LinearLayout mainLayout = null;
	
	// The two sub-keyboards
	private GarlezaKeyboardLayout navKeyboardLayout;
	private GarlezaKeyboardLayout dynamicKeyboardLayout;
	
	/// The current Theme displayed by this keyboard
	private String currentKeyboardTheme = "";
	
	/// The current Theme properties get from GarlezaKeyboardTheme
	private GarlezaKeyboardTheme currentThemeProperties = null;
	
	/// Is this keyboard an extended keyboard
	private boolean extendedMode = false;
	
	/// The properties dedicated to this keyboard get from GarlezaDeviceProperties
	private GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions = null;			
	
	/**
	 * The text size of items in zoom keyboard mode
	 */
	protected float zoomKeyboardItemTextSize = -1;
	
	/**
	 * The top and bottom padding of keys in simple keyboard mode
	 */
	protected int currentZoomKeyboardPadding;
	
	/**
	 * The current KeyboardData dedicated view
	 */
	private KeyboardData mKeyboardData;
	
	/**
	 * True if you allow to change the mode of keyboard
	 */
	private boolean isAllowToChange = true;
	
	/**
	 * The min delay in ms to press a simple key to consider that this isn't a gesture but a simple press (touch and release) 
	 */
	private int requiredClickDelay = 33;
	
	/**
	 * Display density as decimal multiplier (1.0 = 160dpi)
	 */
	private float mLogicalDensity;
	
	/**
	 * True if we consider this keyboard as sensitive...
	 */
	private boolean isSensitive = false;
	
	/**
	 * Dedicated object to manager a keyboard keys with their representation, label, etc...
	 * 
	 */
	static class GarlezaKeyboardLayout extends LinearLayout {
		
		KeyboardData keyboardData = null;
		/**
		 * The Point x holds the row and the Point y holds the column. getKeyViewFromPosition
		 * depends on that order. Both maps stay null until the first buildView, so unselectAll and
		 * setCustomLabel must not run before it.
		 */
		HashMap<Point,GarlezaKeyboardTextView> keyViewPointMap  = null;
		/**
		 * The map is keyed by event, so if one event appears twice only the last key view built
		 * for it is kept here.
		 */
		HashMap<KeyboardEventEnum,GarlezaKeyboardTextView> keyViewEnumEventMap = null;
		
		GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions = null;
		GarlezaKeyboardTheme keyboardTheme = null;
		
		int zoomKeyboardMode = 0;
		float keyboardTextSize = GarlezaParameters.DEFAULT.ZOOM_KEYBOARD_TEXTSIZE;
		int keyboardPadding = GarlezaParameters.DEFAULT.PADDING_SIMPLE_KEYBOARD;
		String keyboardLanguage = GarlezaParameters.DEFAULT.KEYBOARD_LANGUAGE;
		DisplayMetrics metrics = null;
	
		public GarlezaKeyboardLayout(Context context ,GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions, DisplayMetrics metrics) {
			super(context);		
			this.keyboardDimensions = keyboardDimensions;
			this.metrics = metrics;
			LinearLayout.LayoutParams paramGrid = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			paramGrid.weight = 1;
			if(zoomKeyboardMode == 2) {
				paramGrid.setMargins(0, 0, 0, 0);
			}
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(paramGrid);
			setFocusable(false);
		}
				
		/**
		 * Updates this keyboard data, theme, mode, text size, padding and language, then rebuilds it
		 */
		public void updateKeyboardData(KeyboardData keyboardData, GarlezaKeyboardTheme keyboardTheme, int zoomKeyboardMode, float keyboardTextSize, int keyboardPadding, String keyboardLanguage) {
			this.keyboardData = keyboardData;
			this.keyboardTheme = keyboardTheme;
			this.zoomKeyboardMode = zoomKeyboardMode;
			this.keyboardTextSize = keyboardTextSize;
			this.keyboardPadding = keyboardPadding;
			this.keyboardLanguage = keyboardLanguage;
			buildView();
		}
		
		/**
		 * Populate this View with keys, labels, etc...
		 */
		public void buildView() {
			// Rebuilding discards all previous key views and both lookup maps. References held
			// elsewhere to old keys no longer receive label updates.
			removeAllViews();
			keyViewPointMap = new HashMap<Point, GarlezaKeyboardTextView>();
			keyViewEnumEventMap = new HashMap<KeyboardEventEnum, GarlezaKeyboardTextView>();
			
			// The translator is null when the keyboard data has no translation class.
			// generateKeyView only dereferences it when needsToBeTranslated() is true.
			KeyBoardAbstract keyboardTranslator = keyboardData.getKeyboardTranslation(ParametersInstance.KEYBOARD_LANGUAGE(getContext()));
			
			LinearLayout.LayoutParams rowLayoutParams =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams keyLayoutParams =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// In landscape zoom mode rows and keys fill the whole height instead of wrapping their
			// content.
			if(UtilityBox.isLandscape(getContext()) && zoomKeyboardMode == 2) {
				rowLayoutParams =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				keyLayoutParams =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			rowLayoutParams.weight = 1;
			keyLayoutParams.weight = 1;

			// keyCount is the index of the next key in row-major order over all rows. It advances
			// only when a key is actually placed.
			int keyCount = 0;
			int totalKeyCount = keyboardData.getKeyCount();
			// In landscape zoom mode getRowCount returns the key count and getColumnCount returns
			// 1, so every key gets its own single-column row.
			int maxRowNumber = getRowCount();
			for(int rowNumber = 0; rowNumber<maxRowNumber; rowNumber++) {
				// Row Layout
				LinearLayout rowLinearLayout = new LinearLayout(getContext());
				rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLinearLayout.setLayoutParams(rowLayoutParams);

				int maxColumnNumber = getColumnCount(rowNumber);
				int realColumnNumber = keyboardData.getRealColumnCount(rowNumber);
				for(int columnNumber = 0; columnNumber<maxColumnNumber; columnNumber++) {
					// Keys are fetched by running position, not by row and column. The landscape
					// layout can therefore reflow the same key list into a different grid.
					KeyboardEventEnum keyEvent = keyboardData.getKeyEventFromPosition(keyCount);
					
					if(keyEvent == null || maxColumnNumber != realColumnNumber) {
						keyEvent = keyboardData.getKeyEventFromPosition(keyCount);
					}
					
					if(keyEvent != null) {
						
						// Create key view dynamically thanks to the KeyboardEvent and add it to current line
						GarlezaKeyboardTextView keyView = generateKeyView(keyEvent ,keyCount,totalKeyCount, keyboardData,keyboardTranslator);
						
						// Set key width and height
						keyView.setLayoutParams(keyLayoutParams);
						
						// Add it to row layout
						rowLinearLayout.addView(keyView);	
						
						// Register the key view by grid position and by event
						keyViewPointMap.put(new Point(rowNumber, columnNumber), keyView);
						// Registration must use the same row and column indices as the loops,
						// because hit-testing turns touch positions back into these indices.
						keyViewEnumEventMap.put(keyEvent, keyView);
					
						// Put a space between key buttons
						if(columnNumber<maxColumnNumber-1) {
							// Spacers go only between keys of a row, giving (columns - 1) per row.
							// The column formulas in getKeyViewFromPosition depend on exactly that
							// count.
							View horizontalSpaceView = getHorizontalSpaceView();
							if(horizontalSpaceView != null) {
								rowLinearLayout.addView(horizontalSpaceView);
							}
						}
						
						keyCount++;
					}
				}
				
				// Adds the row to the main layout
				addView(rowLinearLayout);		
				
				// Add a bar space between lines
				if(rowNumber<(maxRowNumber-1)) {
					// Spacers go only between rows, giving (rows - 1) in total, which matches the
					// row formulas in getKeyViewFromPosition.
					View verticalSpaceView = getVerticalSpaceView();
					if(verticalSpaceView != null) {
						addView(verticalSpaceView);
					}
				}
			}
		}
		
		/**
		 * Gets this grid number of rows
		 * @return
		 */
		public int getRowCount() {
			// Landscape zoom mode lays every key out as its own row. Other modes use the rows
			// built by KeyboardData.
			return zoomKeyboardMode == 2 && UtilityBox.isLandscape(getContext()) ? keyboardData.getKeyCount() : keyboardData.getRealRowCount();
		}
		
		/**
		 * Gets this grid number of columns
		 * @param rowNumber the row number in which to get the columns number
		 * @return
		 */
		public int getColumnCount(int rowNumber) {
			return zoomKeyboardMode == 2 && UtilityBox.isLandscape(getContext()) ? 1 : keyboardData.getRealColumnCount(rowNumber);
		}
		
		/**
		 * Gets the key view lying at the queried position, given in the coordinates of the parent layout (values from MotionEvent)
		 * @param x x value in pixels
		 * @param y y value in pixels
		 * @return the GarlezaKeyboardTextView item that lies below that point, null if no keys are present there
		 */
		public GarlezaKeyboardTextView getKeyViewFromPosition(float x, float y) {
			
			// The coordinates come from the touch listener on the parent layout, so this layout's
			// own top and left are subtracted first. All later bounds are compared in this
			// layout's coordinate space.
			float yViewPosition =  y -getTop();
			float xViewPosition =  x - getLeft();
			
			GarlezaKeyboardTextView view;
			if(zoomKeyboardMode == 0) {								
				int rowCount= getRowCount();
				int nbVerticalSpaces = rowCount-1;
				float verticalSpaceLength = getVerticalSpace();
				
				// Row height is what remains of the layout height after the bottom padding and the
				// (rowCount - 1) spacers, split evenly. Each key's getTop() is relative to its own
				// row, so row r is shifted down by r row heights plus r spacers. Example: height
				// 400, no padding, 4 rows, 10 px spacers gives (400 - 30) / 4 = 92.5, and row 2 is
				// offset by round(185) + round(20) = 205.
				float realRowLength = ((getHeight() - getPaddingBottom()) - (nbVerticalSpaces*verticalSpaceLength))/rowCount;
				
				// Find the key according to position of input point
				for(Point gridPosition : keyViewPointMap.keySet()) {
					
					// Get View linked to Grid point position
					view = keyViewPointMap.get(gridPosition);
					
					// Extra space considering keyboard parts, real row and vertical space length
					int yOffset = Math.round(gridPosition.x * realRowLength)+ Math.round(gridPosition.x * verticalSpaceLength);
					
					if(view != null) {
						int left = view.getLeft();
						int right = view.getRight();
						int top = yOffset + view.getTop();
						int bottom = yOffset + view.getBottom();
						
						// Reduce area for current item to clicked key
						int width = (right - left);
						// The hit area is narrowed by 10% of the key width on each side, so a 100
						// px key only reacts between 10 and 90. In classic mode a touch in that
						// margin, in a spacer or below the last row matches no key.
						int widthReduction = Math.round(width*0.1F);
						left += widthReduction;
						right -= widthReduction;
						
						// Test if point is inside current item
						if(xViewPosition>=left && xViewPosition<=right &&
						   yViewPosition>=top && yViewPosition<=bottom) {
							return view;
						}
					}
				}
				
				// Classic mode can return null, and onTouch then ignores the event for selection
				// purposes.
				return null;
			} else { // Simple or Zoom mode
				
				/* 1) Find row number :
				 * 
				 * Rows share the height left once the bottom padding and the (rowCount - 1) vertical spaces are removed.
				 * The bottom row is found first, then the others by dividing the position by the row and space length.
				 */
				
				int rowNumber = 0;
				// In simple and zoom modes every touch is mapped to the nearest row and column
				// instead of an exact key rectangle. Spacers and edges therefore still select a
				// key, as long as the target row has at least one key.
				int rowCount= getRowCount();
				if(rowCount>1) {
				
					int nbVerticalSpaces = rowCount-1;
					float verticalSpaceLength = getVerticalSpace();
					if(verticalSpaceLength > 0) {				
						
						// All together, adding height, total height and space values
						float realRowLength = ((getHeight() - getPaddingBottom()) - (nbVerticalSpaces*verticalSpaceLength))/rowCount;
						// The example below uses height 300, no padding, 3 rows and 12 px spacers.
						// Row height is (300 - 24) / 3 = 92, and row plus spacer is 104.
						float realRowAndSpaceLength = realRowLength + verticalSpaceLength;
						
						// Bottom row area : first line from bottom of the view, simplest case
						float bottomRowTopLimit = getHeight() - (getPaddingBottom() + realRowLength);
						
						// Choice
						if(yViewPosition>=bottomRowTopLimit) {     // Bottom row
							// The bottom row starts at 300 - 92 = 208, so y = 210 lands in row 2.
							// It is tested first because the division below does not account for
							// the bottom padding.
							rowNumber = rowCount-1;
						} else if(rowCount==2) {					  // Two rows : top row
							rowNumber = 0;	
						} else {                                  // General case
							// Continuing the example, y = 150 gives floor(150 / 104) = 1. The
							// result is clamped into [0, rowCount - 1] because y can fall outside
							// the view while the finger is dragged.
							rowNumber = (int)Math.floor((yViewPosition)/realRowAndSpaceLength);
							rowNumber = Math.min(rowNumber, rowCount-1);							
							rowNumber = Math.max(rowNumber, 0);
						}
					} else { // Don't consider any area nor spaces
						// Without spacers the height is split evenly using integer division. For
						// example, 301 / 3 = 100, so y = 250 gives row 2.
						rowNumber = (int)(((y - getTop()))/(getHeight()/rowCount));
						rowNumber = Math.min(rowNumber, rowCount-1);							
						rowNumber = Math.max(rowNumber, 0);
					}
				}
				
				/* 2) Find column number :
				 * 
				 * Columns share the width left once the (columnCount - 1) horizontal spaces are removed.
				 * The edge columns also cover half a space, the inner ones are found from the column and space length.
				 */
				
				int columnNumber= 0;
				// The column count is taken from the row just found, so rows of different widths
				// are each split over their own width.
				int columnCount = getColumnCount(rowNumber);
				if(columnCount>1) {
					
					int nbHorizontalSpaces = columnCount-1;
					float horizontalSpaceLength = getHorizontalSpace();
					if(horizontalSpaceLength > 0) {
						
						// All together, adding width and space values
						float realColumnLength = ((getWidth() - (nbHorizontalSpaces*horizontalSpaceLength))/columnCount);											
						
						// Left and right columns area : one column and half a space
						float edgeColumnLength = realColumnLength + (horizontalSpaceLength/2);
						// Edge columns also take half a spacer. With width 300, 3 columns and 12
						// px spacers, a column is (300 - 24) / 3 = 92 wide, so the left column
						// ends at 98 and the right column starts at 202.
						float leftColumnRightLimit = edgeColumnLength;
						float rightColumnLeftLimit = getWidth() - edgeColumnLength;
						
						// Choice
						if(xViewPosition<=leftColumnRightLimit) {  	  		  // Left column
							// A two-column row is split only at the left column's limit, so any x
							// past it selects the right key.
							columnNumber = 0;
						} else if(columnCount==2 || xViewPosition>=rightColumnLeftLimit) { // Right column
							columnNumber = columnCount-1;	
						} else if(columnCount==3) {                           // Middle column of three
							columnNumber = 1;
						} else {                                                    // General case
							float inBetweenColumnLength = realColumnLength + horizontalSpaceLength;
							// Half a spacer is added so that each spacer is shared between its two
							// neighbours. Example: width 400, 4 columns, 12 px spacers gives 91 px
							// columns and a 103 px step, so x = 150 gives floor(156 / 103) = 1.
							columnNumber = (int)Math.floor(((horizontalSpaceLength/2) + xViewPosition)/(inBetweenColumnLength));
							columnNumber = Math.min(columnNumber, columnCount-1);							
							columnNumber = Math.max(columnNumber, 0);
						}
					} else { // If useless considering column and space areas
						// Without spacers the width is split evenly using integer division, then
						// clamped like the row.
						columnNumber = (int)(((x - getLeft()))/(getWidth()/columnCount));
						columnNumber = Math.min(columnNumber, columnCount-1);							
						columnNumber = Math.max(columnNumber, 0);
					}

				}
				
				// The lookup key is Point(row, column), which is the same order buildView uses to
				// register keys.
				view = keyViewPointMap.get(new Point(rowNumber, columnNumber));
				return view;
			}
		}
		
		/**
		 * Sets the custom label for given key
		 * @param keyEvent the key we want to change label's title
		 * @param customLabel the new custom label to put on this key
		 */
		public void setCustomLabel(KeyboardEventEnum keyEvent, String customLabel) {
			GarlezaKeyboardTextView keyTextView = keyViewEnumEventMap.get(keyEvent);
			if(keyTextView != null) {
				keyTextView.setText(customLabel);
				invalidate();
			}
		}
		
		/**
		 * Unselects all this keyboard elments
		 */
		private void unselectAll() {
			for(GarlezaKeyboardTextView view : keyViewPointMap.values()) {
				view.setSelected(false);
			}
		}
		
		private View getVerticalSpaceView() {
			View view;
			int verticalSpace = getVerticalSpace();
			if(verticalSpace > 0) {
				LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,verticalSpace);
				view = new View(getContext());
				view.setLayoutParams(viewParam);
			} else {
				view = null;
			}
			return view;
		}
		
		private int getVerticalSpace() {
			// Zoom mode never gets vertical spacers, and a device-specific classic-mode case uses
			// a fixed 16 px. Otherwise the margin is scaled by metrics.density and rounded to the
			// nearest integer, for example 3 × 1.5 = 4.5 becomes 5.
			return zoomKeyboardMode == 0 && GarlezaDeviceProperties.belongsToGalaxyS2() ? 16 :
						     (zoomKeyboardMode == 2 ? 0 : // No vertical space in zoom mode
						    (keyboardDimensions != null ?  (int)(keyboardDimensions.getItemVerticalMargin() * metrics.density + 0.5) :
						     			    (int)(getResources().getDimension(R.dimen.keyboard_item_vertical_margin) * metrics.density + 0.5)));
		}
		
		/**
		 * Zoom mode never gets horizontal spacers. That sends hit-testing into the even-split
		 * fallback branches.
		 */
		private int getHorizontalSpace() {
			return zoomKeyboardMode == 2 ? 0 : 
				(keyboardDimensions != null ? (int)(keyboardDimensions.getItemHorizontalMargin() * metrics.density + 0.5) :
					(int)(getResources().getDimension(R.dimen.keyboard_item_horizontal_margin) * metrics.density + 0.5));
		}
		
		private View getHorizontalSpaceView() {
			View view;
			int horizontalSpace = getHorizontalSpace();
			if(horizontalSpace>0) {
				LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(horizontalSpace,LayoutParams.MATCH_PARENT);
				view = new View(getContext());
				view.setLayoutParams(viewParam);
			} else {
				view = null;
			}
			return view;
		}

		/**
		 * Dynamically creates all of the keys and label for all the views that will simulate all the keyboards
		 * 
		 * @param keyEvent
		 * @param keyboardTranslator
		 * @return
		 */
		protected GarlezaKeyboardTextView generateKeyView(KeyboardEventEnum keyEvent, int position, int totalKeyCount ,KeyboardData keyboardData, KeyBoardAbstract keyboardTranslator) {
		
			GarlezaKeyboardTextView textView = new GarlezaKeyboardTextView(getContext(), keyEvent, UtilityBox.isLandscape(getContext()), zoomKeyboardMode);	
			// The size is applied in dip units, so a given keyboardTextSize appears the same
			// physical size across densities.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, keyboardTextSize);
			// A null typeface from getGarlezaNewZoomFont is accepted here. The platform then
			// falls back to its default bold face.
			textView.setTypeface(getGarlezaNewZoomFont(getContext()),Typeface.BOLD);									
			textView.setTextColor(keyboardTheme.getKeyTextColor(keyEvent,position, totalKeyCount));
			textView.setGravity(Gravity.CENTER);
			
			// keyboardCustomThemes lets a key borrow the background of another event. Without an
			// entry the key uses its own event's look.
			KeyboardEventEnum customTheme = null;
			
			if(keyboardData.keyboardCustomThemes != null) {
				customTheme = keyboardData.keyboardCustomThemes.get(keyEvent);
			}
			
			if(customTheme == null) {
				customTheme = keyEvent;
			}
			
			// Get drawable state from theme 
			Drawable backgroundDrawable = keyboardTheme.getKeyBackgroundDrawable(customTheme,position, totalKeyCount);
			
			// Finally set background drawable to the TextView
			textView.setBackground(backgroundDrawable);

			// Only simple mode (1) gets vertical padding from keyboardPadding. Landscape zoom mode
			// sets a minimum width instead, and everything else has no padding.
			if(zoomKeyboardMode == 1) {
				textView.setPadding(0,keyboardPadding,0,keyboardPadding);
			} else if(zoomKeyboardMode == 2 && UtilityBox.isLandscape(getContext())) {
				int landscapeHorizontalMinWidth = Math.round(getResources().getDimension(R.dimen.garleza_keyboard_landscapeHorizontalMinWidth));
				textView.setMinimumWidth(landscapeHorizontalMinWidth);
			} else {
				textView.setPadding(0,0,0,0);
			}
			
			String customLabel = null;
			if(keyboardData.keyBoardCustomLabels != null) {
				customLabel = keyboardData.keyBoardCustomLabels.get(keyEvent);
			}
			
			// A non-empty custom label always wins. A null or empty label falls back to the
			// built-in text.
			if(customLabel != null && !customLabel.isEmpty()) {
				textView.setText(customLabel);
			} else {
				// The navigation keys always take their text from the string resource named by the
				// event value, even on translated keyboards.
				switch(keyEvent) {
					case YES:
					case NO:
					case UP:
					case DOWN:
					case DEL:
					case MODE:
					case MENU:
						textView.setText(UtilityBox.getResourceId(getContext(), keyEvent.value, "string"));
						break;
					default:
						
						if(keyboardData.needsToBeTranslated()) {
							// The string resource for the event must hold an integer index into
							// the translator's array. Integer.valueOf throws NumberFormatException
							// otherwise.
							int positionEnum = KeyboardEventEnum.getIntEventKeyBoardTranslation(keyEvent,getContext());
							// When the index is past the end of the array, the key is left without
							// text.
							if(positionEnum<keyboardTranslator.seen.length) {
								textView.setText(keyboardTranslator.seen[positionEnum]);
							}
						} else {
							textView.setText(UtilityBox.getResourceId(getContext(), keyEvent.value, "string"));
						}
				}
			}
			
			if(textView != null && keyEvent != null) {
				// The event is stored as the view tag so it can be read back from the view itself.
				textView.setTag(keyEvent);
			}
			
			return textView;
		}
	}
	
	
	/**
	 * Represents a GarlezaKeyTextView for Garleza Keyboard with an associated keyevent
	 *
	 */
	private static class GarlezaKeyboardTextView extends GarlezaKeyTextView{
		
		/**
		 * The associated keyEvent of this View
		 */
		private KeyboardEventEnum keyEvent = null;
		
		public GarlezaKeyboardTextView(Context context,KeyboardEventEnum keyEvent, boolean isLandscape, int zoomKeyboardMode) {
			super(context);
			this.keyEvent = keyEvent;
			this.initLocalParams = false;
			this.isLandscape = isLandscape;
			this.zoomKeyboardMode = zoomKeyboardMode;
		}
	}
	
	/**
	 * The runnable that repeatedly fires long key events while a key stays pressed
	 */
	private final Runnable longKeyEventRunnable = new Runnable() {
		@Override
		public void run() {
			if(selectedKeyView != null) {
				// Long events are sent with a running count starting at 0, because of the
				// post-increment. Each run re-posts itself every 200 ms while a key stays
				// selected.
				parent.fireHandleLongKeyEvent(isExtendedMode() ? selectedKeyView.keyEvent.toExtended() : selectedKeyView.keyEvent,longKeyEventCount++);
				// Removing before re-posting keeps at most one pending callback, even if another
				// path posted one as well.
				longKeyEventHandler.removeCallbacks(longKeyEventRunnable);
				longKeyEventHandler.postDelayed(longKeyEventRunnable, 200);
			} else {
				// The repetition stops once the touch has ended and selectedKeyView was cleared.
				resetLongKeyEventBehaviour();
			}
		}
	};
	
	/**
	 * The GarlezaKeyboardTextView currently pressed
	 */
	private GarlezaKeyboardTextView selectedKeyView = null;
	
	/**
	 * The time saved when a key event is done when action down. This value is browsed in order to know if user has make a click, not a gesture
	 */
	private long timeActionDown = -1;
	
	/**
	 * The point at which user has pressed the screen. It will be usefull to determine if user has done a swipe gesture or not.
	 */
	private PointF originDownPoint = null;
	
	/**
	 * Handler used to schedule long key events
	 */
	private final Handler longKeyEventHandler = new Handler();
	
	/**
	 * The number of long key events fired since the key was pressed
	 */
	private int longKeyEventCount = 0;
	
	/**
	 * The empty constructor of this fragment : needed by Android
	 */
	public FragmentKeyboard() {}
	
	/**
	 * The constructor that directly initializes the basic attributes of this keyboard
	 * 
	 * @param keyboardData the data of the dynamic keyboard to display
	 * @param navigationKeyboard the navigation keyboard to display
	 * @param metrics the metrics for display
	 */
	public FragmentKeyboard(KeyboardData keyboardData, NavigationKeyboard navigationKeyboard, DisplayMetrics metrics) {
		mKeyboardData = keyboardData;
		currentNavigationKeyboardType = navigationKeyboard;
		this.metrics = metrics;
	}
	
	/**
	 * True if this keyboard is an extended one
	 * 
	 * @return true if extended keyboard
	 */
	public boolean isExtendedMode() {
		return extendedMode;
	}

	/**
	 * Sets the extended mode keyboard parameter
	 * @param extendedMode
	 */
	public void setExtendedMode(boolean extendedMode) {
		this.extendedMode = extendedMode;
	}
	
	/**
	 * Displays a new dynamic keyboard built from the given keyboard data
	 */
	public void launchNewKeyboard(KeyboardData keyboardData) {
		try {
			// The data is replaced before the rebuild. If the rebuild throws, the error is only
			// logged and the old keys stay on screen while mKeyboardData already holds the new
			// data.
			mKeyboardData = keyboardData;
			performTransitionAnimation();
			updateKeyboardData(dynamicKeyboardLayout,keyboardData);
		} catch(Throwable e) {
			Log.e(FragmentKeyboard.class.getSimpleName(), "", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a new keyboard the given linear layout
	 * @param layout
	 * @return
	 */
	private GarlezaKeyboardLayout addKeyboardLayout(LinearLayout layout, KeyboardData keyboardData) {
		GarlezaKeyboardLayout keyboardLayout = new GarlezaKeyboardLayout(parent,keyboardDimensions, metrics);
		updateKeyboardData(keyboardLayout,keyboardData);
		layout.addView(keyboardLayout);
		return keyboardLayout;
	}
	
	/**
	 * Update a Keyboard Layout thanks to a keyboard data sample
	 * @param keyboardLayout
	 * @param keyboardData
	 */
	private void updateKeyboardData(GarlezaKeyboardLayout keyboardLayout, KeyboardData keyboardData) {		
		
		// Init zoom keyboard text size
		if(zoomKeyboardItemTextSize < 0F) {
			// Loaded once, while the size is still negative. Afterwards only
			// setZoomKeyboardItemTextSize changes it. keyboardDimensions must already be set by
			// initKeyboardDimensions.
			zoomKeyboardItemTextSize = ParametersInstance.getFloatParameter(parent,GarlezaParameters.ZOOM_KEYBOARD_TEXTSIZE,keyboardDimensions.getDefaultZoomKeyboardTextSize());
		}
		
		// Zoom mode uses the adjustable zoom text size. The other modes use the device dimension
		// size.
		float keyboardTextSize = keyboardDimensions.getItemTextSize();
		if(getZoomKeyboardMode()==2) {
			keyboardTextSize = zoomKeyboardItemTextSize;
		}
		
		keyboardLayout.updateKeyboardData(keyboardData,currentThemeProperties,getZoomKeyboardMode(),keyboardTextSize,currentZoomKeyboardPadding, ParametersInstance.KEYBOARD_LANGUAGE(parent));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Initialize logical density (used for separator size)
		DisplayMetrics metrics = new DisplayMetrics();
		// The density is kept for sizing the classic-mode separator between the two keyboards.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mLogicalDensity = metrics.density;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {							

		mainLayout = new LinearLayout(parent);		
		
		// Must run before initKeyboardLayout, because building the layouts reads
		// keyboardDimensions.
		initKeyboardDimensions();
		
		// Init the keyboard layout part
		initKeyboardLayout(mainLayout);

		return mainLayout;
	}

	/**
	 * Initializes the layout behaviour of this keyboard according to the actual basic keyboard type
	 * @param layout the main layout
	 */
	private void initKeyboardLayout(LinearLayout layout) {
		
		layout.removeAllViews();
		
		// The theme is loaded only the first time. Later theme changes go through
		// requestUpdateTheme.
		if(currentThemeProperties==null){
			updateTheme();
		}
		
		// Keyboard action listener
		layout.setOnTouchListener(this);
		
		// Background color
		layout.setBackgroundColor(currentThemeProperties.getBackgroundColor());
		
		// Main vertical orientation
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Change orientation for landscape mode if zoom mode...
		if(UtilityBox.isLandscape(parent) && !parent.isBlindMode && getZoomKeyboardMode()==2){
			layout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// Layout parameters
		LinearLayout.LayoutParams paramLinear = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// A 4 px top margin.
		paramLinear.setMargins(0,4,0,0);
		if(getZoomKeyboardMode()==0 && keyboardDimensions != null) {
			layout.setPadding(0, 0, 0, keyboardDimensions.getBottomMargin());
		}
		layout.setLayoutParams(paramLinear);
		layout.setFocusable(false);
		
		layout.setOrientation(LinearLayout.VERTICAL);	
		
		// Navigation
		KeyboardData kernelKeyboardData = KeyboardType.NAVIGATION.getKeyboardData();
		// Zoom mode shows the selected navigation keyboard. The other modes always use the
		// built-in NAVIGATION key set.
		if(getZoomKeyboardMode()==2){
			kernelKeyboardData = currentNavigationKeyboardType.getKeyboardData();
		}
		
		if(navKeyboardLayout != null) {
			layout.removeView(navKeyboardLayout);
		}
		// The navigation layout is added before the dynamic layout. onTouch assumes the navigation
		// keyboard sits above.
		navKeyboardLayout = addKeyboardLayout(layout,kernelKeyboardData);
		
		// Add separation between keyboard if classic mode
		if(getZoomKeyboardMode()==0){
			View view = new View(parent);
			int viewPx = 0;
			if(keyboardDimensions != null) {
				// The separator height is scaled by the density from onAttach and rounded to the
				// nearest pixel.
				viewPx = (int) (keyboardDimensions.getSeparatorMargin() * mLogicalDensity + 0.5);
			}
			LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewPx);
			view.setLayoutParams(viewParam);
			view.setVisibility(View.VISIBLE);
			layout.addView(view);
		}
		
		// Dynamic
		if(dynamicKeyboardLayout != null) {
			layout.removeView(dynamicKeyboardLayout);
		}
		dynamicKeyboardLayout = addKeyboardLayout(layout,mKeyboardData);
		
		if(getZoomKeyboardMode()==1) {
			layout.setBackground(currentThemeProperties.buildSimpleKeyboardBackgroundDrawable());
			layout.setPadding(6, 6, 6, 6);
		}
		
		// Visibility is set after both layouts exist, because it dereferences both.
		adjustKeyboardsVisibility();
	}
	
	/**
	 * Adjust the visibility of current included keyboards
	 */
	protected void adjustKeyboardsVisibility() {
		switch(getZoomKeyboardMode()) {
			case 0 : // Classic mode
				navKeyboardLayout.setVisibility(View.VISIBLE);
				dynamicKeyboardLayout.setVisibility(View.VISIBLE);
				break;
			case 1: // Simple mode
				switch(currentSimpleKeyboardType) {
					case NAVIGATION:
						navKeyboardLayout.setVisibility(View.VISIBLE);
						dynamicKeyboardLayout.setVisibility(View.GONE);
						break;
					case DYNAMIC:
						navKeyboardLayout.setVisibility(View.GONE);
						dynamicKeyboardLayout.setVisibility(View.VISIBLE);
						break;
				}
				break;
			case 2: // Zoom mode
				navKeyboardLayout.setVisibility(View.VISIBLE);
				// In zoom mode the dynamic keyboard shows only if the navigation keyboard asks for
				// it and the device is in portrait.
				dynamicKeyboardLayout.setVisibility(currentNavigationKeyboardType != null && currentNavigationKeyboardType.isDynamicKeyboardVisible && !UtilityBox.isLandscape(parent) ? View.VISIBLE : View.GONE);
				break;
		}
	}
	
	public void refreshUI() {
		initKeyboardLayout(mainLayout);
	}
	
	/**
	 * @return true if Blind mode is activated
	 */
	public boolean isBlindMode() {
		return parent.isBlindMode;
	}
	
	/**
	 * @return the current keyboard mode (0: classic, 1: simple, 2: zoom), always classic in blind mode
	 */
	public int getZoomKeyboardMode() {
		// Blind mode always forces classic layout, whatever mode is stored on the parent.
		return isBlindMode() ? 0 : parent.zoomKeyboardMode;
	}
	
	/**
	 * Sets the keyboard mode : classic, simple or zoom
	 * 
	 * @param mode the mode of keyboard
	 */
	public void setZoomKeyboardMode(int mode) {
		parent.zoomKeyboardMode = mode;
	}
	
	public void setSimpleKeyboardType(SimpleKeyboardType type) {
		if(isAllowToChange && currentSimpleKeyboardType != type) {
			currentSimpleKeyboardType = type;
			refreshUI();
		}
	}
	
	public SimpleKeyboardType getSimpleKeyboardType() {
		return currentSimpleKeyboardType;
	}
	
	public void setZoomKeyboardPadding(int size) {
		if(currentZoomKeyboardPadding != size) {
			currentZoomKeyboardPadding = size;
			refreshUI();
		}
	}
	
	public void setZoomKeyboardItemTextSize(float size) {
		if(zoomKeyboardItemTextSize != size) {
			zoomKeyboardItemTextSize = size;
			refreshUI();
		}
	}
	
	public float getZoomKeyboardItemTextSize() {
		return zoomKeyboardItemTextSize;
	}
	
	/**
	 * Remove the callbacks and set the longKeyEventCount to 0;
	 */
	public final void resetLongKeyEventBehaviour() {
		longKeyEventHandler.removeCallbacks(longKeyEventRunnable);
		longKeyEventCount = 0;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// In order not to check at each step of this method, try to find the correct keyboard 1 time and unselect all
		GarlezaKeyboardLayout selectedKeyboardPart = null;
		
		// Unselect all keys for each event
		navKeyboardLayout.unselectAll();
		// Every event clears all highlights, and the key under the finger is then reselected. Only
		// one key is ever shown as pressed.
		dynamicKeyboardLayout.unselectAll();
		
		// Determine the keyboard part under the touch point
		if(dynamicKeyboardLayout.getVisibility()==View.VISIBLE && navKeyboardLayout.getVisibility()==View.VISIBLE) {
			// The two sub-keyboards are split at the middle of the gap between them. Example:
			// navigation bottom 200 and dynamic top 211 give (11) / 2 = 5, so the split is at y =
			// 205. This relies on the navigation keyboard being added above the dynamic one.
			float middle = (dynamicKeyboardLayout.getTop() - navKeyboardLayout.getBottom())/2;
			if(event.getY()<(navKeyboardLayout.getBottom()+middle)) {
				selectedKeyboardPart = navKeyboardLayout;
			} else {
				selectedKeyboardPart = dynamicKeyboardLayout;
			}
		} else if(dynamicKeyboardLayout.getVisibility()==View.VISIBLE && navKeyboardLayout.getVisibility()!=View.VISIBLE) {
			selectedKeyboardPart = dynamicKeyboardLayout;
		} else if(dynamicKeyboardLayout.getVisibility()!=View.VISIBLE && navKeyboardLayout.getVisibility()==View.VISIBLE) {
			selectedKeyboardPart = navKeyboardLayout;
		} 
		
		if(selectedKeyboardPart != null) {
			
			// Gets the view keyboard layout item view at point position
			GarlezaKeyboardTextView newSelectedKeyView = selectedKeyboardPart.getKeyViewFromPosition(event.getX(),event.getY());

			if(newSelectedKeyView != null) {
				
				boolean selectedKeyChanged = !newSelectedKeyView.equals(selectedKeyView);
				
				/* In classic mode, keep the key pressed first even if the finger moves to another key */
				if(selectedKeyView != null && getZoomKeyboardMode() == 0) {
					// In classic mode the first key pressed stays the target for the whole
					// gesture. Sliding onto another key neither changes the selection nor fires
					// it.
					newSelectedKeyView = selectedKeyView;
					selectedKeyChanged = false;
				}
				
				switch(event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						newSelectedKeyView.setSelected(true);	
						handleActionDown(event, newSelectedKeyView);
						break;
					case MotionEvent.ACTION_UP :
						handleActionUp(event, newSelectedKeyView);
						break;
					case MotionEvent.ACTION_MOVE:
						newSelectedKeyView.setSelected(true);
						
						/* Handle the case where we enter a new key without releasing the finger */
						if(selectedKeyChanged && !isSensitive()) {
							// Entering a new key without lifting counts as a new press and
							// restarts long-press timing. Sensitive classic mode is excluded from
							// this.
							handleActionDown(event, newSelectedKeyView);
							resetLongKeyEventBehaviour();
						}
						
						// For simple keyboard mode : manage a toggle of keyboards thanks to a vertical swipe
						if(!isBlindMode() && getZoomKeyboardMode() == 1) {							
							// The overlay stays up while the finger is beyond the swipe distance.
							// It is removed as soon as the finger comes back.
							if(isSwitchSimpleKeyboardGesture(event)) {
								resetLongKeyEventBehaviour();
								setSwitchSimpleKeyboardView();
							} else {
								removeSwitchSimpleKeyboardView();
							}
						}
						break;
				}
			}
		}
	
		// The reset runs after the key handlers, so handleActionUp still sees selectedKeyView and
		// originDownPoint. UP, CANCEL and any other action end the gesture, even when no key lies
		// under the finger.
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			default:			
				removeSwitchSimpleKeyboardView();
				
				resetLongKeyEventBehaviour();
				
				// Reset inner vars for action down and up
				selectedKeyView = null;
				originDownPoint = null;
				break;
		}
		return true;
	}

	/**
	 * Handle action down event
	 * @param event the event responsible for this call
	 * @param newSelectedKeyView the keyview linked to event depending on x and y coordinates
	 */
	private void handleActionDown(MotionEvent event, GarlezaKeyboardTextView newSelectedKeyView) {
		// The time is reset on every call, including when the finger slides onto another key. The
		// click delay is therefore measured from entering the last key.
		timeActionDown = event.getEventTime();
		
		// The origin is kept from the first down of the gesture, so swipe distance is always
		// measured from where the finger first landed.
		if(originDownPoint == null) {
			originDownPoint = new PointF(event.getX(),event.getY());
		}
		
		if(newSelectedKeyView != null) {
		
			selectedKeyView = newSelectedKeyView;
			
			// In sensitive mode a key fires as soon as it is touched. The launcher's digit and
			// sharp keys are the exception and still wait for release.
			if(isSensitive() && !isLongClickExceptionForLauncher(selectedKeyView.keyEvent)) {
				fireHandleKeyEvent(selectedKeyView.keyEvent);
				resetLongKeyEventBehaviour();
				// The first long-key event comes 1000 ms after the press.
				// resetLongKeyEventBehaviour just before this leaves only one pending callback.
				longKeyEventHandler.postDelayed(longKeyEventRunnable, 1000);
			} else  {
				resetLongKeyEventBehaviour();
				longKeyEventHandler.postDelayed(longKeyEventRunnable, 1000);
			}
		}
	}
	
	/**
	 * Handle action up event
	 * @param event the event responsible for this call
	 * @param newSelectedKeyView the keyview linked to event depending on x and y coordinates
	 */
	private void handleActionUp(MotionEvent event, GarlezaKeyboardTextView newSelectedKeyView) {
		// A release fires nothing once a long-key event has fired, because longKeyEventCount is
		// then above zero. Holding a key past 1000 ms therefore replaces the normal key event.
		if(newSelectedKeyView != null && longKeyEventCount == 0) {
		
			// True if in simple keyboard mode and a gesture has been done to switch between simple and navigation kbd
			if(!isBlindMode() && getZoomKeyboardMode() == 1 && isSwitchSimpleKeyboardGesture(event)) {
				// Cycles to the next SimpleKeyboardType by ordinal, so NAVIGATION and DYNAMIC
				// alternate. The setter ignores it when isAllowToChange is false.
				setSimpleKeyboardType(SimpleKeyboardType.values()[(getSimpleKeyboardType().ordinal()+1)%SimpleKeyboardType.values().length]);
				vibrate();
				originDownPoint = null;
			} else {
				// Event times are in milliseconds. The delay is compared with requiredClickDelay,
				// which onResume reloads from parameters.
				long clickDelay = (event.getEventTime() - timeActionDown);
				// This uses the raw isSensitive field, not isSensitive(), which only holds in
				// classic mode. With the setting on in simple mode, every release fires. In
				// classic mode the down already fired, so only the launcher exception keys fire on
				// release. Zoom mode always fires on release.
				if(getZoomKeyboardMode()==2
					|| (!isSensitive && clickDelay > requiredClickDelay) 
					|| (isSensitive && isLongClickExceptionForLauncher(newSelectedKeyView.keyEvent))
					|| (isSensitive && getZoomKeyboardMode()==1)) {
					fireHandleKeyEvent(newSelectedKeyView.keyEvent);
				}
			}
		}
	}
	
	private void fireHandleKeyEvent(KeyboardEventEnum keyEvent) {
		parent.fireHandleKeyEvent(isExtendedMode() ? keyEvent.toExtended() : keyEvent);
	}

	protected boolean isSwitchSimpleKeyboardGesture(MotionEvent event) {
		// originDownPoint must already be set by handleActionDown before this is called.
		float yDistance = Math.abs(event.getY() - originDownPoint.y);
		// The threshold is 40% of the screen width, even though the distance is vertical. On a
		// 1080 px wide screen it is 432 px.
		return yDistance > (0.4f * metrics.widthPixels);
	}
	
	/**
	 * The layout used for the switch simple keyboard animation view
	 */
	protected LinearLayout switchSimpleKeyboardView = null;
	
	/**
	 * Set a switch simple keyboard view which is a default background image as refresh image in the middle of the screen
	 */
	protected void setSwitchSimpleKeyboardView() {
		if(switchSimpleKeyboardView == null) { 
			
			// The overlay is a square whose side is 80% of the screen width.
			int floatingViewSize = (int)(0.8f*metrics.widthPixels);
			
			int xPosition = 0;
			int yPosition = mainLayout.getTop();
			
			WindowManager.LayoutParams layoutParams;
			// The overlay window is neither touchable nor focusable, so the ongoing gesture keeps
			// reaching the keyboard.
			layoutParams = new WindowManager.LayoutParams(floatingViewSize, floatingViewSize, xPosition, yPosition, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_FULLSCREEN 
																																| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
																																| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        																									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					                                                                 																| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
																																 PixelFormat.RGBA_8888);
			// With Gravity.CENTER the x and y values are offsets from the screen centre.
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.alpha = 1;
			
			final ImageView imgView = new ImageView(parent);
			imgView.setImageResource(R.drawable.refreshicon);
			
			switchSimpleKeyboardView = new LinearLayout(parent);
			switchSimpleKeyboardView.addView(imgView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			
			// Add view on top of all the others
			try {
				WindowManager windowManager = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
                // The image starts invisible at scale 0 before being attached, then grows to full
                // size over 200 ms.
                imgView.animate().alpha(0F).scaleX(0F).scaleY(0F).setDuration(0).start();
				// Failures from the window manager are swallowed. The field stays set, so no
				// second attempt is made during the same gesture.
				windowManager.addView(switchSimpleKeyboardView,layoutParams);
                imgView.animate().alpha(1F).scaleX(1F).scaleY(1F).setDuration(200).start();
			} catch(Exception e) {}
		}
	}

	protected void removeSwitchSimpleKeyboardView() {
		if(switchSimpleKeyboardView != null) {
			// The field is cleared right away while the old view fades out over 500 ms. A new
			// overlay can therefore be created before the old one is removed.
			final View viewToRemove = switchSimpleKeyboardView;
			ImageView imgView = (ImageView)switchSimpleKeyboardView.getChildAt(0);
			if(imgView != null) {
				imgView.animate().alpha(0F).scaleX(0F).scaleY(0F).setDuration(500).withEndAction(new Runnable() {
					@Override
					public void run() {
						try{
							WindowManager windowManager = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
							windowManager.removeView(viewToRemove);
						} catch(Exception e) {}
					}
				}).start();
			}
			switchSimpleKeyboardView = null;
		}
	}
	
	/**
	 * Sets whether or not this keyboard is allowed to change of mode
	 * @param isAllowToChange true if allow changes of mode, false otherwise
	 */
	public void setAllowToChangeZoomStateKeyBoard(boolean isAllowToChange) {
		this.isAllowToChange = isAllowToChange;
	}


	/**
	 * Sets the navigation keyboard to display and updates the keyboards accordingly
	 * @param navigationKeyboard the new navigation keyboard
	 */
	public void setNavigationKeyboardType(NavigationKeyboard navigationKeyboard) {
		currentNavigationKeyboardType = navigationKeyboard;
		// Only the navigation layout is rebuilt. The view must already exist, since
		// navKeyboardLayout is dereferenced.
		updateKeyboardData(navKeyboardLayout, currentNavigationKeyboardType.keyboardData);
		adjustKeyboardsVisibility();
	}
	
	public NavigationKeyboard getCurrentNavigationKeyboard() {
		return currentNavigationKeyboardType;
	}
	
	/**
	 * Set the custom label for the given keyboard event 
	 * @param keyEvent
	 * @param customLabel
	 */
	public void setNavKeyboardCustomLabelForKey(KeyboardEventEnum keyEvent, String customLabel) {
		if(navKeyboardLayout != null && currentNavigationKeyboardType != null && currentNavigationKeyboardType.keyboardData != null) {
			// This writes into the navigation keyboard's own KeyboardData. For the shared static
			// NavigationKeyboard constants, the label stays for every later user of that constant.
			currentNavigationKeyboardType.keyboardData.setCustomLabelForKey(keyEvent, customLabel);
			navKeyboardLayout.setCustomLabel(keyEvent,customLabel);
		}
	}
	
	public boolean isLauncher() {
		// The screen fragment is identified by its class name string. Renaming or moving that
		// class makes this return false.
		return parent.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN).getClass().toString().equals("class com.garleza.launcher.fragments.FragmentScreenLauncher");
	}
	
	public boolean isLongClickExceptionForLauncher(KeyboardEventEnum eventEnum) {
		// This relies on ZERO through NINE being declared consecutively in KeyboardEventEnum.
		// Reordering the enum changes which keys qualify.
		return isLauncher() && ((eventEnum.ordinal()>=KeyboardEventEnum.ZERO.ordinal() && eventEnum.ordinal()<=KeyboardEventEnum.NINE.ordinal())  || eventEnum.ordinal()==KeyboardEventEnum.SHARP.ordinal());
	}
	
	@Override
	public void onResume() {
		// The padding is reloaded on every resume, and the UI is rebuilt only if it changed.
		int newPadding = ParametersInstance.PADDING_SIMPLE_KEYBOARD(parent);
		if(newPadding != this.currentZoomKeyboardPadding) {
			currentZoomKeyboardPadding = newPadding;
			refreshUI();
		}
		boolean isMagnificationGestureEnabled = Settings.Secure.getInt(parent.getContentResolver(), "accessibility_display_magnification_enabled", 0) == 1;
		// SENSITIVE == 1 always makes the keyboard sensitive. Without it, the keyboard is
		// sensitive only when display magnification is on and the ROM is not a Garleza ROM.
		isSensitive =  ((UtilityBox.isGarlezaRom(parent) || !isMagnificationGestureEnabled) && ParametersInstance.SENSITIVE(parent)!= 1) ? false : true;
		requiredClickDelay = ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent);
		super.onResume();
	}
	
	/**
	 * Check if we use the keyboard as a sensitve one considering Garleza global parameter and Magnification gesture state value
	 * @return true if this keyboard is sensitive and in classic mode
	 */
	public boolean isSensitive() {
	    // Sensitive behaviour applies only in classic mode, and blind mode always counts as
	    // classic.
	    return isSensitive && getZoomKeyboardMode() == 0;
	}

	public void initKeyboardDimensions() {
		keyboardDimensions = GarlezaDeviceProperties.getGarlezaKeyboardDimensions(parent);
	}
	
	public void requestUpdateTheme() {
		if(updateTheme()) {
			refreshUI();
		}
	}
	
	/**
	 * Get current theme key to refresh this object FragmentKeyboard display
	 * 
	 * @return true if current keyboard theme has changed, false otherwise
	 */
	private boolean updateTheme() {
		boolean changed = false;	
		String newKeyboardTheme = GarlezaKeyboardTheme.getCurrentKeyboardThemeName(parent);
		if(!currentKeyboardTheme.equals(newKeyboardTheme) || currentThemeProperties == null) {
			currentKeyboardTheme = newKeyboardTheme;
			currentThemeProperties = GarlezaKeyboardTheme.buildFromThemeName(parent, currentKeyboardTheme);
			changed = true;
		}
		return changed;
	}
	
	private Timer timerTransitionAnimation = null;
	
	private TimerTask launchTransitionAnimation = new TimerTask() {
		@Override
		public void run() {
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					performTransitionAnimation();
				}
			});
		}
	};
	
	public void performTransitionAnimation() {
		// A new fade starts only when the layout is fully opaque, so repeated calls during a fade
		// do not stack.
		if(timerTransitionAnimation != null && getZoomKeyboardMode() == 0 && mainLayout != null && mainLayout.getAlpha()>=1) {
			mainLayout.animate().setDuration(500).alpha(0.5F).withEndAction(new CompleteKeyboardTransitionEndAnimationAction(mainLayout)).start();
		}
	}
	
	private static Typeface garlezaFontTypefaceCache = null;
	
	private static final int GARLEZA_FONT_RESID = R.raw.garleza_keyboard_font;
	
	public static Typeface getGarlezaNewZoomFont(Context context) {
		
		// The typeface is cached statically for the whole process. A null result is not cached, so
		// the next call tries again.
		if(garlezaFontTypefaceCache==null) {
			
			// The raw resource is copied to a file in the cache directory because
			// Typeface.createFromFile needs a file.
			File garlezaFontFile = new File(context.getCacheDir() + "/" + context.getResources().getResourceEntryName(GARLEZA_FONT_RESID) + ".ttf");
			
			final SharedPreferences prefs = context.getSharedPreferences("GARLEZA_FONT",Context.MODE_PRIVATE);
			int garlezaFontVersion = prefs.getInt("Version", -1);
				
			// Changing GARLEZA_FONT_VERSION forces the cached file to be deleted and copied again
			// on next use.
			final int GARLEZA_FONT_VERSION = 19;
			
			if(!garlezaFontFile.exists() || garlezaFontVersion!=GARLEZA_FONT_VERSION) {
				if(garlezaFontFile.exists()) {
					garlezaFontFile.delete();
				}
					
				InputStream inputStream = null;
				BufferedOutputStream bufferedWritter = null;
				try {
						
				    inputStream = context.getResources().openRawResource(GARLEZA_FONT_RESID);
				    byte[] buffer = new byte[inputStream.available()];
				    bufferedWritter = new BufferedOutputStream(new FileOutputStream(garlezaFontFile));

				    int lengthRead;
				    // Copying continues until read returns no more bytes.
				    while((lengthRead = inputStream.read(buffer))>0) {
				        bufferedWritter.write(buffer, 0, lengthRead);
				    }

				    bufferedWritter.close();

					// The version is stored only after a successful copy, so a failed copy is
					// retried on the next call.
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("Version", GARLEZA_FONT_VERSION);
					prefsEditor.commit();

				} catch(Resources.NotFoundException nfe) {
					Log.e(FragmentKeyboard.class.getSimpleName(),"Could not find font in resources!");
				} catch(IOException ioe) {
					Log.e(FragmentKeyboard.class.getSimpleName(),"Error writting font file to cache!");
				} finally {
					try { if(bufferedWritter != null) bufferedWritter.close(); } catch(IOException e) {}
					try { if(inputStream != null) inputStream.close(); } catch(IOException e) {}
				}
			}
			 
			try {
				// When the copy failed, this may throw. The cache then stays null.
				garlezaFontTypefaceCache = Typeface.createFromFile(garlezaFontFile);
			} catch(Exception e) {
				Log.e(FragmentKeyboard.class.getSimpleName(),"Error reading font file!");
				garlezaFontTypefaceCache = null;
			}
		}
		return garlezaFontTypefaceCache;
	}

	
	/**
	 * Keyboard definition to display thank to FragmentKeyboard object
	 * 
	 */
	public enum KeyboardType {
		
		/**
		 * With the default 3 columns, these six keys form two rows: MENU UP DEL, then YES DOWN NO.
		 */
		NAVIGATION(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.MENU,KeyboardEventEnum.UP,KeyboardEventEnum.DEL,KeyboardEventEnum.YES,KeyboardEventEnum.DOWN,KeyboardEventEnum.NO)) , null)),

		/**
		 * These twelve-key sets form four rows of three. A null translation class means the labels
		 * come straight from string resources.
		 */
		MENU(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE, KeyboardEventEnum.STAR,KeyboardEventEnum.ZERO,KeyboardEventEnum.SHARP)) , R.string.keyboard_type_menu, null)),
		NUMERIC(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE, KeyboardEventEnum.STAR,KeyboardEventEnum.ZERO,KeyboardEventEnum.MODE)) , R.string.keyboard_type_numeric, null)),
		NUMERIC_SIMPLE(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN,KeyboardEventEnum.MODE)) , R.string.keyboard_type_numeric, KeyBoardNumericSimple.class)),
		NUMERIC_CALC(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN,KeyboardEventEnum.ELEVEN)) , R.string.keyboard_type_numeric, KeyBoardNumericCalc.class)),
		LETTER_LOWER(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_lower, KeyBoardLetterLower.class)),
		LETTER_LOWER_MULTILINE(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_lower, KeyBoardLetterLowerMultiline.class)),
		LETTER_LOWER_SIMPLE(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_lower, KeyBoardLetterLowerSimple.class)),
		
		CONTEXTUAL(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE, KeyboardEventEnum.STAR,KeyboardEventEnum.ZERO,KeyboardEventEnum.SHARP)) , R.string.keyboard_type_contextual, null)),
		
		LETTER_UPPER(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_upper, KeyBoardLetterUpper.class)),
		LETTER_UPPER_MULTILINE(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_upper, KeyBoardLetterUpperMultiline.class)),
		LETTER_UPPER_SIMPLE(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN, KeyboardEventEnum.MODE)) , R.string.keyboard_type_letter_upper, KeyBoardLetterUpperSimple.class)),
		
		DIALER(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE, KeyboardEventEnum.STAR,KeyboardEventEnum.ZERO,KeyboardEventEnum.SHARP)) , R.string.keyboard_type_dialer, null)),
		DIALER_LOCALIZED(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO,KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE,KeyboardEventEnum.FOUR,KeyboardEventEnum.FIVE,KeyboardEventEnum.SIX,KeyboardEventEnum.SEVEN,KeyboardEventEnum.EIGHT,KeyboardEventEnum.NINE, KeyboardEventEnum.TEN,KeyboardEventEnum.ELEVEN)) , R.string.keyboard_type_dialer, KeyBoardDialer.class)),
		
		FILTER(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO, KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE,KeyboardEventEnum.TEN,KeyboardEventEnum.MODE)) , R.string.keyboard_type_filter, KeyBoardFilter.class)),
		
		NUMERIC_HIDDEN(new KeyboardData(new LinkedList<KeyboardEventEnum>(Arrays.asList(KeyboardEventEnum.ZERO, KeyboardEventEnum.ONE, KeyboardEventEnum.TWO, KeyboardEventEnum.THREE, KeyboardEventEnum.FOUR, KeyboardEventEnum.FIVE, KeyboardEventEnum.SIX, KeyboardEventEnum.SEVEN, KeyboardEventEnum.EIGHT, KeyboardEventEnum.NINE,KeyboardEventEnum.TEN,KeyboardEventEnum.MODE)) , R.string.keyboard_type_numeric_hidden, KeyBoardNumericHidden.class));

		private KeyboardData keyboardData = null;
		
		private KeyboardType(KeyboardData keyboardData) {
			this.keyboardData = keyboardData;
		}
		
		public KeyboardData getKeyboardData() {
			return keyboardData;
		}
		
		public boolean needsToBeTranslated() {
			return keyboardData.needsToBeTranslated();
		}
		
		public int getAudioDescriptionStringId() {
			return keyboardData.audioDescribe;
		}

		public KeyBoardAbstract getKeyboardTranslation(String keyboardLanguage) {
			return keyboardData.getKeyboardTranslation(keyboardLanguage);
		}
	}
	
	/**
	 * Keyboard keys available ; add a string ID for each of them in strings.xml files
	 * 
	 */
	public enum KeyboardEventEnum {
		YES("keyboard_yes"),
		NO("keyboard_no"),
		UP("keyboard_up"),
		DOWN("keyboard_down"),
		DEL("keyboard_del"),
		MENU("keyboard_menu"),
		STAR("keyboard_star"),
		MODE("keyboard_mode"),		
		QUESTION_MARK("keyboard_questionmark"),
		ZERO("keyboard_zero"),
		ONE("keyboard_one"),
		TWO("keyboard_two"),
		THREE("keyboard_three"),
		FOUR("keyboard_four"),
		FIVE("keyboard_five"),
		SIX("keyboard_six"),
		SEVEN("keyboard_seven"),
		EIGHT("keyboard_eight"),
		NINE("keyboard_nine"),
		TEN("keyboard_ten"),
		ELEVEN("keyboard_eleven"),
		TWELVE("keyboard_twelve"),
		SHARP("keyboard_sharp"),
		UNDERSCORE("keyboard_underscore"),
		INFOS("keyboard_infos"),
		GLOBAL_MENU("keyboard_globalmenu"),
		VOCALIZE("keyboard_vocalize"),
		
		EXTENDED_YES("keyboard_extended_yes"),
		EXTENDED_NO("keyboard_extended_no"),
		EXTENDED_UP("keyboard_extended_up"),
		EXTENDED_DOWN("keyboard_extended_down"),
		EXTENDED_DEL("keyboard_extended_del"),
		EXTENDED_MENU("keyboard_extended_menu"),
		EXTENDED_STAR("keyboard_extended_star"),
		EXTENDED_MODE("keyboard_extended_mode"),
		EXTENDED_QUESTION_MARK("keyboard_extended_questionmark"),
		EXTENDED_ZERO("keyboard_extended_zero"),
		EXTENDED_ONE("keyboard_extended_one"),
		EXTENDED_TWO("keyboard_extended_two"),
		EXTENDED_THREE("keyboard_extended_three"),
		EXTENDED_FOUR("keyboard_extended_four"),
		EXTENDED_FIVE("keyboard_extended_five"),
		EXTENDED_SIX("keyboard_extended_six"),
		EXTENDED_SEVEN("keyboard_extended_seven"),
		EXTENDED_EIGHT("keyboard_extended_eight"),
		EXTENDED_NINE("keyboard_extended_nine"),
		EXTENDED_TEN("keyboard_extended_ten"),
		EXTENDED_ELEVEN("keyboard_extended_eleven"),
		EXTENDED_TWELVE("keyboard_extended_twelve"),
		EXTENDED_SHARP("keyboard_extended_sharp"),
		EXTENDED_UNDERSCORE("keyboard_extended_underscore"),
		EXTENDED_INFOS("keyboard_extended_infos"),
		EXTENDED_GLOBAL_MENU("keyboard_extended_globalmenu"),
		EXTENDED_VOCALIZE("keyboard_extended_vocalize");
		
		public String value;
		
		private KeyboardEventEnum(String tag) {
	        this.value = tag;
	    }
		
		public static int getIntEventKeyBoardTranslation(KeyboardEventEnum event, Context parent){
			// The named string resource must contain a decimal integer.
			return Integer.valueOf(parent.getResources().getString(UtilityBox.getResourceId(parent, event.value, "string")));
		}
		
		public static String getEventKeyBoardTranslation(KeyboardEventEnum event, Context parent){
			int resId = UtilityBox.getResourceId(parent, event.value, "string");
			// A missing resource gives an empty string instead of throwing.
			return resId>0 ? parent.getResources().getString(resId) : "";
		}
				
		public KeyboardEventEnum toExtended() {
			
			// Events without a case, such as VOCALIZE and every EXTENDED_ value, come back
			// unchanged.
			KeyboardEventEnum kee = this;
			
			switch(this) {
				case YES:
					kee = KeyboardEventEnum.EXTENDED_YES; 
					break;
				case NO:
					kee = KeyboardEventEnum.EXTENDED_NO; 
					break;
				case UP:
					kee = KeyboardEventEnum.EXTENDED_UP; 
					break;
				case DOWN:
					kee = KeyboardEventEnum.EXTENDED_DOWN; 
					break;
				case DEL:
					kee = KeyboardEventEnum.EXTENDED_DEL; 
					break;
				case MENU:
					kee = KeyboardEventEnum.EXTENDED_MENU; 
					break;
				case STAR:
					kee = KeyboardEventEnum.EXTENDED_STAR; 
					break;
				case MODE:
					kee = KeyboardEventEnum.EXTENDED_MODE; 
					break;
				case QUESTION_MARK:
					kee = KeyboardEventEnum.EXTENDED_QUESTION_MARK; 
					break;
				case ZERO:
					kee = KeyboardEventEnum.EXTENDED_ZERO; 
					break;
				case ONE:
					kee = KeyboardEventEnum.EXTENDED_ONE; 
					break;
				case TWO:
					kee = KeyboardEventEnum.EXTENDED_TWO; 
					break;
				case THREE:
					kee = KeyboardEventEnum.EXTENDED_THREE; 
					break;
				case FOUR:
					kee = KeyboardEventEnum.EXTENDED_FOUR; 
					break;
				case FIVE:
					kee = KeyboardEventEnum.EXTENDED_FIVE; 
					break;
				case SIX:
					kee = KeyboardEventEnum.EXTENDED_SIX; 
					break;
				case SEVEN:
					kee = KeyboardEventEnum.EXTENDED_SEVEN; 
					break;
				case EIGHT:
					kee = KeyboardEventEnum.EXTENDED_EIGHT; 
					break;
				case NINE:
					kee = KeyboardEventEnum.EXTENDED_NINE; 
					break;
				case TEN:
					kee = KeyboardEventEnum.EXTENDED_TEN; 
					break;
				case ELEVEN:
					kee = KeyboardEventEnum.EXTENDED_ELEVEN; 
					break;
				case TWELVE:
					kee = KeyboardEventEnum.EXTENDED_TWELVE; 
					break;
				case SHARP:
					kee = KeyboardEventEnum.EXTENDED_SHARP; 
					break;
				case UNDERSCORE:
					kee = KeyboardEventEnum.EXTENDED_UNDERSCORE; 
					break;
				case INFOS:
					kee = KeyboardEventEnum.EXTENDED_INFOS; 
					break;
				case GLOBAL_MENU:
					kee = KeyboardEventEnum.EXTENDED_GLOBAL_MENU; 
					break;
			}
			
			return kee;
		}
	}
		
	/**
	 * Dedicated class that encapsulate a ordered listed of KeyboardEventEnum dedicated
	 * 
	 *
	 */
	public static class KeyboardData {
		
		/**
		 * The list of KeyboardEventEnum in order to build a keyboard
		 */
		public ArrayList<LinkedList<KeyboardEventEnum>> keyBoardEventList;		
		
		/**
		 * The custom labels that may be set for each key
		 */
		public HashMap<KeyboardEventEnum,String> keyBoardCustomLabels;
		
		/**
		 * The custom themes that may be set for each key
		 */
		public HashMap<KeyboardEventEnum,KeyboardEventEnum> keyboardCustomThemes;
		
		/**
		 * The ressource ID of this keyboard audio translation
		 */
		public int audioDescribe;
		
		/**
		 * The keyboard linked abstract translation
		 */
		public Class<? extends KeyBoardAbstract> linkedKeyboardTranslation = null;
		
		/**
		 * The number of columns for this keyboard
		 */
		public int numColumns = 3;
		
		/**
		 * KeyboardData constructor : creates a new dedicated object that contains all the information needed to build a Garleza Keyboard
		 * 
		 * @param keyboardEnums the list used to build the keyboard
		 * @param linkedKeyboardTranslation the class linked to this keyboard in order to use language translation if this param 
		 * is set to null, the localization won't be handled at all
		 */
		KeyboardData(List<KeyboardEventEnum> keyboardEnums, Class<? extends KeyBoardAbstract> linkedKeyboardTranslation) {
			this(keyboardEnums,null,-1,linkedKeyboardTranslation);
		}
		
		/**
		 * KeyboardData constructor : creates a new dedicated object that contains all the information needed to build a Garleza Keyboard
		 * 
		 * @param keyboardEnums the list used to build the keyboard
		 * @param audioDescribe the ressource id of the text describing the keyboard
		 * @param linkedKeyboardTranslation the class linked to this keyboard in order to use language translation if this param 
		 * is set to null, the localization won't be handled at all
		 */
		KeyboardData(List<KeyboardEventEnum> keyboardEnums, int audioDescribe, Class<? extends KeyBoardAbstract> linkedKeyboardTranslation) {
			this(keyboardEnums,null,audioDescribe,linkedKeyboardTranslation);
		}
		
		/**
		 * KeyboardData constructor : creates a new dedicated object that contains all the information needed to build a Garleza Keyboard
		 * 
		 * @param keyboardEnums the list used to build the keyboard
		 * @param keyBoardCustomLabels the list of custom label use to change keyboardly built texts
		 * @param audioDescribe the ressource id of the text describing the keyboard
		 * @param linkedKeyboardTranslation the class linked to this keyboard in order to use language translation if this param 
		 * is set to null, the localization won't be handled at all
		 */
		KeyboardData(List<KeyboardEventEnum> keyboardEnums, List<String> keyBoardCustomLabels, int audioDescribe, Class<? extends KeyBoardAbstract> linkedKeyboardTranslation) {
			this(keyboardEnums,keyBoardCustomLabels,audioDescribe,linkedKeyboardTranslation,3);
		}
		/**
		 * KeyboardData constructor : creates a new dedicated object that contains all the information needed to build a Garleza Keyboard
		 * 
		 * @param keyboardEnums the list used to build the keyboard
		 * @param keyBoardCustomLabels the list of custom label use to change keyboardly built texts
		 * @param audioDescribe the ressource id of the text describing the keyboard
		 * @param linkedKeyboardTranslation the class linked to this keyboard in order to use language translation if this param 
		 * is set to null, the localization won't be handled at all
		 * @param numColumns the number of columns for this keyboard
		 */
		KeyboardData(List<KeyboardEventEnum> keyboardEnums, List<String> keyBoardCustomLabels, int audioDescribe, Class<? extends KeyBoardAbstract> linkedKeyboardTranslation, int numColumns) {
			this(keyboardEnums,keyBoardCustomLabels,null,audioDescribe,linkedKeyboardTranslation,numColumns);
		}
		
		/**
		 * KeyboardData constructor : creates a new dedicated object that contains all the information needed to build a Garleza Keyboard
		 * 
		 * @param keyboardEnums the list used to build the keyboard
		 * @param keyBoardCustomLabels the list of custom label use to change keyboardly built texts
		 * @param keyboardCustomThemes the list of custom themes applied to each key
		 * @param audioDescribe the ressource id of the text describing the keyboard
		 * @param linkedKeyboardTranslation the class linked to this keyboard in order to use language translation if this param 
		 * is set to null, the localization won't be handled at all
		 * @param numColumns the number of columns for this keyboard
		 */
		KeyboardData(List<KeyboardEventEnum> keyboardEnums, List<String> keyBoardCustomLabels, List<KeyboardEventEnum> keyboardCustomThemes, int audioDescribe, Class<? extends KeyBoardAbstract> linkedKeyboardTranslation, int numColumns) {
			this.linkedKeyboardTranslation = linkedKeyboardTranslation;
			this.audioDescribe = audioDescribe;
			initKeyboardEnums(keyboardEnums,keyBoardCustomLabels,keyboardCustomThemes,numColumns);
		}

		/**
		 * Splits the given list of keys into rows, a null key starting a new row, and stores the custom labels and themes
		 */
		private void initKeyboardEnums(List<KeyboardEventEnum> listKeyboardEnum, List<String> listCustomLabels, List<KeyboardEventEnum> listCustomThemes, int numColumns) {
			this.numColumns = numColumns;
			keyBoardEventList = new ArrayList<LinkedList<KeyboardEventEnum>>();
			keyBoardCustomLabels = new HashMap<KeyboardEventEnum, String>();
			keyboardCustomThemes = new HashMap<KeyboardEventEnum, KeyboardEventEnum>();
		
			int currentNbKeyInRow = 0;
			for(int keyIndex = 0; keyIndex<listKeyboardEnum.size(); keyIndex++) {
				KeyboardEventEnum keyEvent = listKeyboardEnum.get(keyIndex);				
				// A new row starts for the very first entry, for a null separator, or when the
				// current row already has numColumns keys. Example with 3 columns: A,B,C,D,null,E
				// gives rows [A,B,C], [D], [E].
				if(keyBoardEventList.isEmpty() || keyEvent == null || (currentNbKeyInRow)>=numColumns) {
					currentNbKeyInRow = 0;
					keyBoardEventList.add(new LinkedList<KeyboardEventEnum>());
				}
				
				if(keyEvent != null) {
					keyBoardEventList.get(keyBoardEventList.size()-1).add(keyEvent);
					currentNbKeyInRow++;
				
					// Put the key in the custom labels list only if a value is given
					if(listCustomLabels != null && !listCustomLabels.isEmpty()) {
						// Labels and themes are matched by index in the input list, separators
						// included. The label list must be aligned with the key list, null entries
						// and all. When a key occurs twice, the later label replaces the earlier
						// one.
						if(keyIndex < listCustomLabels.size()) {
							keyBoardCustomLabels.put(keyEvent, listCustomLabels.get(keyIndex));
						}
					}
					
					// Put theme in keyboard custom themes list only it's defined
					if(listCustomThemes != null && !listCustomThemes.isEmpty()) {
						if(keyIndex < listCustomThemes.size()) {
							keyboardCustomThemes.put(keyEvent, listCustomThemes.get(keyIndex));
						}
					}
				}
			}
			
			// Remove the empty rows left by row separators
			Iterator<LinkedList<KeyboardEventEnum>> rowsIterator = keyBoardEventList.iterator();
			// Consecutive or trailing separators leave empty rows, and those are dropped here. No
			// row ends up empty and no row contains a null.
			while(rowsIterator.hasNext()) {
				LinkedList<KeyboardEventEnum> row = rowsIterator.next();
				if(row.isEmpty()) {
					rowsIterator.remove();
				}
			}
		}
		
		/**
		 * Set a new custom label for the given keyboard event
		 * @param key
		 * @param customLabel
		 */
		private void setCustomLabelForKey(KeyboardEventEnum key,String customLabel){
			keyBoardCustomLabels.put(key,customLabel);
		}

		public KeyBoardAbstract getKeyboardTranslation(String formattedLocale) {
			if(this.linkedKeyboardTranslation != null) {
				Constructor<? extends KeyBoardAbstract> constructor;
				try {
					// The translation class needs a constructor taking the locale String. Any
					// reflection failure yields null, as does a missing class.
					constructor = this.linkedKeyboardTranslation.getDeclaredConstructor(String.class);
					if(constructor != null) {
						return constructor.newInstance(formattedLocale);
					}
				} catch (java.lang.InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {}
			}
			return null;
		}
		
		public boolean needsToBeTranslated() {
			return this.linkedKeyboardTranslation != null;
		}
		
		@Override
		public boolean equals(Object object) {
			boolean isEqual = false;
			if(object == null) {
				isEqual = false;
			} else if(object instanceof KeyboardData) {
				KeyboardData otherKeyboardData = (KeyboardData) object;
				isEqual = this.audioDescribe == otherKeyboardData.audioDescribe
					   && this.linkedKeyboardTranslation == otherKeyboardData.linkedKeyboardTranslation
					   && this.numColumns == otherKeyboardData.numColumns;
				
				if(isEqual) {
					isEqual = keyBoardEventList.size() == otherKeyboardData.keyBoardEventList.size();
					
					if(isEqual) {				
						for(int i=0, size = this.keyBoardEventList.size(); i<size; i++) {
							isEqual = this.keyBoardEventList.get(i).equals(otherKeyboardData.keyBoardEventList.get(i));
							if(!isEqual) {
								break;
							}
						}
						
						if(isEqual) {
							isEqual = keyBoardCustomLabels == otherKeyboardData.keyBoardCustomLabels;
							if(!isEqual) {
								if(keyBoardCustomLabels !=null && otherKeyboardData.keyBoardCustomLabels != null) {
									isEqual = keyBoardCustomLabels.size() == otherKeyboardData.keyBoardCustomLabels.size();
									if(isEqual) {
										for(KeyboardEventEnum key : keyBoardCustomLabels.keySet()) {
											isEqual = otherKeyboardData.keyBoardCustomLabels.containsKey(key) && Objects.equals(keyBoardCustomLabels.get(key), otherKeyboardData.keyBoardCustomLabels.get(key));
											if(!isEqual) {
												break;
											}
										}
									}
								}
							}
						}					
					}
				}
			}
			return isEqual;
		}
		
		public int getRealColumnCount(int rowNumber) {
			return rowNumber<keyBoardEventList.size() ? keyBoardEventList.get(rowNumber).size() : 0;
		}
		
		public int getRealRowCount() {
			return keyBoardEventList.size();
		}
		
		public int getKeyCount() {
			int keyCount = 0;
			int maxRowNumber = keyBoardEventList.size();
			for(int rowNumber = 0; rowNumber<maxRowNumber; rowNumber++) {
				int maxColumnNumber = keyBoardEventList.get(rowNumber).size();
				for(int columnNumber = 0; columnNumber<maxColumnNumber; columnNumber++) {
					if(keyBoardEventList.get(rowNumber).get(columnNumber)!=null) {
						keyCount++;
					}
				}
			}
			return keyCount;
		}
		
		/**
		 * Positions count keys in row-major order starting at 0. A position past the last key
		 * returns null. Each call scans from the start.
		 */
		public KeyboardEventEnum getKeyEventFromPosition(int position) {
			int currentPosition = 0;
			int maxRowNumber = keyBoardEventList.size();
			for(int rowNumber = 0; rowNumber < maxRowNumber; rowNumber++) {
				int maxColumnNumber = keyBoardEventList.get(rowNumber).size();
				for(int columnNumber = 0; columnNumber < maxColumnNumber; columnNumber++) {
					if(keyBoardEventList.get(rowNumber).get(columnNumber)!=null) {
						if((currentPosition++) == position) {
							return keyBoardEventList.get(rowNumber).get(columnNumber);
						}
					}
				}
			}
			return null;
		}
	}
	
	private static class CompleteKeyboardTransitionEndAnimationAction implements Runnable {
		
		private View viewToSetVisible;
		
		private CompleteKeyboardTransitionEndAnimationAction(View viewToSetVisible) {
			super();
			this.viewToSetVisible = viewToSetVisible;
		}

		@Override
		public void run() {
			if(viewToSetVisible!=null) {
				// The layout is restored to full opacity over 500 ms after the fade to half
				// opacity ends.
				viewToSetVisible.animate().setDuration(500).alpha(1).start();
			}
		}
	}
	
	public static class NavigationKeyboardBuilder {
		
		private ArrayList<KeyboardEventEnum> keys = null;
		private ArrayList<String> labels = null;
		private ArrayList<KeyboardEventEnum> themes = null;
		private int nbColumns = 3;
		private boolean isDynamicKeyboardVisible = false;
		
		public NavigationKeyboardBuilder() {
			keys = new ArrayList<KeyboardEventEnum>();
			labels = new ArrayList<String>();
			themes = new ArrayList<KeyboardEventEnum>();
		}
		
		/**
		 * Adds a new empty row in the keyboard (simply pass a null par in fact)
		 * @return
		 */
		public NavigationKeyboardBuilder addRowSeparator() {
			return addKey(null, null, null);
		}
		
		/**
		 * Adds a key to this NavigationKeyboard
		 * @param key the key to add (click event and label are set in this case)
		 * @return this NavigationKeyboardBuilder
		 */
		public NavigationKeyboardBuilder addKey(KeyboardEventEnum key) {
			return addKey(key, null, null);
		}
		
		/**
		 * Adds a key to this NavigationKeyboard
		 * @param key the event that has to be send when this key is used
		 * @param label a custom label to replace the default one for this event
		 * @return this NavigationKeyboardBuilder
		 */
		public NavigationKeyboardBuilder addKey(KeyboardEventEnum key, String label) {
			return addKey(key, label, null);
		}
		
		/**
		 * Adds a key to this NavigationKeyboard
		 * @param key the event that has to be send when this key is used
		 * @param label a custom label to replace the default one for this event
		 * @param theme the theme that has to be applied with this key
		 * @return this NavigationKeyboardBuilder
		 */
		public NavigationKeyboardBuilder addKey(KeyboardEventEnum key, String label, KeyboardEventEnum theme) {
			// A null separator is ignored at the start or right after another separator. The
			// builder therefore never produces a leading or doubled separator.
			if(key!=null || (!keys.isEmpty() && keys.get(keys.size()-1)!=null)) {
				keys.add(key);
				labels.add(label);
				themes.add(theme);
			}
			return this;
		}
		
		/**
		 * Sets the number of columns that will be displayed on the screen
		 * @param nbColumns
		 * @return this NavigationKeyboardBuilder
		 */
		public NavigationKeyboardBuilder setNbColumns(int nbColumns) {
			this.nbColumns = nbColumns;
			return this;
		} 
		
		/**
		 * Enables the visibility of the dynamic keyboard if set to true
		 * @param isDynamicKeyboardVisible the visibility of the dynamic keyboard
		 * @return this NavigationKeyboardBuilder
		 */
		public NavigationKeyboardBuilder setDynamicKeyboardVisible(boolean isDynamicKeyboardVisible) {
			this.isDynamicKeyboardVisible = isDynamicKeyboardVisible;
			return this;
		}
		
		/**
		 * Builds the NavigationKeyboard with all the configured keys and data
		 * @return
		 */
		public NavigationKeyboard build() {
			return NavigationKeyboard.createCustom(keys, labels, themes, nbColumns, isDynamicKeyboardVisible);
		}
		
		/**
		 * Builds the NavigationKeyboard with all the configured keys and data, and return it as a list that contains only this one
		 * @return
		 */
		public List<NavigationKeyboard> buildAsList() {
			return buildAsList(build());
		}
		
		/**
		 * Builds a list of NavigationKeyboard with all the keyboards that are passed in parameters
		 * @return
		 */
		public static List<NavigationKeyboard> buildAsList(NavigationKeyboard... navigationKeyboards) {
			return Arrays.asList(navigationKeyboards);
		}
	}
	
	/**
	 * The navigation keyboard that can be use prebuilt or dynamically created
	 */
	public static class NavigationKeyboard {
	
		/**
		 * Each list wraps the shared constants above rather than copies of them.
		 */
		public static interface Lists {
			static final List<NavigationKeyboard> DEFAULT = Arrays.asList(NavigationKeyboard.DEFAULT);
			
			static final List<NavigationKeyboard> DEFAULT_LIST = Arrays.asList(NavigationKeyboard.DEFAULT_LIST);
			static final List<NavigationKeyboard> DEFAULT_LIST_WITHMENU = Arrays.asList(NavigationKeyboard.DEFAULT_LIST_WITHMENU);
					
			static final List<NavigationKeyboard> DEFAULT_MENU = Arrays.asList(NavigationKeyboard.DEFAULT_MENU);
			static final List<NavigationKeyboard> DEFAULT_MENU_WITHMENU = Arrays.asList(NavigationKeyboard.DEFAULT_MENU_WITHMENU);
					
			static final List<NavigationKeyboard> DEFAULT_TEXTVIEW = Arrays.asList(NavigationKeyboard.DEFAULT_TEXTVIEW);
			static final List<NavigationKeyboard> DEFAULT_TEXTVIEW_WITHMENU = Arrays.asList(NavigationKeyboard.DEFAULT_TEXTVIEW_WITHMENU);

			static final List<NavigationKeyboard> DEFAULT_LOADING = Arrays.asList(NavigationKeyboard.DEFAULT_LOADING);

			static final List<NavigationKeyboard> DEFAULT_EDIT = Arrays.asList(NavigationKeyboard.DEFAULT_EDIT);

			static final List<NavigationKeyboard> DEFAULT_FILTER = Arrays.asList(NavigationKeyboard.DEFAULT_FILTER,NavigationKeyboard.DEFAULT_FILTER_EXPANDED);
			static final List<NavigationKeyboard> DEFAULT_FILTER_WITHMENU = Arrays.asList(NavigationKeyboard.DEFAULT_FILTER_WITHMENU,NavigationKeyboard.DEFAULT_FILTER_EXPANDED_WITHMENU);

			static final List<NavigationKeyboard> DEFAULT_YESNO = Arrays.asList(NavigationKeyboard.DEFAULT_YESNO);
				
			static final List<NavigationKeyboard> ADJUST = Arrays.asList(NavigationKeyboard.ADJUST);			
				
			static final List<NavigationKeyboard> HOME = Arrays.asList(NavigationKeyboard.HOME);		
		}
		
		/**
		 * These constants are shared by every screen that uses them. Changes to their KeyboardData
		 * or dynamic visibility affect all users.
		 */
		public static final NavigationKeyboard DEFAULT = new NavigationKeyboard(KeyboardType.NAVIGATION);

		public static final NavigationKeyboard DEFAULT_LIST = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_LIST_WITHMENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.GLOBAL_MENU)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_MENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_MENU_WITHMENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.GLOBAL_MENU)
																			.build();

		public static final NavigationKeyboard DEFAULT_TEXTVIEW = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.VOCALIZE)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_TEXTVIEW_WITHMENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.GLOBAL_MENU)
																			.addKey(KeyboardEventEnum.VOCALIZE)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_LOADING = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_EDIT = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.YES, "\ue040")
																			.addKey(KeyboardEventEnum.MENU, "\ue047")
																			.addKey(KeyboardEventEnum.DEL, "\u232b")
																			.setDynamicKeyboardVisible(true)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_FILTER = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.MODE, "\ue066")
																			.build();
		
		public static final NavigationKeyboard DEFAULT_FILTER_EXPANDED = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.YES, "\ue040")
																			.addKey(KeyboardEventEnum.DEL, "\u232b")
																			.setDynamicKeyboardVisible(true)
																			.build();
		
		public static final NavigationKeyboard DEFAULT_FILTER_WITHMENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.GLOBAL_MENU)
																			.addKey(KeyboardEventEnum.MODE, "\ue066")
																			.build();
		
		public static final NavigationKeyboard DEFAULT_FILTER_EXPANDED_WITHMENU = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.YES, "\ue040")
																			.addKey(KeyboardEventEnum.GLOBAL_MENU)
																			.addKey(KeyboardEventEnum.DEL, "\u232b")
																			.setDynamicKeyboardVisible(true)
																			.build();

		public static final NavigationKeyboard DEFAULT_YESNO = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.YES,"\ue040")
																			.addKey(KeyboardEventEnum.NO,"\ue041")
																			.build();
		
		public static final NavigationKeyboard ADJUST = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.YES,"\ue040")
																			.addKey(KeyboardEventEnum.DOWN,"-")
																			.addKey(KeyboardEventEnum.UP,"+")
																			.build();
		
		public static final NavigationKeyboard HOME = new NavigationKeyboardBuilder()
																			.addKey(KeyboardEventEnum.INFOS)
																			.addKey(KeyboardEventEnum.EXTENDED_QUESTION_MARK,"\ue045")
																			.addKey(KeyboardEventEnum.MENU,"\ue047")
																			.build();
		
		/**
		 * The list of keyevents to display in the Keyboard
		 */
		private KeyboardData keyboardData = null;
		
		/**
		 * Is the dynamic keyboard visible ?
		 */
		private boolean isDynamicKeyboardVisible = false;
		
		private NavigationKeyboard(KeyboardData keyboardData,boolean isDynamicKeyboardVisible) {
			this.keyboardData = keyboardData;
			this.isDynamicKeyboardVisible = isDynamicKeyboardVisible;
		}
		
		private NavigationKeyboard(KeyboardType keyboardType) {
			this(keyboardType.getKeyboardData(),false);
		}
		
		public NavigationKeyboard(NavigationKeyboard navigationKeyboard) {
			// The copy shares the same KeyboardData instance, so custom labels set on either one
			// appear on both.
			this(navigationKeyboard.getKeyboardData(),navigationKeyboard.isDynamicKeyboardVisible());
		}
		
		/**
		 * Creates a custom navigation keyboard with specified keys
		 * @param keys a variable number of KeyboardEventEnum, null event can be use as a splitting line
		 * @return a new custom NavigationKeyboard
		 */
		public static NavigationKeyboard createCustom(KeyboardEventEnum... keys) {
			return createCustom(Arrays.asList(keys));
		}
		
		/**
		 * Creates a custom navigation keyboard with specified keys
		 * @param keys the list of KeyboardEventEnum, null event can be use as a splitting line
		 * @return a new custom NavigationKeyboard with the given keys
		 */
		public static NavigationKeyboard createCustom(List<KeyboardEventEnum> keys) {
			return createCustom(keys,null,3,false);
		}
		
		
		/**
		 * Creates a custom navigation keyboard with specified keys, set their column number and make them have customLabels
		 * @param keys the list of KeyboardEventEnum, null event can be use as a splitting line
		 * @param customLabels the list of custom labels to associate with a KeyboardEventEnum
		 * @param numColumns the number of columns for the keyboard
		 * @param isDynamicKeyboardVisible the visibility of the dynamic keyboard of Garleza
		 * @return a new custom NavigationKeyboard with the given keys
		 */
		public static NavigationKeyboard createCustom(List<KeyboardEventEnum> keys, List<String> customLabels, int numColumns, boolean isDynamicKeyboardVisible) {		
			return createCustom(keys,customLabels,null,numColumns,isDynamicKeyboardVisible);
		}
		
		/**
		 * Creates a custom navigation keyboard with specified keys, set their column number and make them have customLabels
		 * @param keys the list of KeyboardEventEnum, null event can be use as a splitting line
		 * @param customLabels the list of custom labels to associate with a KeyboardEventEnum
		 * @param customThemes the list of different themes applied to each key
		 * @param numColumns the number of columns for the keyboard
		 * @param isDynamicKeyboardVisible isDynamicKeyboardVisible the visibility of the dynamic keyboard of Garleza
		 * @return a new custom NavigationKeyboard with the given keys
		 */
		public static NavigationKeyboard createCustom(List<KeyboardEventEnum> keys, List<String> customLabels, List<KeyboardEventEnum> customThemes, int numColumns, boolean isDynamicKeyboardVisible) {		
			// Custom navigation keyboards have no audio description (-1) and no translation class,
			// so their labels come from custom labels or resources.
			KeyboardData keyboardData = new KeyboardData(keys, customLabels, customThemes, -1, null, numColumns);
			return new NavigationKeyboard(keyboardData,isDynamicKeyboardVisible);
		}
		
		/**
		 * @return the keyboard data that lists the KeyboardEventEnum needed to create this Keyboard
		 */
		public KeyboardData getKeyboardData() {
			return keyboardData;
		}
		
		public boolean isDynamicKeyboardVisible() {
			return isDynamicKeyboardVisible;
		}
		
		public void setDynamicKeyboardVisible(boolean isDynamicKeyboardVisible) {
			this.isDynamicKeyboardVisible = isDynamicKeyboardVisible;
		}
		
		@Override
		public boolean equals(Object object) {
			boolean isEqual = false;
			if(object == null) {
				isEqual = false;
			} else if(object instanceof NavigationKeyboard) {
				NavigationKeyboard otherNavigationKeyboard = (NavigationKeyboard) object;
				isEqual = keyboardData.equals(otherNavigationKeyboard.keyboardData);
				isEqual &= this.isDynamicKeyboardVisible == otherNavigationKeyboard.isDynamicKeyboardVisible;
			}
			return isEqual;
		}
	}
}
