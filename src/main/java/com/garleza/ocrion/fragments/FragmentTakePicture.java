/*
 * Drives the OCR camera screen. Key presses, clicks and, on some device types, the volume keys
 * take a picture, which goes to FragmentPerformOcr either through the default worker or forced to
 * the local worker. Keys two and three first ask for autofocus. After focus, the next preview
 * frame goes to a background task: one task reads the text orientation with Tesseract and
 * Leptonica, the other reports which document borders show in the frame. Only one such
 * PreviewThread runs at a time, held in currentPreviewThread. Its result string is spoken and the
 * task then releases itself so another can be armed. Taking a picture drops any armed or running
 * detection and disables the triggers until the fragment resumes.
 */
package com.garleza.ocrion.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.leptonica.android.AdaptiveMap;
import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Boxa;
import com.googlecode.leptonica.android.ConnectedComponent;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Edge;
import com.googlecode.leptonica.android.Enhance;
import com.googlecode.leptonica.android.PageSegmentation;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.Skew;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.garleza.SkeletonActivity;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.camera.FragmentTakePictureDefault;
import com.garleza.ocrion.OCRConstants;
import com.garleza.ocrion.OCRLanguageUtils;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrWorkerType;
import com.garleza.ocrion.R;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Implements the TakePictureView, adds an onClick listener and implements the
 * TakePictureViewCallback.
 * 
 */
