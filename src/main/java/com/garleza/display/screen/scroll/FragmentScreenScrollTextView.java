package com.garleza.display.screen.scroll;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.SkeletonActivity;
import com.garleza.braille.BrailleWrapper;
import com.garleza.customComponents.ScrollViewGarleza;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaLocalesDynamic;
import com.garleza.providers.GarlezaParameters;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.clickable.ClickableTextPartBuilder;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.GarlezaURL;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Scrollable fragment screen. Contains a TextView.
 */
@SuppressWarnings("deprecation")
abstract public class FragmentScreenScrollTextView extends FragmentScreenScroll {
	
	/********************************************************************************************************************
	 ******************************************************* MEMBERS ***************************************************
	 ********************************************************************************************************************/
	
	protected ArrayList<String> currentSplittedContent = new ArrayList<String> ();
	
	/**
	 * Scrollable content view.
	 */
	protected TextView scrollContentView;
	
	private ClickableTextPartBuilder clickableTextPartBuilder;
	
	/**
	 * Holds -1 except between onBeginZoom and onEndZoom in non-blind mode, when it holds the state
	 * saved at zoom start.
	 */
	private int memorizedScrollY = -1;
	
	private int memorizedNbLine = -1;
	
	private float memorizedTextSize = -1;
	
	/********************************************************************************************************************
	 ****************************************************** CONSTRUCTOR ************************************************
	 ********************************************************************************************************************/
	
