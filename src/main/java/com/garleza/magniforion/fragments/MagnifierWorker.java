/*
 * Turns the captured photo into magnifier views with Leptonica and reports back through a Handler.
 * State 1 greys, normalises, binarises and deskews the photo, keeping a 1-bit Pix and encoded
 * bytes of the deskewed original. State 3 moves to the next view mode and builds a bitmap from one
 * of these, state 4 rotates the current bitmap, and state 5 writes the photo to a file and starts
 * OCR. Results return as messages 1, 3 and 5, and failures send message 3 without a bitmap.
 */
package com.garleza.magniforion.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.googlecode.leptonica.android.AdaptiveMap;
import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Skew;
import com.googlecode.leptonica.android.WriteFile;
import com.garleza.magniforion.utils.ViewModeConstants;
import com.garleza.utilities.StateMachine;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MagnifierWorker  extends StateMachine<Void>{
	
	private Context context = null;
	private MagnifierWorkerCallbackHandler magnifierWorkerCallbackHandler; 
	private byte[] photoData = null;
	/**
	 * Width and height come from the processed Pix and stay -1 until pretreatment succeeds, so
	 * rotateBitmap does nothing before then.
	 */
	private int photoWidth = -1, photoHeight = -1, currentRotation;
	private Bitmap imgBitmap;
	private Pix imgPix;
	private byte[] originalPicByte = null;
	
	public MagnifierWorker(MagnifierWorkerCallback _magnifierWorkerCallback, Context _context, byte[] _photoData) {
		super();
		magnifierWorkerCallbackHandler = new MagnifierWorkerCallbackHandler(_magnifierWorkerCallback);
		context = _context;
		photoData = _photoData;
	}

	@Override
	public boolean stateChanged(int currentState, int futureState, Void information) {
		switch(futureState) {
			case 1:
				doImagePretreatment();
				break;
			case 2:
				doPageSegmentation();
				break;
			case 3:
				getNextImage();
				break;
			case 4:
				rotateCurrentImage();
				break;
			case 5:
				prepareLaunchOcr();
				break;
			default:
				break;
		}
		return false;
	}
	
	private void prepareLaunchOcr() {
		// The photo travels by file in the app's own external files folder, named in the intent
		// extras with its length and the processed dimensions.
		File magniforionData = new File(context.getExternalFilesDir(null), "magniforionData");
		try {
			// createNewFile returns false for an existing file, and the stream then overwrites its
			// contents.
			magniforionData.createNewFile();
			OutputStream magniforionDataOut = new FileOutputStream(magniforionData);
			try {
				magniforionDataOut.write(photoData);
			} finally {
				magniforionDataOut.close();
			}
			Intent intent = new Intent("com.garleza.action.VIEW_OCR");
			intent.putExtra("com.garleza.extra.IMAGE_FILEPATH", magniforionData.getPath());
			intent.putExtra("com.garleza.extra.PHOTO_DATA_LENGTH", photoData.length);
			intent.putExtra("com.garleza.extra.PHOTO_WIDTH", photoWidth);
			intent.putExtra("com.garleza.extra.PHOTO_HEIGHT", photoHeight);
			context.startActivity(intent);
			// Message 5 is sent only if the file was written and the activity started; failures
			// are logged and reported as a null image.
			magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(5, null));
		} catch (Throwable e) { Log.e("PhotoMagnifier", "Throwable", e); softExit();}
	}
	
	private void rotateCurrentImage() {
		// The bitmap already carries earlier turns, so only 90 more are applied now, while the
		// total is kept for getNextImage. Example: two presses give 180, and the next view mode is
		// rebuilt turned 180.
		currentRotation += 90;
		rotateBitmap(90);
		magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(3, imgBitmap));
	}
	
	private void getNextImage() {
		// The mode advances before building, so every call, including the first one after
		// pretreatment, shows the mode after the stored one.
		ViewModeConstants.setNextPhotoMode();
		try {
			// The old bitmap is freed before the next one is built, to limit memory use.
			if (imgBitmap != null) {
				imgBitmap.recycle();
				imgBitmap = null;
				System.gc();
			}
			if (ViewModeConstants.isOriginalPhotoMode()) {
				imgBitmap = BitmapFactory.decodeByteArray(originalPicByte, 0, originalPicByte.length);
			} else {
				// The 1-bit Pix is recoloured with the mode's foreground and background colours
				// before it is converted to a bitmap.
				imgPix.set1bppColors(
						ViewModeConstants.getCurrentPhotoModeForegroundColor(), 
						ViewModeConstants.getCurrentPhotoModeBackgroundColor());
				imgBitmap = WriteFile.writeBitmap(imgPix);
			}

		    int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			Point size = new Point();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		    
		    switch(rotation) {
			case Surface.ROTATION_0:
				// On the device model this check matches, with the display at its natural
				// rotation, a further 90 degrees are added to the kept total.
				if (GarlezaDeviceProperties.isBuildModelXperiaE3()) {
			    	 currentRotation += 90;
			     }
			     break;
			}
			if (currentRotation > 0) {
				rotateBitmap(currentRotation);
			}
			magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(3, imgBitmap));
		} catch (Exception e) {
			e.printStackTrace();
			magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(3, null));
		}
	}
	
	private void rotateBitmap(int rotation) {
		if (imgBitmap != null && photoHeight > 0 && photoWidth > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Scaling to the same size may return the very same object, hence the identity checks
            // before either bitmap is recycled.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imgBitmap, imgBitmap.getWidth(), imgBitmap.getHeight(), true);
            if (scaledBitmap != null) { 
	            if (imgBitmap != scaledBitmap) {
		            imgBitmap.recycle();
	            }
	            imgBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
	            if (imgBitmap != scaledBitmap) {
	            	scaledBitmap.recycle();
	            }
            }
		}
	}
	
	private void doPageSegmentation() {
	}
	
	/**
	 * A failure to read, grey or binarise ends in softExit. A failed background normalisation
	 * falls back to a copy of the grey image. A failed deskew falls back to a copy of the
	 * binarised image and leaves originalPicByte unset.
	 */
	private void doImagePretreatment() {
		Pix img = null, imgGray = null, binarized = null;
				
		try {
			img = ReadFile.readMem(photoData);
		}
		catch (Exception e) {
			Log.e("MagnifOrion", "Echec : Lecture de l'image", e);
			softExit();
			return;
		}

		try { 
			if (img.getDepth() > 8) {
				imgGray = Convert.convertRGBToGrayFast(img);
			} else {
				imgGray = img.copy();
			}
		} catch (Exception e) {
			softExit();
			return;
		} 
		
		Pix morph = null;
		try {
			morph = AdaptiveMap.backgroundNormMorph(imgGray);
		} catch (Exception e) {
			Log.e("MagnifOrion", "Echec : Normalisation du fond", e);
			morph = imgGray.copy();
		}
		
		try {
			binarized = Binarize.otsuAdaptiveThreshold(morph);
		} catch (Exception e) {
			Log.e("MagnifOrion", "Echec : Binarisation", e);
			softExit();
			return;
		} 

		Pix rotation = null;
		try {
			rotation = Skew.findSkewAndRotate(binarized);
			// The skew found on the binarised image is applied to the original photo, whose
			// encoded bytes feed the original-photo view mode.
			Pix deskewed = Skew.findSkewAndRotateFromTemplate(binarized, img);
			img.recycle();
			img = deskewed;
			originalPicByte = WriteFile.writeMem(img, 1);
		} catch (Exception e) {
			Log.e("MagnifOrion", "Echec : Rotation", e);
			if (rotation != null) {
				rotation.recycle();
			}
			rotation = binarized.copy();
		}
		imgPix = rotation;
		photoWidth = rotation.getWidth();
		photoHeight = rotation.getHeight();
		// Only the kept 1-bit Pix survives; every intermediate Pix is recycled.
		img.recycle();
		imgGray.recycle();
		morph.recycle();
		binarized.recycle();
		magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(1));
	}
	
	/** Reports the failure (an image of null), so the screen closes instead of waiting. */
	private void softExit() {
		magnifierWorkerCallbackHandler.sendMessage(magnifierWorkerCallbackHandler.obtainMessage(3, null));
	}

	public void release() {
		photoData = null;
		if (imgPix != null) {
			imgPix.recycle();
			imgPix = null;
		}
		if (imgBitmap != null) {
			imgBitmap.recycle();
			imgBitmap = null;
		}
	}
	
	/**
	 * Built on the thread that creates the worker, so the default Handler constructor ties it to
	 * that thread's Looper and the callbacks run there.
	 */
	private class MagnifierWorkerCallbackHandler extends Handler {
		private MagnifierWorkerCallback magnifierWorkerCallback;

		public MagnifierWorkerCallbackHandler(MagnifierWorkerCallback magnifierWorkerCallback) {
			this.magnifierWorkerCallback = magnifierWorkerCallback;
		}

		@Override
		public void handleMessage(Message msg) {
			if (magnifierWorkerCallback != null) {
				switch(msg.what) {
				case 1:
					magnifierWorkerCallback.onPretreatmentFinished();
					break;
				case 3:
					magnifierWorkerCallback.onImageReady(msg.obj == null ? null : (Bitmap) msg.obj);
				    break;
				case 5:
					magnifierWorkerCallback.ocrLaunched();
					break;
				}
			}
		}
	}
}
