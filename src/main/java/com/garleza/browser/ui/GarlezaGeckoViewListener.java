package com.garleza.browser.ui;

import org.json.JSONObject;

/**
* This listener is provided to correctly apply some of Télorion actions on the Gecko view
*/
public interface GarlezaGeckoViewListener
{
	/**
	* Called when the GeckoView ask to view some text to be spoken
	* This happens when, outside of blind mode, the user makes a long click on the GeckoView to obtain the current text
	* @param x the x position of the touch
	* @param y the y position of the touch
	**/
	public void showCurrentText(float x, float y);

	/**
	 * To update the information about the touch screen : was there anything on the screen or not
	 * @param pressed true when a finger goes down, false when a finger goes up
	 */
	public void updateTouchSreenStatus(boolean pressed);

	/**
	 * Method called when a click is performed in the gecko view
	 * @param x the x position of the click
	 * @param y the y position of the click
	 * @param deviceID the device of the click
	 * @return true if the click event is consumed
	 **/
	public boolean clickOnScreen(float x, float y, int deviceID);

	/**
	 * When a 3 fingers click, is performed on the GeckoView
	 **/
	public void click3FingersInGeckoView();

	/**
	 * Called each time the GeckoView receives a touch event
	 **/
	public void onTouchScreen();

	/**
	 * Called in blind mode when a click is done with one finger, to repeat the last speak
	 **/
	public void repeatLastSpeak();

	/**
	 * Simple callback to when the GeckoView wants to display a generic prompt.
	 * @param genericPrompMessage the Json message
	 **/
	public void handleGenericPrompt(JSONObject genericPrompMessage);

	/**
	 * Simple callback to when the GeckoView notifies the context of the current edit text in focus.
	 *
	 * @param state A). input state e.g. disabled, password, textarea, etc;
	 * the input states are defined in [nsIDOMHTMLInputElement.idl][] and
	 * [nsIDOMHTMLTextAreaElement.idl][],
	 * B). situations that can be considered as input states, such as
	 * an editable document body or <code>designMode</code> document,
	 * by the same standard as defined for the two IDL's mentioned;
	 * -1 for other controls
	 * @param typeHint Type hint for the control; empty string if not applicable
	 * @param modeHint Mode hint for the control (i.e. inputmode attribute);
	 * empty string if not applicable
	 * @param actionHint Action hint for the control (i.e. enterkeyhint attribute);
	 * empty string if not applicable
	 * @return the value returned to the GeckoView
	 */
	boolean notifyIMEContext(int state, String typeHint, String modeHint, String actionHint);
}
