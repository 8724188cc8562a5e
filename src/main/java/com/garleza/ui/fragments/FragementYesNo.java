package com.garleza.ui.fragments;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollContextual;
import com.garleza.listeners.FragmentYesNoListener;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * A simple Fragment with a take yes or no as button navigation. When the user choose yes,
 * then the method chooseYes of the FragmentYesNoListener is called. In the contrary if the user choose no,
 * then the method chooseNo of the FragmentYesNoListener is called. To be informed of the event, the developer need to setup the
 * Listener given in parameter. Also we can set information to be read on the screen
 * during the Fragment start. The developer also can give an information to the Fragment
 * and get it back during if the user click on yes or no.
 * 
 */
public final class FragementYesNo<INFORMATION> extends FragmentScreenScrollContextual {
	private FragmentYesNoListener<INFORMATION> fragmentYesNoListener;
	private CharSequence displayText;
	private String readText;
	private UtilityBox.READ_MODE mode;
	private INFORMATION information;
	
	/**
	 * Text, listener and mode stay null here, so setTextContent must run before onStart and the
	 * listener is never set.
	 */
	public FragementYesNo() {
		
	}
	
	public FragementYesNo(final CharSequence displayText, final FragmentYesNoListener<INFORMATION> fragmentYesNoListener) {
		// A null read text makes the spoken text fall back to the display text.
		this(-2, displayText, null, fragmentYesNoListener);
	}
	
	public FragementYesNo(final int titleTTS, final CharSequence displayText, final String readText, final FragmentYesNoListener<INFORMATION> fragmentYesNoListener) {
		super(titleTTS);
		
		if (displayText == null) throw new NullPointerException("displayText musn't be null !");
	
		// A null readText reuses the display text, so readText is never null after this
		// constructor.
		final String finalString = readText == null ? displayText.toString() : readText;
		
		if (fragmentYesNoListener == null) throw new NullPointerException("fragmentYesNoListener musn't be null !");
		
		this.displayText = displayText;
		this.readText = finalString;
		this.mode = UtilityBox.READ_MODE.SENTENCE;
		this.fragmentYesNoListener = fragmentYesNoListener;
	}
	
	/*
	 * override methods
	 */
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Empty display text leaves the content untouched, and empty read text uses the
		// display-only overload.
		if (this.displayText.length() > 0) {
			if (this.readText.length() > 0)
				super.setTextContent(this.displayText.toString(), this.readText, this.mode);
			else
				super.setTextContent(this.displayText.toString());
		}
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}
	
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
	
	@Override
	public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
		switch (event)	{
			case YES:
				// YES closes the fragment itself and never reaches the base class handler.
				this.vibrate();
				// information is null unless setInformation was called.
				this.fragmentYesNoListener.chooseYes(this.information);
				this.parent.finishCurrentFragment();
				break;
			case NO:
				// After notifying, NO falls through to default, so the base class also handles the
				// key.
				this.fragmentYesNoListener.chooseNo(this.information);
			default:
				super.handleKeyEvent(event);
				break;
		}
	}
	
	/*
	 * public methods
	 */
	
	public void setInformation(final INFORMATION information) {
		this.information = information;
	}
	
	@Override
	public void setTextContent(final String text) {
		// Before the scroll content view exists, the text is only stored and onStart shows it;
		// afterwards it goes straight to the base class.
		if (this.scrollContentView == null) {
			this.displayText = text;
			this.readText = text;
		}
		else super.setTextContent(text);
	}
	
	@Override
	public void setTextContent(final String displayText, final String readText, final UtilityBox.READ_MODE readMode) {
		if (this.scrollContentView == null) {
			this.displayText = displayText;
			this.readText = readText;
			this.mode = readMode;
		}
		else super.setTextContent(displayText, readText, readMode);
	}
}
