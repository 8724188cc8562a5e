/*
 * Shows a waiting message while contacts are imported from a file in the background, then shows
 * and reads a success or failure message. The import starts once, on the first onResume, as an
 * AsyncTask on its own single-thread executor. The import reports back through a loading listener
 * that calls publishProgress with true or false. onProgressUpdate then runs on the UI thread, sets
 * ready and changes the text. YES and NO close the screen only after ready is set.
 */
package com.garleza.contacts.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentLoading extends FragmentScreenScrollTextView 
{
	private ContactsHelper.LoadingFinished listener = null;
	private ImportTask importTask = null;
	private boolean ready = false;
	/**
	 * Resource id of a string array whose first entry is the displayed text and whose second is
	 * the read text.
	 */
	private int idStringArray;
	private boolean firstLaunch = true;
	

	public FragmentLoading(int idStringArray) {
		super();
		this.idStringArray = idStringArray;	
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) 
	{
		// Keys are ignored until the import has reported an outcome.
		if(ready)
		{
			switch (event) 
			{
				case YES :
					this.parent.finishCurrentFragment();
				break;
				case NO :
					this.parent.finishCurrentFragment();
				break;
				default:
				break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		View v = super.onCreateView(inflater, container, savedInstanceState);
        setTextContent(parent.getResources().getStringArray(idStringArray)[0], parent.getResources().getStringArray(idStringArray)[1], UtilityBox.READ_MODE.SENTENCE);
		return v;
	}
	
	public class ImportTask extends AsyncTask<Void, Boolean, Void>
	{
		
		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			// Both outcomes set ready, so a failure also lets the user leave the screen.
			if(values.length > 0)
				if(values[0])
				{
					ready = true;
					setTextContent(parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_success)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_success)[1], UtilityBox.READ_MODE.SENTENCE);
					launchAudioTask(50, true);
				}
				else
				{
					ready = true;
					setTextContent(parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_failure)[0], parent.getResources().getStringArray(R.array.garleza_contacts_contact_import_failure)[1], UtilityBox.READ_MODE.SENTENCE);
					launchAudioTask(50, true);
				}
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// The listener is created on the background thread, but publishProgress routes its
			// outcome to onProgressUpdate on the UI thread.
			listener = new ContactsHelper.LoadingFinished() {
				
				@Override
				public void onLoadingFinished() {
					publishProgress(true);
				}
				
				@Override
				public void onLoadingFailed() {
					publishProgress(false);
				}
			};
			
			try
			{
				int nb = Utilities.importAllFileContacts(parent, listener);
				Log.e("Contact", nb + " contacts imported");
			} 
			catch (Throwable e) 
			{
				Log.e("DEBUG", "", e);
				// Any throwable from the import is reported as a failure, so the screen never
				// waits forever on an exception.
				publishProgress(false);
			} 
			return null;
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// firstLaunch keeps later resumes from starting the import again.
		if(firstLaunch)
		{
			if(importTask != null)
				importTask.cancel(true);
			importTask = new ImportTask();
	        ExecutorService executor = Executors.newSingleThreadExecutor();
	        importTask.executeOnExecutor(executor);
	        // Shutting down after submitting still lets the queued task run, and the thread ends
	        // once it is done.
	        executor.shutdown();
	        firstLaunch = false;
		}
	}
}