public class FragmentTakePicture extends FragmentTakePictureDefault implements
		TakePictureViewCallback {

	private static final String TAG = FragmentTakePicture.class.getSimpleName();

	/**
	 * Cleared by prepareTakePicture and set again only in onResume, so every trigger is ignored
	 * from a capture request until the fragment resumes.
	 */
	private boolean buttonsEnabled = true;

	/**
	 * Set by key TWO before autofocus is requested. onAutoFocus consumes it and arms orientation
	 * detection, and onPreviewFrame reads the armed flag below.
	 */
	private boolean caseTwoFocus = false; // Used for case 2 (starting the
											// detection after autofocus)
	private boolean isOrientationDetectThreadPrepared = false;
	private boolean caseThreeFocus = false; // Used for case 3 (starting the
											// detection after autofocus)
	private boolean isBorderDetectThreadPrepared = false;

	/**
	 * Set by key FIVE and cleared by key YES before a capture; onPictureTaken reads it and resets
	 * it.
	 */
	private boolean forceLocalOcr = false;

	/**
	 * The only detection task allowed to exist. onPreviewFrame starts one only while this is null,
	 * and releasePreviewThread cancels it and clears it.
	 */
	private PreviewThread currentPreviewThread = null;

	public FragmentTakePicture() {
		super();
		// Registers this fragment as the receiver of the camera callbacks it implements below:
		// autofocus, picture, preview frame and errors.
		this.setTakePictureViewCallback(this);
	}

	@Override
	public void onDestroy() {
		// Cancels any running detection and clears both armed flags before the superclass tears
		// the fragment down.
		this.releasePreviewThread();
		super.onDestroy();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

		// The superclass handles every event first; the cases below add this screen's own actions.
		super.handleKeyEvent(event);

		switch (event) {
		case YES:
			if (buttonsEnabled) {
				forceLocalOcr = false;
				this.prepareTakePicture();
			} // else a picture is being taken.
			break;
		// Detection does not start here. The flag is consumed in onAutoFocus, which only arms a
		// task for the next preview frame.
		case TWO: // case 2 = Launch orientation detectection
			if (buttonsEnabled) {
				caseTwoFocus = true;
				askAutofocus();
			}
			break;
		case THREE: // case 3 = Launch border detectection
			if (buttonsEnabled) {
				caseThreeFocus = true;
				this.askAutofocus();
			}
			break;
		// Same capture path as YES, but onPictureTaken sends the picture to the local OCR worker.
		case FIVE:
			if (buttonsEnabled) {
				forceLocalOcr = true;
				this.prepareTakePicture();
			} // else a picture is being taken.
			break;
		case MENU:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					getGlobalMenuScreen(), true);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the cloud vision menu or the list of languages fragment.
	 */
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// The setting is checked on every call, so a change to cloud vision takes effect the next
		// time the menu opens.
		return OCRConstants.isCloudVisionEnabled(this.parent) ? new FragmentMenuCloudVisionTakePicture() :
			FragmentOCRLanguageList.createInstance(this.parent);
	}

	// Interface onAutoFocus -----------------

	@Override
	public void onAutoFocus(boolean success) {

		// The success value is ignored, so detection is armed even when focusing failed. If both
		// flags are set, orientation runs and the border flag stays set until a later autofocus.
		if (caseTwoFocus) {
			caseTwoFocus = false;
			prepareOrientationDetectThread();
		} else if (caseThreeFocus) {
			caseThreeFocus = false;
			prepareBorderDetectThread();
		}

	}

	// Interface onClick --------------------------------------

	@Override
	public void onClick(View v) {
		// Goes through the same buttonsEnabled guard as the keys, so repeated clicks during a
		// capture do nothing.
		prepareTakePicture();
	}

	// Other methods ------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		String welcomeMessage = this.parent.getResources().getString(
				R.string.garleza_ocrion_welcome_message_display_flash);

		// The launch counter lives in a private preferences file. The first launch stores 1 and
		// each later launch adds one, stopping once the stored value reaches 200.
		SharedPreferences sharedPref = this.parent.getSharedPreferences(
				"GarlezaOCR_SharedPreferences", Context.MODE_PRIVATE);

		if (!sharedPref.contains("LaunchCount")) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("LaunchCount", 1);
			editor.commit();
		} else {
			int launchCount = sharedPref.getInt("LaunchCount", 0);
			if (launchCount < 200) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("LaunchCount", launchCount + 1);
				editor.commit();
			}
			// The value read here is the one before this launch's increment. The stored count is 9
			// on the tenth launch, so from then on only the first entry of the short message array
			// is spoken instead of the full welcome.
			if (launchCount > 8) {
				String[] splitMessages = this.parent.getResources()
						.getStringArray(
								R.array.garleza_ocrion_welcome_message_short);
				welcomeMessage = splitMessages[0];
			}
		}

		launchAudioTask(52,
				welcomeMessage, true, true);
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		
		boolean needOverrideVolumeButtons = false;
		// Only the listed device types turn their volume keys into a shutter; on every other
		// device all keys go to the superclass.
		GarlezaDeviceProperties.DeviceType type = GarlezaDeviceProperties.getDeviceType();
		if(type.isI9100() || type.isI9195() ||
				type.isI9300() || type.isI9305() ||
				type.isNexus5() || type.isXperiaE3()){
			needOverrideVolumeButtons = true;
		}

		// The volume keys take a picture on these devices
		if (needOverrideVolumeButtons
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP 
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			this.prepareTakePicture();
		} else {
			// The captured volume keys report true, meaning handled; other keys report the
			// superclass result.
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;

	}

	@Override
	public void onPictureTaken(byte[] data) {
		// Resetting the flag here means the next capture uses the default worker unless FIVE is
		// pressed again.
		if (forceLocalOcr) {
			forceLocalOcr = false;
			FragmentPerformOcr.performOcr(this, getParent()
					.getCloudVisionManager(), data, OcrWorkerType.Local);
		} else {
			FragmentPerformOcr.performOcr(this, getParent()
					.getCloudVisionManager(), data);
		}
	}
	
	@Override
	public void onPreviewFrame(byte[] data) {
		
		// Every preview frame arrives here, but a task is created only when none exists and a
		// detection is armed. Clearing the armed flag limits each request to one frame. Each start
		// runs on a newly created cached thread pool.
		if (currentPreviewThread == null) {
	
			if (isOrientationDetectThreadPrepared) {
				currentPreviewThread = new OrientationDetectThread(data);
				isOrientationDetectThreadPrepared = false;
				currentPreviewThread.executeOnExecutor(Executors.newCachedThreadPool());
			} else if (isBorderDetectThreadPrepared) {
				currentPreviewThread = new BorderDetectThread(data);
				isBorderDetectThreadPrepared = false;
				currentPreviewThread.executeOnExecutor(Executors.newCachedThreadPool());
			} 
		}

	}

	@Override
	public void onCameraCreated(boolean success) {
		super.onCameraCreated(success);
	}
	
	@Override
	public void onFaceDetection(Camera.Face[] faces) {

	}

	@Override
	public void onCameraError() {

		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentNotifyMessage(-2,
						getString(R.string.garleza_ocrion_camera_error_display)), false);

	}

	@Override
	public void onPreviewReady() {

	}

	@Override
	public Camera.Parameters appendParameters(Camera.Parameters cameraParameters) {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the capture triggers that prepareTakePicture disabled.
		buttonsEnabled = true;
	}
	
	/**
	 * Casts the parent as OCRionActivity.
	 * @return The OCRionActivity parent.
	 */
	public OCRionActivity getParent(){
		// The cast requires the hosting activity to be an OCRionActivity; onPictureTaken relies on
		// it to reach the cloud vision manager.
		return (OCRionActivity) this.parent;
	}

	// Private methods ----------------------------------------

	private void prepareTakePicture() {
		// Disables all triggers and drops any armed or running detection before the picture is
		// requested; onPictureTaken continues the flow.
		if (buttonsEnabled) {
			buttonsEnabled = false;
			releasePreviewThread();
			takePicture(true);
		}
	}

	protected void prepareOrientationDetectThread() {
		// Arming is refused while a task exists, so a request made during a detection is dropped,
		// not queued.
		if (currentPreviewThread == null) {
			isOrientationDetectThreadPrepared = true;
		}
	}

	protected void prepareBorderDetectThread() {
		if (currentPreviewThread == null) {
			isBorderDetectThreadPrepared = true;
		}
	}

	protected void releasePreviewThread() {
		// Clearing both armed flags first keeps onPreviewFrame from starting a new task on the
		// next frame after the current one is cancelled.
		isOrientationDetectThreadPrepared = false;
		isBorderDetectThreadPrepared = false;
		if (currentPreviewThread != null) {
			// cancel(true) may interrupt the worker. The background code polls isCancelled between
			// steps and recycles the image it holds at each check.
			currentPreviewThread.cancel(true);
			currentPreviewThread = null;
		}
	}

	// Sub Classes --------------------------------------------

	class OrientationDetectThread extends PreviewThread {

		/**
		 * The Tesseract engine is created and ended inside doInBackground. edgePix and isVertical
		 * are produced by imagePretreatment, and blobFilter consumes and recycles edgePix, so
		 * pretreatment must run before pageSegmentation.
		 */
		private TessBaseAPI ocr = null;
		private Pix edgePix = null;

		private boolean isVertical = false;
		private int textOrientation = -1;

		/**
		 * Captures the preview size at creation, since readYUV needs the frame dimensions to
		 * decode the raw bytes.
		 */
		private OrientationDetectThread(byte[] data) {
			this.data = data;
			previewWidth = FragmentTakePicture.this.getPreviewWidth();
			previewHeight = FragmentTakePicture.this.getPreviewHeight();
		}

		// Image PreTreatment -------------------------------------

		private Pix imagePretreatment(Pix image) {
			// Returns a deskewed binary image for segmentation. As side effects it stores a
			// matching deskewed edge image in edgePix and sets the vertical-text flag. Any
			// exception gives null, which doInBackground reports as unknown orientation.
			Pix returnValue = null;

			try {

				// Suppression fond en ton de gris
				Pix imgNorm = AdaptiveMap.backgroundNormMorph(image, 4,
						Math.max(previewWidth, previewHeight) / 64, 200);

				// Binarisation -> avoir blanc sur noir
				Pix imgBin = Binarize.otsuAdaptiveThreshold(imgNorm,
						previewWidth, previewHeight, 0, 0, 0.1F);

				// When get1bppColors of the binary result exceeds 50, the first attempt's images
				// are recycled. The grayscale input is then inverted in place and normalisation
				// and binarisation are redone, so the later steps work on the other polarity.
				if (imgBin.get1bppColors() > 50.0) {
					imgNorm.recycle();
					imgBin.recycle();

					image.invert();
					imgNorm = AdaptiveMap.backgroundNormMorph(image, 4,
							Math.max(previewWidth, previewHeight) / 64, 200);
					imgBin = Binarize.otsuAdaptiveThreshold(imgNorm,
							previewWidth, previewHeight, 0, 0, 0.1F);
				}

				// Deskew -> ajuster l'inclinaison.
				returnValue = Skew.findSkewAndRotateOrth(imgBin);

				// Studying edges
				Pix edgePixTmp = Edge.edgeFilter(imgNorm);
				// The edge image is deskewed using the binary image as template, so its boxes line
				// up with the segmented lines. An edge image left from an earlier call is recycled
				// first.
				if (edgePix != null) {
					edgePix.recycle();
				}
				edgePix = Skew.findSkewAndRotateFromTemplateOrth(imgBin,
						edgePixTmp);
				edgePixTmp.recycle();

				isVertical = Skew.findTextVertical(imgBin);

				imgNorm.recycle();
				imgBin.recycle();

			} catch (Exception e) {
				Log.w(TAG, "Exception while performing imagePretreatment", e);
				returnValue = null;
			}

			return returnValue;
		}

		private void blobFilter(Boxa boxa) {

			// Removes the boxes whose edge pixel ratio is below the threshold

			int n = boxa.getCount();
			// Each box is cropped from edgePix, and a box is removed when its crop is absent or
			// has get1bppColors below 1.0. newN counts the boxes still present, so after k
			// removals original box i sits at index i - k. With three boxes where the first two
			// fail, i=0 removes index 0 and i=1 removes index 0 again.
			int newN = n;

			Pixa pixaEdge = Pixa.createFromPixBoxa(edgePix, boxa);
			// edgePix is recycled as soon as it is cropped, so blobFilter works once per
			// pretreatment.
			edgePix.recycle();
			edgePix = null;
			double ratio = 0;

			for (int i = 0; i < n; i++) {
				Pix b = pixaEdge.getPix(i);
				if (b != null) {
					ratio = b.get1bppColors();
				} else {
					ratio = 0.0;
				}
				if (ratio < 1.0) {
					if (boxa.removeBox(i - (n - newN))) {
						newN--;
					}
				}
			}
			pixaEdge.recycle();
		}

		// Page Segmentation ------------------------------------

		private Pixa pageSegmentation(Pix image) {

			Pixa returnValue = null;

			// Automatic page segmentation
			this.ocr.setPageSegMode(3);
			// The text-line boxes found in mode 3 are filtered by edge content and then cut out of
			// the image into a Pixa. Returns null when Tesseract gives no boxes.
			this.ocr.clear();
			this.ocr.setImage(image);

			Boxa boxa = this.ocr.getBoxaTextLines();

			if (boxa != null) {

				blobFilter(boxa);

				returnValue = Pixa.createFromPixBoxa(image, boxa);
				boxa.recycle();

			}

			return returnValue;
		}

		// Orientation Detect (with Pixa) -----------------------

		private int orientationDetect(Pixa boxa) {

			boolean scaleDownPixNeeded = false;

			// Only the middle half of the lines by height is kept, then sorted by width, and the
			// test starts at the middle of that list. With 10 lines, sorted indices 2 to 6 are
			// kept (loop 5), and the first line tested is filtered index 2, the median width.
			int returnValue = -1;

			int wi = boxa.size();
			int endLoop = (int) Math.floor(wi * 0.75F);
			int beginLoop = (int) Math.floor(wi * 0.25F);
			int loop = (int) Math.floor(wi * 0.5F);
			int nbTryStart = loop;
			int nbTry = 0;

			int iTestOrient0 = 100;
			int iTestOrient180 = 0;
			int iTestOrient = nbTryStart / 2;
			int confMax = 0;

			// Single text line segmentation
			this.ocr.setPageSegMode(7);

			// Tri par hauteur croissante

			Pixa boxasSort;
			boxasSort = boxa.sort(6, 1);

			Pixa boxasFiltered = Pixa.createPixa(loop);

			// Filter the 25% smaller and 25% bigger
			for (int i = beginLoop; i < endLoop; i++) {
				boxasFiltered.addPix(boxasSort.getPix(i), 2);
				boxasFiltered.addBox(boxasSort.getBox(i), 2);
			}

			// Sorting by ascending width
			Pixa boxasTriOrient;
			boxasTriOrient = boxasFiltered.sort(5, 1);

			try {

				Pix imgTestOrient = boxasTriOrient.getPix(iTestOrient);

				// If the no pix are found, try another
				while (imgTestOrient == null && nbTry < nbTryStart) {
					// A missing line image makes the search alternate around the middle. With
					// nbTryStart 5 it tries index 1, then 3, then 0, then 4.
					nbTry++;
					if (nbTry % 2 == 0) {
						iTestOrient = nbTryStart / 2 + nbTry / 2;
					} else {
						iTestOrient = nbTryStart / 2 - (nbTry + 1) / 2;
					}
					imgTestOrient = boxasTriOrient.getPix(iTestOrient);

				}

				// Lines taller than 30 pixels are scaled to a height of 30, so a 60-pixel line
				// uses a factor of 0.5. Only a scaled copy is recycled below; an unscaled image
				// comes from the Pixa, which finally recycles.
				scaleDownPixNeeded = boxasTriOrient.getPix(iTestOrient)
						.getHeight() > 30.0F;

				// If the image is too big, it may not be recognized by OCR.
				// Scaling it down will be helpful.
				if (scaleDownPixNeeded) {
					imgTestOrient = Scale.scale(
							boxasTriOrient.getPix(iTestOrient), 30.0F
									/ (imgTestOrient.getHeight() + 0.0F));
				} else {
					imgTestOrient = boxasTriOrient.getPix(iTestOrient);
				}

				this.ocr.clear();
				this.ocr.setImage(imgTestOrient);

				// Confidence on the upright line is measured first, and the getUTF8Text result is
				// discarded. A confidence of 85 or more returns 0 at once without trying the
				// rotated line; the finally block still runs.
				iTestOrient0 = this.ocr.meanConfidence();
				this.ocr.getUTF8Text();

				if (iTestOrient0 >= 85) {

					if (scaleDownPixNeeded) {
						imgTestOrient.recycle();
					}
					return 0;

				}

				Pix imgTestOrient180 = Rotate.rotate180(imgTestOrient);

				this.ocr.clear();
				this.ocr.setImage(imgTestOrient180);

				iTestOrient180 = this.ocr.meanConfidence();
				this.ocr.getUTF8Text();

				confMax = Math.max(iTestOrient0, iTestOrient180);

				if (scaleDownPixNeeded) {
					imgTestOrient.recycle();
				}
				imgTestOrient180.recycle();

			} catch (Exception e) {
				Log.w(TAG, "Error while executing orientationDetect", e);
			} finally {
				boxasSort.recycle();
				boxasFiltered.recycle();
				if (boxasTriOrient != null) {
					boxasTriOrient.recycle();
				}
			} // end catch

			// A direction is reported only when the better confidence is at least 70 and the two
			// differ by more than 4. For example, 80 against 60 gives 0, 60 against 80 gives 180,
			// and 72 against 70 gives -1 (unknown). An exception leaves confMax at 0, which also
			// gives -1.
			if (confMax >= 70 && Math.abs(iTestOrient0 - iTestOrient180) > 4) {
				returnValue = iTestOrient0 > iTestOrient180 ? 0 : 180;
			} else {
				returnValue = -1;
			}

			return returnValue;
		}

		// Do In Background ----------------------------------------

		@Override
		protected Void doInBackground(Void... params) {

			// Runs decode, pretreatment, segmentation and the orientation test in order. After
			// each step it checks isCancelled, and on cancellation it only recycles the current
			// image and publishes nothing. Any other outcome publishes one message, which
			// onProgressUpdate speaks before releasing the task.
			if (data != null) {
				try {
					this.ocr = new TessBaseAPI();

					// A fresh engine is initialised for each detection with the current language's
					// getIso3Language value and is ended in finally.
					this.ocr.init(OCRConstants.OCR_TESSERACT_DIRECTORY, OCRLanguageUtils
							.getCurrentLanguage(parent).getIso3Language());

					if (!isCancelled()) {

						Pix image = ReadFile.readYUV(data, previewWidth,
								previewHeight);

						if (isCancelled()) {
							image.recycle();
						} else {

							// Image retreatment
							Pix imgClean = imagePretreatment(image);
							image.recycle();

							if (imgClean == null) {
								publishProgress(parent.getResources()
										.getStringArray(
												R.array.garleza_ocrion_orientation_detect_unknown)[1]);
							} else if (isCancelled()) {
								imgClean.recycle();
							} else {

								// Page Segmentation
								Pixa lines = pageSegmentation(imgClean);
								imgClean.recycle();

								// A segmentation with no usable line is reported as no text rather
								// than as unknown orientation.
								if (lines == null || lines.getWidth() == 0) {
									publishProgress(parent.getResources()
											.getStringArray(
													R.array.garleza_ocrion_orientation_detect_notext)[1]);
								} else if (isCancelled()) {
									lines.recycle();
								} else {

									// Orientation Detect
									int orient = orientationDetect(lines);
									lines.recycle();
									if (orient == -1) {

										String message = parent
												.getResources()
												.getStringArray(
														R.array.garleza_ocrion_orientation_detect_unknown)[1];
										publishProgress(message);

									} else {

										// Messages -----------------------------

										String message = "";

										// The spoken orientation combines the camera rotation, a
										// 90-degree term for vertical text and the detected 0 or
										// 180; the double modulo keeps the result between 0 and
										// 359. Rotation 90, horizontal text and orient 180 give
										// 360 - (90 + 180) = 90. Rotation 270, vertical text and
										// orient 0 give 360 - 180 = 180.
										int confertedVertical = isVertical ? 90
												: 0;
										int rotation = getCameraParameters()
												.getInt("rotation");
										rotation = (rotation + 360) % 360;
										textOrientation = ((360 - (rotation
												- confertedVertical + orient)) % 360 + 360) % 360;

										// Only exact multiples of 90 have a message; any other
										// value leaves the empty string, which is still published.
										switch (textOrientation) {

										case 0:
											message = getString(R.string.garleza_ocrion_orientation_detect_0degree);
											break;
										case 90:
											message = getString(R.string.garleza_ocrion_orientation_detect_90degree);
											break;
										case 180:
											message = getString(R.string.garleza_ocrion_orientation_detect_180degree);
											break;
										case 270:
											message = getString(R.string.garleza_ocrion_orientation_detect_270degree);
											break;
										}

										publishProgress(message);

									}

								}// end if/else cancelled
							}// end if/else lines
						}// end if/else cancelled
					} // end if cancelled

				} catch (Exception e) {

					// Any failure, including engine initialisation, is reported as unknown
					// orientation.
					Log.w(TAG,
							"Exception while checking orientation detect", e);

					String s = parent
							.getResources()
							.getStringArray(
									R.array.garleza_ocrion_orientation_detect_unknown)[1];
					publishProgress(s);
				} finally {
					if (this.ocr != null) {
						this.ocr.end();
						this.ocr = null;
					}
				}
			}

			return null;
		}

	}

	/**
	 * Finds the document in a preview frame and reports which of its four borders lie inside the
	 * frame. Each Leptonica object it allocates is registered in pixsInUse or boxasInUse, so a
	 * single releaseResourcesInUse call frees whatever is still held when a step fails, is
	 * cancelled or finishes.
	 */
	class BorderDetectThread extends PreviewThread {

		ArrayList<Pix> pixsInUse = null;
		ArrayList<Boxa> boxasInUse = null;

		// Constructor --------------------------------------------

		private BorderDetectThread(byte[] data) {
			this.data = data;
			previewWidth = FragmentTakePicture.this.getPreviewWidth();
			previewHeight = FragmentTakePicture.this.getPreviewHeight();

			pixsInUse = new ArrayList<Pix>();
			boxasInUse = new ArrayList<Boxa>();
		}

		// Utils Tools
		// -------------------------------------------------

		private void releaseResourcesInUse() {

			// Recycles each object still registered. Objects passed to releasePixInUse or
			// releaseBoxaInUse were removed from the lists there and are not touched again.
			for (Pix p : pixsInUse) {
				if(p != null) p.recycle();
			}
			for (Boxa b : boxasInUse) {
				if(b != null) b.recycle();
			}

		}

		private void declarePixInUse(Pix p) {
			if (p != null) {
				pixsInUse.add(p);
			}
		}

		/**
		 * Removing the object from the registry together with its recycle keeps the final sweep
		 * from freeing it a second time.
		 */
		private void releasePixInUse(Pix p) {
			if (p != null) {
				pixsInUse.remove(p);
				p.recycle();
			}
		}

		private void declareBoxaInUse(Boxa b) {
			if (b != null) {
				boxasInUse.add(b);
			}
		}

		private void releaseBoxaInUse(Boxa b) {
			if (b != null) {
				boxasInUse.remove(b);
				b.recycle();
			}
		}

		/**
		 * Publishes the no-border message; onProgressUpdate then speaks it and releases the task.
		 */
		private void exitError() {

			// Exit
			this.publishProgress(new String[] { getResources().getString(
					R.string.garleza_ocrion_borderdetect_no_border) });

		}

		// Image Pretreatment
		// -------------------------------------------------------

		private Pix imagePretreatment() {

			// Builds an upright edge image of the frame: converted to gray, reduced, balanced,
			// sharpened, deskewed and turned to match the camera rotation. Each new image is
			// registered before the one it replaces is released, so at every cancellation check
			// the registry holds exactly the images still alive.
			Pix returnValue = null;

			try {

				// Constants
				final int edgeImageThreshold_1 = 2;
				final int edgeImageThreshold_2 = 15;
				final float reductionRatio = 200;
				
				// data copy.
				Pix pix = ReadFile.readYUV(data, previewWidth, previewHeight);
				declarePixInUse(pix);

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				if (pix.getDepth() > 8) {

					// Grayscale conversion
					Pix pix2 = Convert.convertRGBToGrayFast(pix);
					declarePixInUse(pix2);
					releasePixInUse(pix);
					pix = pix2;
				}

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// Resizes image for better performance.
				float scale = reductionRatio
						/ Math.min(pix.getWidth(), pix.getHeight());
				// Brings the shorter side down to 200 pixels: a 640 by 480 frame gives 200/480,
				// about 0.417, and becomes about 267 by 200. A shorter side below 200 gives a
				// scale above 1 and is left as it is.
				if (scale <= 1.0F) {
					Pix pix2 = Scale.scale(pix, scale);
					declarePixInUse(pix2);
					releasePixInUse(pix);
					pix = pix2;
				}

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// Background balance (lighting balance)
				Pix pixNorm = AdaptiveMap.backgroundNormMorph(pix);
				declarePixInUse(pixNorm);
				releasePixInUse(pix);
				pix = pixNorm;

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// Sharpening
				Pix pixSharpened = Enhance.unsharpMasking(pix, 1, 1.0F);
				declarePixInUse(pixSharpened);
				releasePixInUse(pix);
				pix = pixSharpened;

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// Binarization
				Pix pixBW = Binarize.otsuAdaptiveThreshold(pix);
				// The binary image serves only for skew detection; the edge filter below runs on
				// the sharpened gray image.
				declarePixInUse(pixBW);

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// getting border image.
				Pix pixEdge = Edge.edgeFilter(pix, edgeImageThreshold_1,
						edgeImageThreshold_2);
				declarePixInUse(pixEdge);

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				releasePixInUse(pix);
				pix = null;

				// Skew detection (angle)
				float skewAngle = Skew.findSkew(pixBW);

				// Folds the skew into the range -45 to 45 degrees, so 50 becomes -40 and -60
				// becomes 30.
				if (skewAngle > 45.0f) {
					skewAngle = skewAngle - 90.0f;
				} else if (skewAngle < -45.0f) {
					skewAngle = skewAngle + 90.0f;
				}

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// To take the skew detection into accunt for better border
				// detection
				Pix rotated = Rotate.rotate(pixEdge, skewAngle, false);
				// The rotated edge image replaces pixEdge; the binary image is not needed after
				// skew detection.
				declarePixInUse(rotated);
				releasePixInUse(pixBW);
				releasePixInUse(pixEdge);
				pixBW = null;
				pixEdge = rotated;

				if (isCancelled()) {
					releaseResourcesInUse();
					return returnValue;
				}

				// Image Orientation
				int rotation = getCameraParameters().getInt("rotation");
				int orient = (rotation + 360) % 360;

				switch (orient) {
				case 90:
					rotated = Rotate.rotateOrth(pixEdge, 1);
					declarePixInUse(rotated);
					releasePixInUse(pixEdge);
					pixEdge = rotated;
					break;
				case 180:
					rotated = Rotate.rotate180(pixEdge);
					declarePixInUse(rotated);
					releasePixInUse(pixEdge);
					pixEdge = rotated;
					break;
				case 270:
					rotated = Rotate.rotateOrth(pixEdge, -1);
					declarePixInUse(rotated);
					releasePixInUse(pixEdge);
					pixEdge = rotated;
					break;
				}

				returnValue = pixEdge;

			} catch (Exception e) {
				Log.w(TAG,
						"Exception while performing image pretreatment in border detect",
						e);
				returnValue = null;
			}

			return returnValue;
		}

		// Find Boxes
		// Containing------------------------------------------------

		private int getTextBlockReduction(int width) {
			// Returns the largest i from 5 down to 1 with width > 2i, else 0: width 11 gives 5,
			// width 7 gives 3, width 2 gives 0. findDocumentBoxIndex shrinks each text block by
			// this amount on both sides, so a block touching a container's edge can still count as
			// inside.
			int maxDivider = 5;
			int result = 0;

			for (int i = maxDivider; i > 0; i--) {
				if (width > i * 2) {
					result = i;
					break;
				}
			}

			return result;
		}

		private ArrayList<Rect> boxaToRectList(Boxa boxa) {

			// List order matches Boxa indices, which findDocumentBoxIndex and the caller rely on
			// when they map an index back to boxes. A null Boxa yields an empty list.
			ArrayList<Rect> returnList = new ArrayList<Rect>();

			if (boxa != null) {
				int n = boxa.getCount();
				Rect boxRect;
				Box b;
				for (int i = 0; i < n; i++) {
					b = boxa.getBox(i);
					boxRect = new Rect(b.getX(), b.getY(), b.getX()
							+ b.getWidth(), b.getY() + b.getHeight());
					returnList.add(boxRect);
				}
			}

			return returnList;
		}

		private int findDocumentBoxIndex(int surfaceMin,
				ArrayList<Rect> boundBoxes, Boxa boxes) {

			// Returns the index in boundBoxes of the candidate whose contained text blocks have
			// the largest total area. It returns -1 when no candidate of at least surfaceMin
			// contains a block. Ties keep the earlier index because the comparison is strict.
			int returnValue = -1;

			int maxSurfaceContainedBoxes, surfaceContainedBoxes, boxSurface;
			int minTextBlockWidthReduction, minTextBlockHeightReduction;
			int n, m;
			Rect boxContainerRect, boxTextRect;
			Box textBoxParentTmp;

			maxSurfaceContainedBoxes = 0;

			n = boundBoxes.size();
			for (int i = 0; i < n; i++) {

				surfaceContainedBoxes = 0;

				// Candidate container box
				boxContainerRect = boundBoxes.get(i);
				boxSurface = (boxContainerRect.right - boxContainerRect.left)
						* (boxContainerRect.bottom - boxContainerRect.top);

				// Only boxes large enough may contain the document
				if (boxSurface >= surfaceMin) {

					// Sum the surface of the text blocks it contains
					m = boxes.getCount();
					// Containment is tested on each shrunk block, but the area added is the
					// block's full width times height.
					for (int j = 0; j < m; j++) {
						textBoxParentTmp = boxes.getBox(j);
						minTextBlockWidthReduction = getTextBlockReduction(textBoxParentTmp
								.getWidth());
						minTextBlockHeightReduction = getTextBlockReduction(textBoxParentTmp
								.getHeight());
						boxTextRect = new Rect(textBoxParentTmp.getX()
								+ minTextBlockWidthReduction,
								textBoxParentTmp.getY()
										+ minTextBlockHeightReduction,
								textBoxParentTmp.getX()
										+ textBoxParentTmp.getWidth()
										- minTextBlockWidthReduction,
								textBoxParentTmp.getY()
										+ textBoxParentTmp.getHeight()
										- minTextBlockHeightReduction);

						if (boxContainerRect.contains(boxTextRect)) {
							surfaceContainedBoxes += textBoxParentTmp
									.getWidth()
									* textBoxParentTmp.getHeight();
						}

					}

				}

				// Select the box containing the largest text surface.
				if (surfaceContainedBoxes > 0
						&& maxSurfaceContainedBoxes < surfaceContainedBoxes) {
					maxSurfaceContainedBoxes = surfaceContainedBoxes;
					returnValue = i;
				}

			}

			return returnValue;
		}

		private ArrayList<Rect> findBoundBoxesFromEdges(Boxa boxes, Pix image) {

			ArrayList<Rect> returnValue = new ArrayList<Rect>();
			ArrayList<Rect> edgeCandidates = new ArrayList<Rect>();

			int topBorderErrorMargin, bottomBorderErrorMargin, rightBorderErrorMargin, leftBorderErrorMargin;

			// Margins are 1% of each side. For a 267 by 200 image that gives left 3 and right 264,
			// top 2 and bottom 198.
			leftBorderErrorMargin = Math.round(0.01F * image.getWidth());
			rightBorderErrorMargin = image.getWidth() - leftBorderErrorMargin;
			topBorderErrorMargin = Math.round(0.01F * image.getHeight());
			bottomBorderErrorMargin = image.getHeight() - topBorderErrorMargin;

			Box b;
			Rect boxRect;
			int n = boxes.getCount();
			for (int i = 0; i < n; i++) {
				// A component spanning nearly the full height and lying within the side margins
				// counts as a vertical edge line. It yields two candidates: the image left of its
				// right side and the image right of its left side. A full-width component yields
				// the top and bottom parts the same way, and the vertical test wins when both
				// hold.
				b = boxes.getBox(i);
				boxRect = new Rect(b.getX(), b.getY(), b.getX() + b.getWidth(),
						b.getY() + b.getHeight());

				// Checking for edges
				if (b.getHeight() >= image.getHeight()
						- topBorderErrorMargin
						&& boxRect.left >= leftBorderErrorMargin
						&& boxRect.right <= rightBorderErrorMargin) {
					// left part
					edgeCandidates.add(new Rect(0, 0, boxRect.right, image.getHeight()));
					// right part
					edgeCandidates.add(new Rect(boxRect.left, 0, image.getWidth(), image
							.getHeight()));
				} else if (b.getWidth() >= image.getWidth()
						- leftBorderErrorMargin
						&& boxRect.top >= topBorderErrorMargin
						&& boxRect.bottom <= bottomBorderErrorMargin) {
					// top part
					edgeCandidates.add(new Rect(0, 0, image.getWidth(), boxRect.bottom));
					// bottom part
					edgeCandidates.add(new Rect(0, boxRect.top, image.getWidth(), image
							.getHeight()));
				}

			}

			// Adding potential borders
			for (Rect r : edgeCandidates) {
				returnValue.add(r);
			}

			return returnValue;
		}

		private void handleDocumentBoxFound(int docBoxIndex, Rect rect,
				Pix image) {

			// A border counts as visible when the document rectangle stops more than 1% short of
			// that side of the image. A rectangle reaching every side gives n = 0 and the
			// no-border message.
			if (docBoxIndex > -1) {

				int topBorderErrorMargin, bottomBorderErrorMargin, rightBorderErrorMargin, leftBorderErrorMargin;
				boolean topBorder, bottomBorder, rightBorder, leftBorder;
				StringBuilder borderMessage;

				topBorderErrorMargin = Math.round(0.01F * image.getHeight());
				bottomBorderErrorMargin = Math.round(0.01F * image.getHeight());
				rightBorderErrorMargin = Math.round(0.01F * image.getWidth());
				leftBorderErrorMargin = Math.round(0.01F * image.getWidth());

				// Display results -----------------------------------------------------------------
				// border detection 
				leftBorder = rect.left > leftBorderErrorMargin;
				rightBorder = rect.right < image.getWidth()
						- rightBorderErrorMargin;
				topBorder = rect.top > topBorderErrorMargin;
				bottomBorder = rect.bottom < image.getHeight()
						- bottomBorderErrorMargin;

				// Message
				int n = 0;

				borderMessage = new StringBuilder();
				if (topBorder) {
					n++;
					borderMessage.append(getResources().getString(
							R.string.garleza_ocrion_borderdetect_top_border));
					borderMessage.append(", ");
				}
				if (bottomBorder) {
					n++;
					borderMessage.append(getResources().getString(
							R.string.garleza_ocrion_borderdetect_bottom_border));
					borderMessage.append(", ");
				}
				if (leftBorder) {
					n++;
					borderMessage.append(getResources().getString(
							R.string.garleza_ocrion_borderdetect_left_border));
					borderMessage.append(", ");
				}
				if (rightBorder) {
					n++;
					borderMessage.append(getResources().getString(
							R.string.garleza_ocrion_borderdetect_right_border));
					borderMessage.append(", ");
				}

				// switch output case
				switch (n) {
				// Zero borders fall to default. For one to three borders, the trailing comma and
				// space are cut and the formatted count is put in front; top and left, for
				// example, give the count 2 followed by the two names.
				default:
					exitError();
					break;
				case 1:
				case 2:
				case 3:
					borderMessage.delete(borderMessage.length() - 2, borderMessage.length());

					String borderCountPrefix = getResources().getString(
							R.string.garleza_ocrion_borderdetect_x_borders, n)
							+ " ";
					borderMessage.insert(0, borderCountPrefix);

					this.publishProgress(new String[] { borderMessage.toString() });

					break;
				case 4:
					this.publishProgress(new String[] { getResources()
							.getString(
									R.string.garleza_ocrion_borderdetect_all_borders) });
					break;
				}

			}
		}

		// Do in Background
		// ----------------------------------------------------------

		@Override
		protected Void doInBackground(Void... params) {

			try {

				int docBoxIndex;

				Pix imgCleanPix, pixTmp2;
				Boxa boxes, boxesTextBlocks;
				Box boxRect = null;
				ArrayList<Rect> boundBoxes;

				float backgroundThreshold;
				int minSurface;
				Rect boxContainerRect;

				// Image Detection -----------------------------------------------------------------

				// Pre-processing Image
				imgCleanPix = imagePretreatment();

				// The edge image's connected components become container candidates and its
				// text-line regions become text blocks. The container holding the most text is
				// then chosen; if none qualifies, half-image regions bounded by long edge lines
				// are tried instead.
				if (imgCleanPix == null) {
					releaseResourcesInUse();
					exitError();
					return null;
				}

				// Connected components
				boxes = ConnectedComponent.findConnectedComponents(imgCleanPix);
				declareBoxaInUse(boxes);

				if (boxes == null || boxes.getCount() == 0) {
					releaseResourcesInUse();
					exitError();
					return null;
				}
				if (isCancelled()) {
					releaseResourcesInUse();
					return null;
				}

				pixTmp2 = PageSegmentation.getTextLineRegions(imgCleanPix);
				declarePixInUse(pixTmp2);

				boxesTextBlocks = ConnectedComponent
						.findConnectedComponents(pixTmp2);

				declareBoxaInUse(boxesTextBlocks);

				releasePixInUse(pixTmp2);
				pixTmp2 = null;

				if (boxesTextBlocks == null
						|| boxesTextBlocks.getCount() == 0) {
					releaseResourcesInUse();
					exitError();
					return null;
				}
				if (isCancelled()) {
					releaseResourcesInUse();
					return null;
				}

				// ---------------------------------------------------------------------

				// Document Box Isolation: the document covers at least 10% of
				// the image
				backgroundThreshold = 0.1F;
				// A container must cover at least 10% of the image, which is 5340 pixels for a 267
				// by 200 image.
				minSurface = Math.round(backgroundThreshold
						* imgCleanPix.getWidth() * imgCleanPix.getHeight());

				docBoxIndex = findDocumentBoxIndex(minSurface,
						boxaToRectList(boxes), boxesTextBlocks);

				// Finding potential borders
				if (docBoxIndex > -1) {
					// The coordinates are read into a Rect for handleDocumentBoxFound; boxRect
					// then holds a copy, which is recycled after the branches.
					boxRect = boxes.getBox(docBoxIndex);
					boxContainerRect = new Rect(boxRect.getX(),
							boxRect.getY(), boxRect.getX()
									+ boxRect.getWidth(),
							boxRect.getY() + boxRect.getHeight());
					boxRect = boxes.getBoxCopy(docBoxIndex);

					handleDocumentBoxFound(docBoxIndex,
							boxContainerRect, imgCleanPix);

				} else {

					// Finding potential borders
					boundBoxes = findBoundBoxesFromEdges(boxes,
							imgCleanPix);

					if (!boundBoxes.isEmpty()) {
						docBoxIndex = findDocumentBoxIndex(
								minSurface, boundBoxes,
								boxesTextBlocks);
					}

					if (docBoxIndex > -1) {
						boxContainerRect = boundBoxes
								.get(docBoxIndex);
						// A Box is built from the chosen half-image region, so a Box exists for
						// the recycle after the branches here too.
						boxRect = new Box(boxContainerRect.left,
								boxContainerRect.top,
								boxContainerRect.right
										- boxContainerRect.left,
								boxContainerRect.bottom
										- boxContainerRect.top);
						handleDocumentBoxFound(docBoxIndex,
								boundBoxes.get(docBoxIndex),
								imgCleanPix);
					} else {
						// Error Exit
						exitError();
					}

				}

				if (boxRect != null) {
					boxRect.recycle();
				}
				releasePixInUse(imgCleanPix);

				releaseBoxaInUse(boxes);
				releaseBoxaInUse(boxesTextBlocks);

			} catch (Exception e) {
				Log.w(TAG, "Exception while preforming border detect", e);
				exitError();
			}

			// Releases every remaining resource
			releaseResourcesInUse();
			return null;
		}

	}
	
	/***
	 * Support class for threaded classes that are based on the preview image.
	 */
	abstract class PreviewThread extends AsyncTask<Void, String, Void> {

		/**
		 * The raw preview frame and its size, set by each subclass constructor. Subclasses publish
		 * strings as progress and return nothing.
		 */
		protected byte[] data = null;
		protected int previewWidth = -1;
		protected int previewHeight = -1;

		// onProgress ------------------------------------------------

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			// Runs on the UI thread. The first published string is spoken, then
			// releasePreviewThread clears currentPreviewThread so a new detection can be armed.
			if (progress != null && progress.length > 0) {
				FragmentTakePicture.this.launchAudioTask(52,
						progress[0], true);
			}
	
			// The detection is over once its message is spoken
			releasePreviewThread();

		}
	}
}
