/*
 * Shows the downloads held by a BrowserDowloadAdapter and lets the user cancel, hide, delete or
 * open them. YES asks for confirmation through a ValidateDownload listener, or for a finished
 * download first tries to open the file and asks to hide it only if that fails. DEL cancels and
 * removes the item under the cursor without asking. The adapter is shared by the fragment, the
 * list view and each listener, and destroy passes teardown to it.
 */
package com.garleza.browser.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.adapter.BrowserDowloadAdapter;
import com.garleza.browser.download.DownloadDescription;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.utilities.Debug;

import java.util.Map;

/**
 * This class manage the list of downloads presently active/queued/cancelled/succeed/failed
 *
 */
public class FragmentBrowserDownload extends FragmentScreenList implements GarlezaConstants{


	/**
	 * Supplies the list rows and download states, and is also handed to each ValidateDownload.
	 */
	private final BrowserDowloadAdapter browserDowloadAdapter;
	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;

	/**
	 * A null activity throws before the adapter is built.
	 */
	public FragmentBrowserDownload(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
		super (R.string.garlezaBrowserDownloadTitle);

		if (garlezaBrowserManagerActivity == null) {
			throw new NullPointerException ("garlezaBrowserManagerActivity musn't be null !");
		}

		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

		browserDowloadAdapter = new BrowserDowloadAdapter (this.garlezaBrowserManagerActivity);

		mAdapter = browserDowloadAdapter;
	}

