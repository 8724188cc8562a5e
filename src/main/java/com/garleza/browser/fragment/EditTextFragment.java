/*
 * Full-screen text entry used for area text, addresses, searches, search-in-page, prompt dialogs
 * and editing an EditInput in place. An instance comes from obtainEditTextFragment, and one
 * initializer must then set the activity, mode, title and starting text before the fragment is
 * used. A title set before the view exists is kept in futureTitle and applied by onCreateView. YES
 * or NO ends the edit, and handleKeyEvent routes the text by editInput, editMode, callbackAddress
 * and newTab. Every text set through setTextContent is also spoken with the title.
 */
package com.garleza.browser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.promptGeneric.EditInput;
import com.garleza.browser.promptGeneric.ui.PromptAdapter;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.providers.GarlezaLocalesDynamic;
import com.garleza.utilities.Debug;

import java.net.URLEncoder;

public class EditTextFragment extends FragmentScreenScrollEditText implements GarlezaConstants {

	/**
	 * The constructor is private, so instances only come from here, and the caller must then run
	 * one of the initializer methods before showing the fragment.
	 */
	public static final EditTextFragment obtainEditTextFragment (){
		return new EditTextFragment();
	}

	/**
	 * Set by every initializer; used for resources, navigation and tab access, and read by
	 * speakText, so it must be set before any setTextContent call.
	 */
	private GarlezaBrowserManagerActivity activity;

	/**
	 * When non-null the text is written back into this input instead of being sent as a response;
	 * only the EditInput initializer sets it, together with promptAdapter.
	 */
	private EditInput editInput;
	private PromptAdapter promptAdapter;

	/**
	 * Identifies the pending prompt when the answer is sent through sendPromptResponse; only read
	 * in prompt mode.
	 */
	private int dialogID;

	/**
	 * One of the SHOW_EDIT_TEXT_PARAMETER_TYPE constants; chooses the title in initialize and the
	 * destination of the text in handleKeyEvent.
	 */
	private int editMode;
	private boolean newTab;
	/**
	 * Only read in handleKeyEvent for address, search and search-in-page modes, where it sends the
	 * text to addressTypedForHome.
	 */
	private boolean callbackAddress;

	/**
	 * Title waiting to be applied once the view exists; speakText also puts it before the spoken
	 * text.
	 */
	private String futureTitle;

	private EditTextFragment (){
	}

	/**
	 * For area, address and search modes the title argument is replaced by a fixed resource
	 * string, so it only matters for search-in-page and prompt. For example, the address
	 * initializer passes garlezaMainMenuSearchByURL, but the title shown is editTextTitleAddress.
	 * A null title becomes an empty string.
	 */
	private void initialize (GarlezaBrowserManagerActivity activity, int editMode, String title){
		this.activity = activity;
		this.editMode = editMode;

		if (editMode == SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA){
			title = activity.getResources ().getString (R.string.editTextTitleArea);
		}
		else if (editMode == SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS){
			title = activity.getResources ().getString (R.string.editTextTitleAddress);
		}
		else if (editMode == SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH){
			title = activity.getResources ().getString (R.string.editTextTitleSearch);
		}

		if (title == null){
			setTitleInternal ("");
		}
		else{
			setTitleInternal (title);
		}
	}
	
	private void setDialogID (int dialogID){
		this.dialogID = dialogID;
	}

	/**
	 * Applies the title at once only if onCreateView has run; otherwise onCreateView picks up
	 * futureTitle later.
	 */
	private void setTitleInternal (String title){
		futureTitle = title;
		if (created){
			setTitle (title, true);
		}
	}

