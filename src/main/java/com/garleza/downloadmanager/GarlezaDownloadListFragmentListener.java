package com.garleza.downloadmanager;

/**
 * Callbacks from the download list fragment. The key callbacks may receive null when the cursor is
 * on no item. A true return means handled: the fragment vibrates and skips its own handling.
 */
public interface GarlezaDownloadListFragmentListener
{
	/**
	 * Click on an item.
	 */
	void clickOn(GarlezaDownloadElement downloadElement);

	/**
	 * User has pressed on DEL, for the given download element.
	 * 
	 * @param downloadElement
	 *            the download element asking for an action.
	 * @return true if the event was handled: the caller then vibrates and
	 *         stops the event.
	 */
	boolean keyDelPressed(GarlezaDownloadElement downloadElement);

	/**
	 * User has pressed on MENU, for the given download element.
	 * 
	 * @param downloadElement
	 *            the download element asking for an action.
	 * @return true if the event was handled: the caller then vibrates and
	 *         stops the event.
	 */
	boolean keyMenuPressed(GarlezaDownloadElement downloadElement);

	/**
	 * User has pressed on NO, for the given download element.
	 * 
	 * @param downloadElement
	 *            the download element asking for an action.
	 * @return true if the event was handled: the caller then vibrates and
	 *         stops the event.
	 */
	boolean keyNoPressed(GarlezaDownloadElement downloadElement);

	/**
	 * Long click on an item.
	 */
	boolean longClickOn(GarlezaDownloadElement downloadElement);
}
