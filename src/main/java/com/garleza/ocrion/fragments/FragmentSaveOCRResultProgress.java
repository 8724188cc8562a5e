package com.garleza.ocrion.fragments;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.ocrion.OcrFinishedListener;
import com.garleza.ocrion.OcrRunningTaskInterface;
import com.garleza.ocrion.R;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * This class saves the OCR results to <br/>
 * 	- DCIM/OCR for images<br/>
 * 	- ClariaNote/OCR_result_$timeInMilis.txt
 */
public class FragmentSaveOCRResultProgress extends FragmentScreenLoading {

	private static final String TAG = FragmentSaveOCRResultProgress.class.getSimpleName();
	
	/* Variables */
	//Which data to save
	protected boolean saveImage = false;
	protected boolean saveText = false;
	//Status in order not to exit if requested
	protected boolean saveFinished = false;
	protected boolean saveFailed = false;
	//OCR task
	protected OcrRunningTaskInterface ocrRunningTask = null;
	protected AsyncSaveOCRResult asyncSaveOCR = null;
	
	/* Constructor */
	public FragmentSaveOCRResultProgress() {
		super();
	}
	public FragmentSaveOCRResultProgress(OcrRunningTaskInterface ocrRunningTask, boolean saveImage, boolean saveText) {
		super();
		this.ocrRunningTask = ocrRunningTask;
		this.saveImage = saveImage;
		this.saveText = saveText;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (asyncSaveOCR == null) {
			asyncSaveOCR = new AsyncSaveOCRResult();
			asyncSaveOCR.executeOnExecutor(Executors.newCachedThreadPool());
		}
		
		//Return View
		return view;
	}
	
	/* Fragment life-cycle */
	@Override
	public void onDestroy() {
		if (ocrRunningTask != null) {
			// Unregistering stops a later OCR finish from writing the text file after this screen
			// is gone.
			ocrRunningTask.registerOcrListener(null);
			ocrRunningTask = null;
		}
		if (asyncSaveOCR != null) {
			asyncSaveOCR.cancel(true); //May interrupt the save
			asyncSaveOCR  = null;
		}
		super.onDestroy();
	}
	
	
	/* Keyboard events */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		//Call default events behavior
		super.handleKeyEvent(event);
		
		switch (event) {
		case YES:
			//Exit only once the save is over
			if (saveFinished || saveFailed) {
				parent.finishCurrentFragment();
			}
			
			//Break this time in order to ignore everything else
			break;
		}
	}
	
	/**
	 * Progress codes: 0 saving image, 1 image saved, 2 saving text, 3 text saved, -1 any failure.
	 */
	class AsyncSaveOCRResult extends AsyncTask<Void, Integer, Void> implements OcrFinishedListener {
		
		/**
		 * One timestamp is taken per save, so the image and text files get the same OCR_result_
		 * suffix.
		 */
		private long timeMilis = 0;
		
		/**
		 * The OCR task this save works on, kept for the whole save.
		 */
		private final OcrRunningTaskInterface ocrRunningTask = FragmentSaveOCRResultProgress.this.ocrRunningTask;
		
		@Override
		protected Void doInBackground(Void... params) {
			//Get date
			timeMilis = System.currentTimeMillis();
			
			//Check if need to save the picture
			if (saveImage) {
				publishProgress(0);
				realSaveImage();
			}
			//Save the OCR text if needed
			if (!isCancelled() && !saveFailed && saveText) {
				publishProgress(2);
				
				
				
				// OCR still running: the text is written later from onOcrFinished, and this task
				// returns without waiting for it.
				if (ocrRunningTask.isOcrTaskRunning()) {
					//OCR not finished, register the listener
					ocrRunningTask.registerOcrListener(this);
				} else {
					//OCR finished, save the text
					realSaveText();
				}
			}
			
			return null;
		}
		
		public void realSaveImage() {
			//Create folder if it doesn't exist
			File picturesFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/OCR");
			if (!picturesFolder.exists() || !picturesFolder.isDirectory()) {
				picturesFolder.mkdirs();
			}
			
			try {
				Bitmap imageBitmap = BitmapFactory.decodeByteArray(ocrRunningTask.getPhotoData(), 0, ocrRunningTask.getPhotoData().length);
				if (imageBitmap != null) {
					//Save its data
					String savedPictureUrl = Environment.getExternalStorageDirectory() + "/DCIM/OCR/OCR_result_" + timeMilis + ".jpg";
					FileOutputStream out = new FileOutputStream(savedPictureUrl);
					try {
						// The photo bytes are decoded and re-encoded as JPEG at quality 90 rather than
						// copied as they are.
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						
						// Create a ContentValues object to save the picture to gallery.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
						values.put(MediaStore.Images.ImageColumns.DATA, savedPictureUrl);
						
						//Insert it in gallery
						parent.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} finally {
						//Close output
						out.close();
					}
					
					//Finished successfully
					publishProgress(1);
				} else {
					// Photo bytes that cannot be decoded count as a save failure.
					saveFailed = true;
					publishProgress(-1);
				}
			} catch (IOException e) {
				saveFailed = true;
				publishProgress(-1);
				
				//Display stack trace
				Log.w(TAG, "Image save failed", e);
			}
		}
		
		public void realSaveText() {
			File clarianoteFolder = new File(Environment.getExternalStorageDirectory() + "/ClariaNote");
			if (!clarianoteFolder.exists() || !clarianoteFolder.isDirectory()) {
				clarianoteFolder.mkdirs();
			}
			
			try {
				// Open the text file
				FileWriter w = new FileWriter(Environment.getExternalStorageDirectory() + "/ClariaNote/OCR_result_" + timeMilis + ".txt");
				try {
					// Write the OCR text
					w.write(ocrRunningTask.getOcrText());
					// Flush and close the file
					w.flush();
				} finally {
					w.close();
				}
				
				//Successfully save the text
				publishProgress(3);
			} catch (IOException e) {
				publishProgress(-1);
				
				//Display stack trace
				Log.w(TAG, "Text save failed", e);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = -1;
			if (values != null && values.length > 0) {
				progress = values[0];
			}
			String[] loadingMessage = null;
			switch (progress) {
			case 0:
				loadingMessage = parent.getResources().getStringArray(R.array.garleza_ocrion_save_ocr_result_progress_save_image);
				break;
			case 1:
				// An image-saved code ends the save only when no text was requested. Otherwise the
				// screen waits for code 3 or -1.
				if (!saveText) {
					loadingMessage = parent.getResources().getStringArray(R.array.garleza_ocrion_save_ocr_result_progress_save_finished);
					saveFinished = true;
				}
				break;
			case 2:
				loadingMessage = parent.getResources().getStringArray(R.array.garleza_ocrion_save_ocr_result_progress_save_text);
				break;
			case 3:
				loadingMessage = parent.getResources().getStringArray(R.array.garleza_ocrion_save_ocr_result_progress_save_finished);
				saveFinished = true;
				break;
			case -1:
				loadingMessage = parent.getResources().getStringArray(R.array.garleza_ocrion_save_ocr_result_progress_save_failed);
				saveFailed = true;
				break;
			}
			
			// Code 1 while text is still pending, or any unknown code, leaves the current message
			// unchanged.
			if (loadingMessage != null) {
				//Display message
				setTextContent(loadingMessage[0], loadingMessage[1], UtilityBox.READ_MODE.PARAGRAPH);
				//Play audio
				launchAudioTask(50, true);
			}
		}

		@Override
		public void onOcrFinished(String text) {
			//Unregister listener
			ocrRunningTask.registerOcrListener(null);
			
			//Save text
			realSaveText();
		}
		
	}
}