	/**
	 * Delete a position on the list
	 * 
	 * @param position    The position to delete
	 */
	private void delete (final int position){
		// Cancels before removing whatever the status is, then speaks a confirmation; a null
		// description does nothing.
		DownloadDescription downloadDescription = browserDowloadAdapter.getDownloadDescription(position);
		if (downloadDescription != null){
			browserDowloadAdapter.cancelDownload(downloadDescription);
			browserDowloadAdapter.removeDownload (downloadDescription);
			garlezaBrowserManagerActivity.speak (garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaBrowserDownloadDeleted));
		}
	}

	/**
	 * A certain position was clicked or we pressed YES on a certain position
	 * 
	 * @param position    The position
	 */
	private void clickOn (final int position){
		// NOT_STARTED and DOWNLOADING ask to cancel, FAILED asks to hide, and SUCCEED asks to hide
		// only when openFile fails. Other statuses do nothing. A listener is only built together
		// with a question id, so the id is never 0 when it is looked up.
		DownloadDescription downloadDescription = browserDowloadAdapter.getDownloadDescription(position);
		if (downloadDescription != null){
			String question;
			int questionResId = 0;
			ValidateDownload validateDownload = null;

			switch (downloadDescription.getDownloadStatus()){
			case NOT_STARTED:
			case DOWNLOADING:{
				// The mode depending on the status
				questionResId = R.string.garlezaBrowserDownloadCancel;
				validateDownload = new ValidateDownload (ValidateDownload.MODE_CANCEL, browserDowloadAdapter, downloadDescription);
				break;
			}
			case FAILED:{
				questionResId = R.string.garlezaBrowserDownloadHide;
				validateDownload = new ValidateDownload (ValidateDownload.MODE_HIDE, browserDowloadAdapter, downloadDescription);
				break;
			}
			case SUCCEED:{
				if (!openFile (downloadDescription)){
					questionResId = R.string.garlezaBrowserDownloadHide;
					validateDownload = new ValidateDownload (ValidateDownload.MODE_HIDE, browserDowloadAdapter, downloadDescription);
				}
				break;
			}
			default:
				break;
			}

			if (validateDownload != null){
				question = garlezaBrowserManagerActivity.getResources ().getString (questionResId);
				garlezaBrowserManagerActivity.showYesNoDialog (question, validateDownload);
			}
		}
	}

	public void cancelAllDownload (){
		browserDowloadAdapter.cancelAllDownloads();
	}

	public void removeAllDownload (){
		browserDowloadAdapter.removeAllDownloads();
	}

	/**
	 * Example: row text " a.pdf " at cursor 0 with 3 rows is spoken as genericListMenuPosition
	 * with "a.pdf", 1 and 3; blank text speaks nothing.
	 */
	@Override
	protected void launchAudioTaskScroll (){
		String text = browserDowloadAdapter.getText(getIndexCursor());
		if (text != null){
			text = text.trim();
			if (text.length () > 0){
				text = parent.getResources ().getString (R.string.genericListMenuPosition, text, getIndexCursor()+1, getRealCount());
				launchAudioTask(61, text, Boolean.valueOf(true));		
			}
		}
	}

	/**
	 * Open the file
	 * 1) Start an intent
	 * 2) Use the mime type
	 * 3) Build the correct URI
	 * 
	 * @param downloadDescription			The downloaddescription
	 * @return								TRUE if file opened correctly, else FALSE
	 */
	private boolean openFile (final DownloadDescription downloadDescription){
		boolean opened = true;
		try{
			Intent intentViewDocument = new Intent("com.garleza.action.GARLEZA_OPEN_DOCUMENT");

			String fullPath = Debug.createMessage("file://", downloadDescription.getFileDestination());
			String extension = "";

			int dotIndex = fullPath.lastIndexOf ('.');
			if (dotIndex > 0) {
				extension = fullPath.substring(dotIndex + 1);
			}	

			intentViewDocument.setDataAndType(Uri.parse(fullPath), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
			// Marks the intent to start in a new task.
			intentViewDocument.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			parent.startActivity(intentViewDocument);
		}
		catch (Exception e){
			Debug.printException (e, "Failed to open : ", downloadDescription);
			opened = false;
		}

		return (opened);

	}

	@Override
	public String getDisplayTextAtPosition (final int position){
			return (browserDowloadAdapter.getText(position));
	}

	@Override
	public int getRealCount() {
		return (browserDowloadAdapter.getRealCount());
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		// The map from the superclass is changed and returned, so DEL and INFOS are handled as
		// screen keys here.
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> eventsList = super.getDestinationTypesList();
		// This element works almost like a screen, but elements can be deleted
		eventsList.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		eventsList.put(FragmentKeyboard.KeyboardEventEnum.INFOS, SkeletonActivity.FragmentScreenType.SCREEN);
		return (eventsList);
	}

	@Override
	public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
		// DEL deletes at the cursor without confirmation. NO returns before the superclass sees
		// the key; every other key reaches it after the switch.
		int position = getIndexCursor();
		switch (event) {
		case YES: {
			clickOn (position);
			break;
		}
		case NO: {
			garlezaBrowserManagerActivity.returnToMainMenu();
			vibrate();

			// Don't call the super
			return;
		}
		case MENU:{
			garlezaBrowserManagerActivity.showDownloadsMenu();
			break;
		}
		case DEL:{
			delete (position);
			break;
		}
		default:
			break;
		}

		// We can now call handleKeyEvent
		super.handleKeyEvent(event);	
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The adapter is set only once listViewMenu exists after super.onCreateView.
		listViewMenu.setAdapter(browserDowloadAdapter);

		setTitle (garlezaBrowserManagerActivity.getResources().getString (R.string.garlezaBrowserDownloadTitle), false);

		return view;
	}

	@Override
	public void onItemClick(final AdapterView<?> av, final View v, final int position, final long l) {
		// In blind mode taps are ignored and YES drives selection.
		if (!parent.isBlindMode){
			clickOn (position);
		}
	}

	@Override
	public void onListTop () {	
		// Do nothing
	}

	@Override
	public void onListBottom () {	
		// Do nothing
	}

	/**
	 * Obtained when we're requested to remove a download
	 */
	static class ValidateDownload implements GarlezaYesNoListener {

		/**
		 * MODE_HIDE removes the entry only; MODE_CANCEL stops the download and then removes it.
		 */
		public static final int MODE_HIDE = 0; 
		public static final int MODE_CANCEL = 1;

		private final int mode;
		private final BrowserDowloadAdapter browserDowloadAdapter;
		private final DownloadDescription downloadDescription;

		ValidateDownload (final int mode, final BrowserDowloadAdapter browserDowloadAdapter, final DownloadDescription downloadDescription){
			this.mode = mode;
			this.browserDowloadAdapter = browserDowloadAdapter;
			this.downloadDescription = downloadDescription;
		}

		@Override
		public void userChooseYes() {
			// Runs only when the user confirms; an unknown mode does nothing.
			switch (mode) {
			case MODE_HIDE: {
				browserDowloadAdapter.removeDownload(downloadDescription);
				break;
			}
			case MODE_CANCEL: {
				Debug.println ("CANCEL : MODE_CANCEL");
				browserDowloadAdapter.cancelDownload(downloadDescription);
				browserDowloadAdapter.removeDownload(downloadDescription);			
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void userChooseNo() {
			// Do nothing
		}
	}	

	/**
	 * Hands teardown to the adapter.
	 */
	public void destroy (){
		browserDowloadAdapter.destroy ();
	}
}