	/**
	 * Empty constructor
	 * 
	 */
	public FragmentScreenScrollTextView () {
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param titleres
	 *            Resources ID for the layout title.
	 */
	public FragmentScreenScrollTextView (int titleres) {
		super (titleres);
	}
	
	
	/**
	 * Handler for the rotation to the landscape mode.
	 * 
	 * @param atRestart
	 *            Boolean value indicating if the rotation is done at resume.
	 */
	@Override
	public void handleSwitchToLandscape (boolean atRestart) {
		super.handleSwitchToLandscape (atRestart);
		
		try {
			scrollContentView.setTextSize (TextSizeWrapper.getTextSize ());
			
		} catch (Throwable e) {
			Log.e (FragmentScreenScrollTextView.class.getSimpleName (), "", e);
		}
	}
	
	
	/**
	 * Handler for the rotation to the portrait mode.
	 * 
	 */
	@Override
	public void handleSwitchToPortait () {
		super.handleSwitchToPortait ();
		
		try {
			if (scrollContentView != null) {
				scrollContentView.setTextSize (TextSizeWrapper.getTextSize ());
			}
		} catch (Throwable e) {
			Log.e (FragmentScreenScrollTextView.class.getSimpleName (), "", e);
		}
	}
	
	
	/**
	 * Configure the View. It initialize the TextView and its parameters.
	 * 
	 * @param inflater
	 *            LayoutInflater which inflated the corresponding fragment.
	 * @param container
	 *            Parent ViewGoup.
	 * @param savedInstanceState
	 *            Saved instance state to retore previous content.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View superView = super.onCreateView (inflater, container, savedInstanceState);
		
		// Create the content view. Default: the scrollable TextView.
		scrollContentView = new TextViewMultiContent (getCurrentContext ());
		LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		scrollContentView.setLayoutParams (paramstv);
		scrollContentView.setTextSize (TextSizeWrapper.getTextSize ());
		// Padding is in pixels.
		scrollContentView.setPadding (10, 0, 10, 0);
		scrollView.setLayoutTransition (GarlezaThemeUtils.getDefaultLayoutTransition ());
		
		// In blind mode the view gets neither the parent link nor autolink settings.
		if (!parent.isBlindMode) {
			((TextViewMultiContent) scrollContentView).setParent (this);
			int mask = realGetAutoLinkMask ();
			scrollContentView.setAutoLinkMask (mask);
			scrollContentView.setLinksClickable (mask != 0);
		}
		
		scrollView.addView (scrollContentView);
		
		return superView;
	}
	
	
	@Override
	protected GarlezaParameters getT2sLocaleGarlezaParameters () {
		return GarlezaParameters.T2S_LANGUAGE_1;
	}
	
	
	/**
	 * Set the content of the screen from a string resource followed by an extra text.
	 * 
	 * @param aTextStringID
	 *            Resource ID of the text to display.
	 * @param content
	 *            Text appended to the resource text.
	 */
	public void setTextContent (int aTextStringID, String content) {
		
		try {
			// A missing resource throws, and the exception is logged without the content being
			// changed.
			String textDisplayed = getResources ().getString (aTextStringID);
			
			setTextContent (textDisplayed + content, textDisplayed + content, UtilityBox.READ_MODE.SENTENCE);
		} catch (Throwable e) {
			Log.e (FragmentScreenScrollTextView.class.getSimpleName (), "", e);
		}
	}
	
	
	public void setTextContent (String content) {
		setTextContent (content, content, UtilityBox.READ_MODE.SENTENCE);
	}
	
	
	public void setTextContent (String content, String audioText, UtilityBox.READ_MODE mode) {
		setTextContent (content, audioText, mode, true);
	}
	
	
	/**
	 * Set the content of the screen.
	 * 
	 * @param content
	 *            is the content asked to be displayed.
	 * @param audioText
	 *            is the content to be vocalized.
	 * @param mode
	 *            Read mode of the vocalized content.
	 * @param addFakeRowsAtTheEnd
	 *            Whether 12 empty rows are appended to the displayed content.
	 */
	protected void setTextContent (String content, String audioText, UtilityBox.READ_MODE mode,
			boolean addFakeRowsAtTheEnd) {
		StringBuilder contentWithFakeRow = new StringBuilder (content);
		if (addFakeRowsAtTheEnd) {
			// The 12 trailing rows let the last real line scroll up the screen. getRealCount,
			// onEndZoom and runnableScroll all subtract the same 12, so these values must change
			// together.
			for (int i = 0; i < 12; i++) {
				contentWithFakeRow.append ('\n');
			}
		}
		mContentMemory = contentWithFakeRow;
		
		// The autolink mask is cleared before setText because a non-zero mask makes setText run
		// Linkify, which would replace the spans built here. LinkMovementMethod is what makes
		// those spans respond to clicks.
		if (clickableTextPartBuilder != null) {
			// means the text may contain a few post/pre text part of shared text
			mContentMemory = clickableTextPartBuilder.computeClickableLinks (parent,
					contentWithFakeRow.toString (), 0);
			
			scrollContentView.setAutoLinkMask (0);
			scrollContentView.setLinksClickable (!parent.isBlindMode);
			scrollContentView.setMovementMethod (LinkMovementMethod.getInstance ());
			
		} else {
			int mask = realGetAutoLinkMask ();
			scrollContentView.setAutoLinkMask (mask);
			// Links are clickable only outside blind mode and only when some link type is enabled.
			scrollContentView.setLinksClickable (!parent.isBlindMode && mask != 0);
		}
		
		scrollContentView.setText (mContentMemory);
		
		parent.getGarlezaDynamicWrapper ().insert (audioText, mode);
		// Braille gets the content without the padding rows. setBrailleContent drops blank lines
		// anyway, so the copy from onResume, which carries the padding, gives the same lines.
		setBrailleContent (content);
		
	}
	
	
	/**
	 * Method triggered when the user click on hardware buttons.
	 * 
	 * @param keyCode
	 *            int associated with the hardware button
	 * @param key
	 *            KeyEvent fired
	 * @return true if the key was handled here, otherwise the result of the parent handler
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent key) {
		boolean returned = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_ZERO);
				break;
			
			case KeyEvent.KEYCODE_1:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_ONE);
				break;
			
			case KeyEvent.KEYCODE_2:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_TWO);
				break;
			
			case KeyEvent.KEYCODE_3:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_THREE);
				break;
			
			case KeyEvent.KEYCODE_4:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_FOUR);
				break;
			
			case KeyEvent.KEYCODE_5:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_FIVE);
				break;
			
			case KeyEvent.KEYCODE_6:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_SIX);
				break;
			
			case KeyEvent.KEYCODE_7:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_SEVEN);
				break;
			
			case KeyEvent.KEYCODE_8:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_EIGHT);
				break;
			
			case KeyEvent.KEYCODE_9:
				handleKeyEvent (FragmentKeyboard.KeyboardEventEnum.EXTENDED_NINE);
				break;
			
			case KeyEvent.KEYCODE_VOLUME_UP:
				
				// The accelerator only changes outside blind mode, when speech is not blocked and
				// no music is playing. Otherwise the key goes to the parent handler.
				if (!isBlindMode () && !parent.isT2sBlocked && !parent.audioManager.isMusicActive ()) {
					// Increase the speed of autoscrolling
					Float value = Float.valueOf (ParametersInstance.T2S_SCROLL_ACCELERATOR (parent)) + 1;
					// The accelerator steps by 1 and is kept within 1 to 12, so 12 + 1 stays at
					// 12.
					value = Math.min (value, 12);
					ParametersInstance.setFloatParameter (parent, GarlezaParameters.T2S_SCROLL_ACCELERATOR, value);
				} else {
					returned = super.onKeyDown (keyCode, key);
				}
				
				break;
			
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				
				if (!isBlindMode () && !parent.isT2sBlocked && !parent.audioManager.isMusicActive ()) {
					// Decrease the speed of autoscrolling
					Float value = Float.valueOf (ParametersInstance.T2S_SCROLL_ACCELERATOR (parent)) - 1;
					// Never drops below 1, so 1 - 1 stays at 1.
					value = Math.max (value, 1);
					ParametersInstance.setFloatParameter (parent, GarlezaParameters.T2S_SCROLL_ACCELERATOR, value);
				} else {
					returned = super.onKeyDown (keyCode, key);
				}
				break;
			
			default:
				returned = super.onKeyDown (keyCode, key);
				break;
		}
		return returned;
	}
	
	
	@Override
	public void onBeginZoom () {
		// Because a zoom redraw the TextView totaly, we need a rollback method 
		// which replace the previous position at the zoom changed
		if (!isBlindMode ()) {
			memorizedScrollY = scrollView.getScrollY ();
			memorizedNbLine = scrollContentView.getLineCount ();
			memorizedTextSize = scrollContentView.getTextSize ();
		}
	}
	
	
	@Override
	public void onEndZoom () {
		super.onEndZoom ();
		if (!isBlindMode ()) {
			
			// Find the number of lines the TextView can display. 12 is removed because of the 12 useless empty rows 
			// added at the end.
			int nbDisplayLine = scrollContentView.getHeight () / scrollContentView.getLineHeight ();
			
			// Mathematical approximation to replace the previous view at the correct position, based on the rule 
			// of three
			int scrollTo = (int) (memorizedScrollY * (scrollContentView.getTextSize () / memorizedTextSize)
					* (nbDisplayLine - 12) / (memorizedNbLine - 12));
			scrollView.smoothScrollTo (0, scrollTo);
			// Reset to -1 so a later onEndZoom never reuses values from an earlier zoom.
			memorizedScrollY = -1;
			memorizedNbLine = -1;
			memorizedTextSize = -1;
		}
	}
	
	
	/**
	 * Pinch gesture triggers this method.
	 * 
	 * @param detector
	 *            Gesture detector which triggered this method.
	 * @param direction
	 *            Enunciation level modifier.
	 */
	@Override
	public void onPinchThreshold (GarlezaGesturesDetector detector, int direction) {
		if (isBlindMode ()) {
			vibrate ();
			setNextEnunciationLevel (direction);
		}
	}
	
	
	public void setNextEnunciationLevel (int direction) {
		String text = "";
		String code = ParametersInstance.T2S_LANGUAGE (parent);
		
		// Enunciation level modifier toward the smallest content chunks size.
		if (direction == -1) {
			// The level announced is one step smaller than the current mode and stops at LETTER.
			// Other direction values do nothing.
			switch (parent.getGarlezaDynamicWrapper ().getMode ()) {
				case PARAGRAPH:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.SENTENCE, code);
					break;
				case SENTENCE:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.WORD, code);
					break;
				case WORD:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.LETTER, code);
					break;
				case LETTER:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.LETTER, code);
					break;
				default:
					break;
			}
			// The spoken level text is skipped when empty, but the follow-up task always runs.
			if (!text.equals ("")) {
				vibrate ();
				launchAudioTask (52, text);
			}
			launchAudioTask (56);
		}
		// Enunciation level modifier toward the greatest content chunks size.
		else if (direction == 1) {
			// The level announced is one step larger than the current mode and stops at PARAGRAPH.
			switch (parent.getGarlezaDynamicWrapper ().getMode ()) {
				case PARAGRAPH:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.PARAGRAPH, code);
					break;
				case SENTENCE:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.PARAGRAPH, code);
					break;
				case WORD:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.SENTENCE, code);
					break;
				case LETTER:
					text = GarlezaLocalesDynamic.enunciationLevel (parent, UtilityBox.READ_MODE.WORD, code);
					break;
				default:
					break;
			}
			if (!text.equals ("")) {
				vibrate ();
				launchAudioTask (52, text);
			}
			launchAudioTask (55);
		}
	}
	
	
	public void setEnunciationLevel (UtilityBox.READ_MODE mode) {
		if (isBlindMode ()) {
			
			String code = ParametersInstance.T2S_LANGUAGE (parent);
			String text = GarlezaLocalesDynamic.enunciationLevel (parent, mode, code);
			if (!text.equals ("")) {
				vibrate ();
				launchAudioTask (52, text);
			}
			
			launchAudioTask (67, mode);
		}
	}
	
	
	@Override
	public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum direction) {
		super.handleKeyEvent (direction);
		boolean talkback = isBlindMode ();
		switch (direction) {
			// Down key pressed
			case DOWN:
				
				// The current mode is the TalkBack one.
				if (talkback) {
					if (!parent.getGarlezaT2SWrapper ().hasNextTrack ()) {
						
						String code = ParametersInstance.T2S_LANGUAGE (parent);
						String text = GarlezaLocalesDynamic.beginOrEnd (parent, false, code);
						launchAudioTask (52, text);
					} else {
						
						launchAudioTask (53, parent.getGarlezaT2SWrapper ().isAutoPlay (), true);
					}
				}
				// The current mode is the scrollView based one.
				else {
					// Outside blind mode each key press scrolls exactly one line height.
					scrollView.smoothScrollBy (0, scrollContentView.getLineHeight ());
				}
				break;
			
			// Up key pressed
			case UP:
				
				// The current mode is the TalkBack one.
				if (talkback) {
					
					// The cursor is not at the first position.
					if (!parent.getGarlezaT2SWrapper ().isTimingFinished ()) {
						
						if (!parent.getGarlezaT2SWrapper ().hasPreviousTrack ()) {
							
							String code = ParametersInstance.T2S_LANGUAGE (parent);
							String text = GarlezaLocalesDynamic.beginOrEnd (parent, true, code);
							launchAudioTask (52, text);
							
							launchAudioTask (54, parent.getGarlezaT2SWrapper ().isAutoPlay (), false);
						} else {
							
							launchAudioTask (54, parent.getGarlezaT2SWrapper ().isAutoPlay (), true);
						}
					} else {
						
						UtilityBox.READ_MODE mode = parent.getGarlezaDynamicWrapper ().getMode ();
						launchAudioTask (
								50,
								parent.getGarlezaT2SWrapper ().isAutoPlay (),
								true,
								false,
								mode == UtilityBox.READ_MODE.WORD);
						
					}
				}
				// The current mode is the scrollView based one.
				else {
					scrollView.smoothScrollBy (0, -scrollContentView.getLineHeight ());
				}
				
				break;
			
			case EXTENDED_ONE:
				setEnunciationLevel (UtilityBox.READ_MODE.LETTER);
				break;
			
			case EXTENDED_TWO:
				setEnunciationLevel (UtilityBox.READ_MODE.WORD);
				break;
			
			case EXTENDED_THREE:
				setEnunciationLevel (UtilityBox.READ_MODE.SENTENCE);
				break;
			
			case EXTENDED_FOUR:
				setEnunciationLevel (UtilityBox.READ_MODE.PARAGRAPH);
				break;
			
			case EXTENDED_UP:
				// Speech is paused only if it is currently speaking, before the jump to the first
				// track.
				if (parent.getGarlezaT2SWrapper ().getGarlezaText2Speech ().isSpeaking ()) {
					parent.getGarlezaT2SWrapper ().pause (false);
				}
				parent.getGarlezaT2SWrapper ().goToFirst ();
				
				String code = ParametersInstance.T2S_LANGUAGE (parent);
				String text = GarlezaLocalesDynamic.beginOrEnd (parent, true, code);
				launchAudioTask (52, text);
				break;
			
			case EXTENDED_DOWN:
				if (parent.getGarlezaT2SWrapper ().getGarlezaText2Speech ().isSpeaking ()) {
					parent.getGarlezaT2SWrapper ().pause (false);
				}
				parent.getGarlezaT2SWrapper ().goToLast ();
				
				String code2 = ParametersInstance.T2S_LANGUAGE (parent);
				String text2 = GarlezaLocalesDynamic.beginOrEnd (parent, false, code2);
				launchAudioTask (52, text2);
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onResume () {
		super.onResume ();
		
		if (mContentMemory != null) {
			scrollContentView.setText (mContentMemory);
			
			setBrailleContent (mContentMemory.toString ());
		}
		
		scrollContentView.requestFocus ();
	}
	
	
	@Override
	public void onPause () {
		super.onPause ();
		// Stop the scrolling if it is the case
		scrollView.endAutoScroll ();
		// Stored as plain text, so onResume sets it back without the spans.
		mContentMemory = scrollContentView.getText ().toString ();
	}
	
	
	@Override
	public int getRealCount () {
		// -12 because we don't want that the cursor can reach an empty row
		return Math.max (0, scrollContentView.getLineCount () - 12);
	}
	
	
	public void playContent (int type) {
		if (scrollContentView != null) {
			// For type 0, only verbosity 0 or 2 triggers playback; any other verbosity plays
			// nothing. Other types always play with the second argument true.
			if (type == 0) {
				switch (ParametersInstance.VERBOSITY (parent)) {
					case 0:
						// The last argument is true only when there is no title audio.
						launchAudioTask (50, false, getTitleAudio ().equals (""));
						break;
					case 2:
						launchAudioTask (50, true, getTitleAudio ().equals (""));
						break;
					default:
						break;
				}
			} else {
				launchAudioTask (50, true, getTitleAudio ().equals (""));
			}
		}
	}
	
	
	@Override
	public void playAtResume (int type) {
		super.playAtResume (type);
		playContent (type);
	}
	
	
	/**
	 * Tell if the keyboard may be shown when the user scrolls to the bottom.
	 * 
	 * @return true by default
	 */
	public boolean isShowKeyboardOnScrollBottomEnabled () {
		return true;
	}
	
	
	/**
	 * Method triggered when the scroll view scroll the TextView content.
	 * 
	 * @param x
	 *            Current x position of the view of the scroll.
	 * @param y
	 *            Current y position of the view of the scroll.
	 * @param oldx
	 *            Previous x position of the view of the scroll.
	 * @param oldy
	 *            Previous y position of the view of the scroll.
	 */
	@Override
	public void onScrollChanged (int x, int y, int oldx, int oldy) {
		// Compute the position of the cursor for the current content
		int indexLink = 0;
		if (y > 0) {
			indexLink = Math.max (0, Math.min (y / scrollContentView.getLineHeight (),
					scrollContentView.getLineCount () - 1));
		}
		
		// Update of the index of the cursor. Check if the cursor is at the bottom position, and lock it if
		// necessary
		try {
			if (isShowKeyboardOnScrollBottomEnabled ()) {
				// The keyboard is shown on reaching the last real line under the same conditions
				// that make beginAutoScroll hide it.
				if (getIndexCursor () >= getRealCount () - 1) {
					if (!parent.isBlindMode
							&& isHideKeyboardOnScrollEnabled ()
							&& getZoomKeyboardMode () == 2) {
						
						showFragmentScreenType (SkeletonActivity.FragmentScreenType.KEYBOARD);

						
					}
					
				}
			}
			
			// Keeps the cursor off the padding rows. With 30 laid-out lines, getRealCount is 18,
			// so the cursor is pinned to 17 and the view scrolls to 17 line heights.
			if (getIndexCursor () >= getRealCount ()) {
				setIndexCursor (getRealCount () - 1);
				scrollView.smoothScrollTo (0, scrollContentView.getLineHeight () * getIndexCursor ());
			} else if (getIndexCursor () != indexLink) {
				setIndexCursor (indexLink);
			}
			
		} catch (Throwable e) {
			Log.e (FragmentScreenScrollTextView.class.getSimpleName (), "", e);
		}
		
	}
	
	
	@Override
	public void onClick (GarlezaGesturesDetector detector, int numberOfFinger) {
		super.onClick (detector, numberOfFinger);
		switch (numberOfFinger) {
			// 1 Finger click
			case 1:
				
				// Autoplay is on
				if (parent.getGarlezaT2SWrapper ().getGarlezaText2Speech ().isSpeaking ()) {
					parent.getGarlezaT2SWrapper ().setAutoPlay (false);
				}
				// Autoplay is off
				else {
					if (isBlindMode () || parent.isT2sBlocked) {
						vibrate ();
						launchAudioTask (50, true, true);
					} else {
						vibrate ();
						beginAutoScroll ();
					}
				}
				
				break;
			
			// 2 Finger click
			case 2:
				
				// Autoplay is on
				if (parent.getGarlezaT2SWrapper ().getGarlezaText2Speech ().isSpeaking ()) {
					vibrate ();
					
					parent.getGarlezaT2SWrapper ().pause (false);
					parent.getGarlezaT2SWrapper ().setAutoPlay (false);
				}
				// Autoplay is off
				else {
					
					if (isBlindMode () || parent.isT2sBlocked) {
						vibrate ();
						launchAudioTask (50, true, true);
					}
				}
				
				break;
			
			default:
				break;
		}
	}
	
	
	public void beginAutoScroll () {
		
		scrollView.beginAutoScroll ();
		// Starts the self-rescheduling loop in runnableScroll.
		scrollView.post (runnableScroll);
		
		// Hides the keyboard only outside blind mode, in zoom keyboard mode 2, with hide-on-scroll
		// enabled.
		if (!parent.isBlindMode && getZoomKeyboardMode () == 2
				&& isHideKeyboardOnScrollEnabled ()) {
			
			hideFragmentScreenType (SkeletonActivity.FragmentScreenType.KEYBOARD);
			
		}
	}
	
	
	public void endAutoScroll () {
		scrollView.endAutoScroll ();
	}
	
	
	public ScrollViewGarleza getScrollViewGarleza () {
		return scrollView;
	}
	
	protected Runnable runnableScroll = new Runnable () {
		
		@Override
		public void run () {
			// Compute the new speed and delay between 2 scrolls according to the scroll speed accelerator parameter for
			// the auto scroll.
			float scrollSpeed = ParametersInstance.T2S_SCROLL_ACCELERATOR (parent);
			int lineheight = scrollContentView.getLineHeight ();
			// Worked numbers: a line height of 50 and a width of 1000 give a viewratio of 0.5. An
			// accelerator of 4 then gives px = 2 * 50 * 0.5 / 100 = 0.5, which the Math.max below
			// raises to 1 pixel per tick.
			float viewratio = (10 * lineheight) / (float) scrollContentView.getWidth ();
			float px = (scrollSpeed / 2.f) * lineheight * viewratio / 100;
			
			// Rescheduling stops once the scroll reaches the bottom, where scrollY is at least the
			// content height minus the viewport height.
			if (scrollView.getScrollY () < (scrollContentView.getHeight () - scrollView.getHeight ())) {
				scrollView.smoothScrollAuto (Math.max (1, (int) px), runnableScroll);
				// The runnable reposts itself every 10 ms until the cursor reaches the last real
				// line. It then snaps to that line, above the 12 padding rows, and ends the
				// autoscroll.
				if (getIndexCursor () + 1 < getRealCount ()) {
					scrollView.postDelayed (runnableScroll, 10);
				} else {
					scrollView.smoothScrollTo (0, scrollContentView.getLineHeight () * (getRealCount () - 1));
					scrollView.endAutoScroll ();
				}
			}
		}
		
	};
	
	
	@Override
	protected void changeSpeechRate (int direction) {
		super.changeSpeechRate (direction);
		launchAudioTask (50, parent.getGarlezaT2SWrapper ().isAutoPlay (), true, false);
	}
	
	
	@Override
	public void launchActionforTemporaryBlind () {
		super.launchActionforTemporaryBlind ();
		parent.getGarlezaT2SWrapper ().setCursor (0, 5);
		launchAudioTask (50, true, true, true);
	}
	
	
	@Override
	public void actionScrollVertical2FingersThreshold_Blind (boolean scrollUp) {
		if (scrollUp) {
			vibrate ();
			parent.getGarlezaT2SWrapper ().setAutoPlay (true);
		} else {
			vibrate ();
			launchAudioTask (53, true, true);
		}
	}
	
	
	public ArrayList<GarlezaURL> getURLs () {
		return getURLs ("" + scrollContentView.getText ());
	}
	
	
	public ArrayList<GarlezaURL> getURLs (String text) {
		ArrayList<GarlezaURL> links = new ArrayList<GarlezaURL> ();
		
		// Returns one entry per WEB_URL match in order, and an empty list when there is none.
		Matcher linkMatcher = Patterns.WEB_URL.matcher (text);
		while (linkMatcher.find ())
			links.add (new GarlezaURL (linkMatcher.group ()));
		
		return links;
	}
	
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes () {
		
		// The keyboard list with the menu is used only when a global menu screen exists.
		List<FragmentKeyboard.NavigationKeyboard> types =
				getGlobalMenuScreen () == null ? FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_TEXTVIEW
						: FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_TEXTVIEW_WITHMENU;
		
		return types;
	}
	
	
	public void setBrailleContent (String content) {
		// Lines that are empty or whitespace-only are removed, so each braille cursor index maps
		// to a non-empty line. The cursor restarts at the first line.
		currentSplittedContent.clear ();
		
		currentSplittedContent.addAll (Arrays.asList (content.split ("\n")));
		
		Iterator<String> itString = currentSplittedContent.iterator ();
		
		while (itString.hasNext ()) {
			String tmp = itString.next ();
			if (tmp.trim ().length () == 0) {
				itString.remove ();
			}
		}
		
		setBrailleCursor (0);
	}
	
	
	@Override
	public int getMaxBrailleCursor () {
		return currentSplittedContent == null ? 0 : currentSplittedContent.size ();
	}
	
	
	@Override
	public void onBrailleCursorChanged (int nextCursor) {
		// Indices outside the list are ignored.
		if (nextCursor >= 0 && nextCursor < getMaxBrailleCursor ()) {
			String value = currentSplittedContent.get (nextCursor);
			if (value.length () > 0) {
				if (BrailleWrapper.getInstance (parent) != null) {
					BrailleWrapper.getInstance (parent).setContentWithCallback (new BrailleWrapper.BrailleContent (value) {
						
						@Override
						public void onIndexClicked (int index) {
							// When braille key is called, press somehow the center selection key of the GoldenS
							parent.runOnUiThread (FragmentScreenScrollTextView.this.new KeyboardEventRunnable (
									FragmentKeyboard.KeyboardEventEnum.YES));
							
						}
					});
				}
			}
		}
	}
	
	
	@Override
	public FragmentScreen.LanguageType getLanguageType () {
		return FragmentScreen.LanguageType.DYNAMIC;
	}
	
	
	public int getAutoLinkMask () {
		return Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;
	}
	
	
	/**
	 * Default mask is WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS (1 | 2 | 4 = 7); without
	 * telephony it is ANDed with 1 | 2 | 8, giving 3. MAP_ADDRESSES stays only if an override
	 * asked for it.
	 */
	private int realGetAutoLinkMask () {
		int mask = getAutoLinkMask ();
		// Without telephony, phone numbers are not linked
		if (!UtilityBox.hasTelephony (parent))
			mask &= Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES;
		
		return mask;
	}
	
	
	public void setClickableTextPartBuilder (ClickableTextPartBuilder builder) {
		clickableTextPartBuilder = builder;
		if (scrollContentView != null) {
			// Applies immediately to the text already shown. When the view does not exist yet, the
			// builder takes effect on the next setTextContent.
			if (clickableTextPartBuilder != null) {
				scrollContentView.setAutoLinkMask (0);
				scrollContentView.setLinksClickable (!parent.isBlindMode);
				scrollContentView.setMovementMethod (LinkMovementMethod.getInstance ());
				CharSequence value = scrollContentView.getText ();
				if (value != null) {
					scrollContentView.setText (clickableTextPartBuilder.computeClickableLinks (parent,
							value.toString (), 0));
				}
			} else {
				// Clearing the builder restores the autolink settings but leaves the current text
				// and movement method as they are.
				int mask = realGetAutoLinkMask ();
				scrollContentView.setAutoLinkMask (mask);
				scrollContentView.setLinksClickable (!parent.isBlindMode && mask != 0);
			}
		}
	}
}