	@Override
	public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum event) {
		boolean answerEditText = false;
		String text = null;
		boolean confirm = false;

		switch (event) {
		case YES: {
			Debug.println ("handleKeyEvent : YES");
			answerEditText = true;
			text = getEditTextContent();
			confirm = true;
			Debug.println ("Edit text : SEARCH=", text);

			vibrate();
			break;
		}
		case NO: {
			Debug.println ("handleKeyEvent : NO");
			answerEditText = true;
			// No change
			vibrate();
			break;
		}
		default: {
			super.handleKeyEvent(event);
			break;
		}
		}

		if (answerEditText) {
			// Both YES and NO pop the fragment here; only YES changes the input and refreshes the
			// prompt adapter.
			if (editInput != null){
				if (confirm){
					editInput.setText (text);
					promptAdapter.updatePrompt();
				}
				activity.popFragement();
			}
			else{
				if (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_PROMPT){
					Debug.println ("handleKeyEvent : SHOW_EDIT_TEXT_PARAMETER_TYPE_PROMPT");

					// Sent for YES and NO alike, so on NO the receiver gets null text with confirm
					// false.
					CommunicationHelper.sendPromptResponse(parent, activity.getTabsInformation(), dialogID, text, confirm);

					// Go back to the main menu
					activity.returnToMainMenu();

				}
				else if (
						(callbackAddress || !confirm) && (
								editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS ||
								editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH ||
								editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE
								)){
					// Also catches NO in search mode with newTab set, so a new tab is only opened
					// on YES. Search-in-page with YES and no callback falls through to the last
					// branch.
					Debug.println ("handleKeyEvent : SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS");

					if (callbackAddress){
						// With callbackAddress set this runs on NO too, passing null text.
						activity.addressTypedForHome(text);
					}
					else{
						// Go back to the main menu
						activity.returnToMainMenu();
					}
				}
				else if ((newTab) && (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH)){

					// Example: text "a b" is URL-encoded to "a+b", formatted into the
					// garlezaSearchEngine string and appended to SEARCH_ENGINE_URL. A new tab gets
					// this page, is selected and saved before returning to the browser. If
					// tabsInformation is null nothing happens, and any exception is only logged,
					// leaving this fragment on screen.
					TabsInformation tabsInformation = activity.getTabsInformation();
					if (tabsInformation != null){
						try {
							PageInformation newPageInformation = new PageInformation (com.garleza.browser.manager.BrowserManager.SEARCH_ENGINE_URL + activity.getResources ().getString (R.string.garlezaSearchEngine,
									URLEncoder.encode (text, "UTF-8")));

							TabInformation newTabInformation = tabsInformation.createAndAddNewTab (true, false);
							newTabInformation.addPage (newPageInformation);
							tabsInformation.selectTab(newTabInformation, false);
							tabsInformation.saveTabs (activity);

							CommunicationHelper.justReturnToBrowser(activity, tabsInformation);
						}
						catch (Exception e){
							Debug.printException (e, "Failed to launch new tab witch search : ", text);
						}
					}
					
				}

				else{
					// Reached by area mode on YES or NO (text is null on NO), and by search or
					// search-in-page on YES with no callback and no new tab.
					Debug.println ("handleKeyEvent : Send : ", text);
					Debug.println ("handleKeyEvent : this.editMode : ", editMode);
					CommunicationHelper.sendEditTextResponse (parent, activity.getTabsInformation (), editMode, text);

					// Go back to the main menu
					activity.returnToMainMenu();
				}
			}
		}
	}

	/**
	 * editMode is left unchanged, but handleKeyEvent checks editInput first, so the mode is never
	 * used on this path. editInput must be non-null because its display text is read here.
	 */
	public void initialiazeEditTextFragment (GarlezaBrowserManagerActivity activity, EditInput editInput, PromptAdapter promptAdapter){
		this.activity = activity;
		this.editInput = editInput;
		this.promptAdapter = promptAdapter;

		setTitleInternal("");

		setTextContent (editInput.getDisplayText ());
	}

	/**
	 * Only area, search and search-in-page are accepted; any other mode throws
	 * IllegalArgumentException. newTab is stored for all three but only acted on in search mode.
	 */
	public void initialiazeEditTextFragment (GarlezaBrowserManagerActivity activity, int editMode, boolean newTab){
		if ((editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA) || (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH) || (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE)){
			// Can be use only for Area and search. For prompt use obtainEditTextFragmentPrompt and for address use initialiazeEditTextFragmentAddress
			this.newTab = newTab;
			if (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE){
				initialize (activity, editMode, activity.getResources ().getString (R.string.garlezaMainMenuSearchInPage));
			}
			else{
				initialize (activity, editMode, null);
			}

			setTextContent ("");
		}
		else{
			throw new IllegalArgumentException ("Can be use only for Area and search. For prompt use obtainEditTextFragmentPrompt and for address use initialiazeEditTextFragmentAddress");
		}
	}

	/**
	 * Same mode check as above; newTab is not touched, so it keeps its previous value. The initial
	 * text is trimmed and null becomes empty.
	 */
	public void initialiazeEditTextFragment (GarlezaBrowserManagerActivity activity, int editMode, String initialText){
		if ((editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA) || (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH) || (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE)){
			// Can be use only for Area and search. For prompt use obtainEditTextFragmentPrompt and for address use initialiazeEditTextFragmentAddress
			if (editMode == GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE){
				initialize (activity, editMode, activity.getResources ().getString (R.string.garlezaMainMenuSearchInPage));
			}
			else{
				initialize (activity, editMode, null);
			}

			if (initialText == null){
				setTextContent ("");
			}
			else{
				setTextContent (initialText.trim ());
			}
		}
		else{
			throw new IllegalArgumentException ("Can be use only for Area and search. For prompt use obtainEditTextFragmentPrompt and for address use initialiazeEditTextFragmentAddress");
		}
	}

	public void initialiazeEditTextFragmentAddress (GarlezaBrowserManagerActivity activity, boolean callbackAddress, String initalAdrress){
		this.callbackAddress = callbackAddress;

		initialize (activity, GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, activity.getResources ().getString (R.string.garlezaMainMenuSearchByURL));
		if ((initalAdrress == null) || (initalAdrress.length () == 0)){
			setTextContent ("http://");
		}
		else{
			setTextContent (initalAdrress);
		}
	}

	@Override
	public void setTextContent(String text) {
		Debug.printTrace ("text=", text);
		if (text != null){
			super.setTextContent(text);
		}
		speakText (text);
	}

	/**
	 * Example: title "Search" with empty text gives "Search, " followed by the localized
	 * empty-string phrase, then trimmed. Nothing is spoken if the trimmed result is empty.
	 */
	private void speakText (String text){
		StringBuilder stringBuilder = new StringBuilder();
		if (futureTitle != null && futureTitle.length() > 0) {
			stringBuilder.append(futureTitle);
			stringBuilder.append(", ");
		}
		if (text != null && text.length() > 0) {
			stringBuilder.append(text);
		}
		else {
			stringBuilder.append(GarlezaLocalesDynamic.emptyString(activity,""));
		}

		String speechText = stringBuilder.toString().trim();
		Debug.printTrace("speak text=", speechText);
		if (speechText.length() > 0) {
			launchAudioTask(52, speechText, Boolean.valueOf(true));
		}
	}

	@Override
	public void setTextContent (String text, int cursorIndex){
		Debug.printTrace ("text=", text);
		if (text != null){
			super.setTextContent(text, cursorIndex);
		}
		speakText (text);
	}

	@Override
	public void playAtResume(int cpt) {
		Debug.println ("WARNING : ", cpt);
	}


	/**
	 * The given title is kept because prompt mode is not overridden in initialize; dialogID is
	 * stored for sendPromptResponse.
	 */
	public void initializeEditTextFragmentPrompt (GarlezaBrowserManagerActivity activity, String title, String defaultText, int dialogID){
		initialize (activity, GarlezaConstants.SHOW_EDIT_TEXT_PARAMETER_TYPE_PROMPT, title);
		setDialogID (dialogID);
		if (defaultText == null){
			setTextContent ("");
		}
		else{
			setTextContent (defaultText);
		}
	}

	/**
	 * False until onCreateView finishes; lets setTitleInternal choose between applying the title
	 * now and deferring it.
	 */
	private boolean created = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Here we'll set the title 
		if (futureTitle != null) {
			setTitle(futureTitle, true);
		}

		// Set only after the title is applied, so a title stored earlier is applied here exactly
		// once.
		created = true;

		return view;
	}
}
