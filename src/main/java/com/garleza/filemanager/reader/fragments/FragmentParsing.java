/*
 * Loading screen that extracts text from a file in the background and then replaces itself with a
 * FragmentDisplay. Each resume starts a ParseAsync unless one is still alive. onPause marks the
 * task dead, so its result is dropped and the next resume parses again. The task picks an
 * extractor through FactoryExtractor by name and type and writes into the fragment's shared
 * two-entry result array. On success it publishes progress, and the progress handler opens the
 * display. The NO key asks the current extractor to cancel.
 */
package com.garleza.filemanager.reader.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.filemanager.R;
import com.garleza.filemanager.GarlezaAttachmentsReader;
import com.garleza.filemanager.reader.extractor.ExtractorDocuments;
import com.garleza.filemanager.reader.extractor.ExtractorListener;
import com.garleza.filemanager.reader.extractor.FactoryExtractor;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.LinkedList;

import me.corentin.android.tools.TaskCorentin;

public class FragmentParsing extends FragmentScreenLoading
{
	private static final String TAG = FragmentParsing.class.getSimpleName();
	private Resources res = null;
	private String filename = "";
	private String filetype = "";
	private Resources resources = null;
	/**
	 * Shared with ParseAsync and later handed as is to FragmentDisplay. Both entries hold the
	 * extracted text, or they hold the title and body of the invalid-file message.
	 */
	private String[] result = new String[2];
	private ParseAsync thr = null;
	
	

	public FragmentParsing(String fileName, String fileType, Resources res)
	{
		this.res = res;
		this.filename = fileName;
		this.filetype = fileType;
		resources = res;
	}

	


	@Override
	public void playAtResume(int cpt)
	{
		super.playAtResume(cpt);		
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// The task starts on the first resume. A later resume starts a new task if onPause marked
		// the previous one dead.
		if(thr==null || !thr.isAlive)
		{
			thr = new ParseAsync(filename, filetype, resources);
			thr.execute(null);
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setTextContent(res.getStringArray(R.array.garleza_filemanager_loading_parsing)[0], res.getStringArray(R.array.garleza_filemanager_loading_parsing)[1], UtilityBox.READ_MODE.PARAGRAPH);	
		return view;
	}
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {		
		// Only the numeric keyboard is offered while parsing.
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC));
	}

	


	@Override
	public void onPause()
	{
		// Marks the task dead rather than stopping it. Extraction keeps running but will not open
		// the display.
		if(thr!=null)
			thr.kill_me();
		super.onPause();
	
	}
	
    public GarlezaAttachmentsReader fromActivity()
    {
        return (GarlezaAttachmentsReader) super.getActivity();
    }
    
    


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyValue) {
		
		switch (keyValue)
		{
		// Cancelling reaches the extractor only after doBackground has obtained one. Before that
		// the key has no effect here, but it still reaches the base handler below.
		case NO:
			if(thr!=null)
				thr.cancelParsing();
			break;
		default:
			break;
		}
		super.handleKeyEvent(keyValue);
	}
	
	


	private class ParseAsync extends TaskCorentin<Void,Void,Void> implements ExtractorListener
	{
        
        private String fileName = null;
        private String fileType = null;
        private Resources res = null;
        /**
         * Volatile so that a kill_me call from another thread is seen when doBackground checks the
         * flag after extraction.
         */
        private volatile boolean isAlive = true;
        private ExtractorDocuments MyDocument = null;

        public ParseAsync(String fileName, String fileType, Resources res)
        {
            super();
            this.res = res;
            this.fileName = fileName;
            this.fileType = fileType;
        }
        
        public void kill_me()
        {
  
            isAlive = false;
        }
        
        @Override
        protected Void doBackground(Void...voids)
        {
            int extensionIndex = filename.lastIndexOf(".");
            Log.e("FileManager", "extension="+(extensionIndex >= 0 ? fileName.substring(extensionIndex, filename.length()) : ""));
            // Null means no extractor matches this name and type. The invalid-file message then
            // takes the place of the text.
            MyDocument = FactoryExtractor.obtainExtractorDocuments(fileName, fileType);
            if (MyDocument == null) {
                Log.d(TAG, "run : Document is null");
                result[0] = res.getStringArray(R.array.garleza_filemanager_invalid_file)[0];
                result[1] = res.getStringArray(R.array.garleza_filemanager_invalid_file)[1];
            } else {
                Log.d(TAG, "run : Success to obtain document");
                result[0] = MyDocument.extractText(fileName, res, this);
                // The text fills both entries, since FragmentDisplay passes entries 0 and 1 to
                // setTextContent.
                result[1] = result[0];
            }

            // Only a task that was not killed during extraction publishes; otherwise the result
            // stays unused.
            if(isAlive)
            {
                Log.d(TAG, "run : New fragment with display");
                publishProgress(null);
            }
            else
            {
                Log.d(TAG, "run : User canceled parsing");
            }
            return null;
        }

		@Override
		public void ListenProgress(String phase) {
		}

        @Override
        protected void onProgress(Void progress) {
            Log.d(TAG, "onProgress : from intent = "+fromActivity().fromIntent);
            // When the activity was not opened from an intent, the loading screen is finished
            // first. The last launch argument is true only in that case.
            if(!fromActivity().fromIntent)
                parent.finishCurrentFragment();
            
            // Speech still in progress is stopped before the display screen is launched.
            if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
                parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
            
            FragmentScreen frag = new FragmentDisplay(result,filename);
            if(!fromActivity().fromIntent)
            {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
            }
            else
            {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, false);
            }

        }

        public void cancelParsing() {
            if (MyDocument != null)
                MyDocument.cancel();

        }
	}
}
