/*
 * Runs offline text recognition with Tesseract and Leptonica. performOcr(byte[]) creates a
 * TessBaseAPI for the run, decodes the photo into a Pix and hands it to performOcr(Pix). That
 * method chains cleaning and deskewing, line segmentation, a 0° versus 180° orientation test, and
 * line-by-line reading, which emits text through fireOcrResult sentence by sentence or block by
 * block. The engine, the per-line block IDs and the edge image are fields passed between these
 * steps, so the steps must run in that order within one call, and the engine is ended in a finally
 * block.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.util.Log;

import com.googlecode.leptonica.android.AdaptiveMap;
import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Boxa;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Edge;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.Skew;
import com.googlecode.tesseract.android.TessBaseAPI;

public class LocalOcrWorker extends OcrWorker {
	private static final String TAG = LocalOcrWorker.class.getSimpleName();
	
	/**
	 * Set at the start of performOcr(byte[]) and cleared in its finally block; every other method
	 * assumes it is live.
	 */
	private TessBaseAPI ocr = null;

	/**
	 * Block ID of each text line, filled by pageSegmentation in line order. blobFilter shifts it
	 * along with the boxes it removes, and ocrReadLines compares neighbouring entries to find
	 * block ends.
	 */
	private int[] blockIDs;
	private boolean isLocalOcrNotified = false;
	/**
	 * Set once a 180° orientation has been announced, so that notice is spoken at most once per
	 * worker.
	 */
	private boolean isTextOrientationNotified = false;
	private boolean isLightTextNotified = true;

	/**
	 * Deskewed edge image set by imagePretreatment and read by blobFilter; performOcr(Pix)
	 * recycles it right after segmentation.
	 */
	private Pix edgePix = null;
	
	public LocalOcrWorker(Context context, byte[] photoData, OcrWorker.OcrWorkerListener listener) {
		super(context, photoData, listener);
	}
	
	@Override
	protected void performOcr(byte[] photoData) { 
	    ocr = new TessBaseAPI();
	    try {
	    // init loads the language data found under OCR_TESSERACT_DIRECTORY for the language given
	    // by OCRLanguageUtils.
	    ocr.init(OCRConstants.OCR_TESSERACT_DIRECTORY, OCRLanguageUtils.getCurrentLanguage(getContext()).getIso3Language());
	    
	    // convert photo data into an image object to get Leptonica API access
		Log.d(TAG, "Conversion de l'image");
		// readMem returns null for data Leptonica cannot read, and that case is reported as
		// NO_TEXT.
		Pix image = ReadFile.readMem(photoData);
		if (image == null) {
			reportError(OcrWorkerError.NO_TEXT);
			return;
		}
		
		// launch OCR and report an error if needed
		boolean ocrSucceed = performOcr(image);
		// Every false result from performOcr(Pix), cancellation included, is reported here as
		// NO_TEXT.
		if (!ocrSucceed) {
			reportError(OcrWorkerError.NO_TEXT);
		}
		
		// This method owns the decoded Pix; performOcr(Pix) frees only the images it creates
		// itself.
		image.recycle();
	    } finally {
	        // The engine is made for this run only.
	        ocr.end();
	        ocr = null;
	    }
	}
	
	/**
	 * Returns false when pretreatment, segmentation or orientation fails, when segmentation yields
	 * nothing, or when cancellation is seen between stages. Returns true once reading has run,
	 * even if no text was emitted. The given image is left to the caller.
	 */
	public boolean performOcr(Pix image) {
		// Prétraitement de l'image
		Log.d(TAG,"Début du pré-traitement");
		Pix imageClean = imagePretreatment(image);
		
		// no clean image, so stop here
		if (imageClean == null)
			return false;
		
		// check if the OCR was cancelled after the pretreatment
		if (isCancelled()) {
			imageClean.recycle();
			return false;
		}
		
		// Segmentation en blocs
		Log.d(TAG,"Segmentation en blocs");
		Pixa lines = pageSegmentation(imageClean);
		// The cleaned page is no longer needed once the line images have been cut from it.
		imageClean.recycle();
		// The edge image is only read by blobFilter during segmentation.
		if (edgePix != null) {
			edgePix.recycle();
			edgePix = null;
		}

		if (lines == null || lines.getWidth() == 0) {
			if (lines != null) {
				lines.recycle();
			}
			return false;
		}

		// check if the OCR was cancelled after the page segmentation
		if (isCancelled()) {
			lines.recycle();
			return false;
		}

		// Détection orientation du texte
		Log.d(TAG,"Orientation du texte");
		int textOrientation = orientationDetect(lines);
		// orientationDetect returns -1 only when it sees cancellation.
		if (textOrientation == -1) {
			lines.recycle();
			return false;
		}

		// check if the OCR was cancelled after the detection of text's orientation
		if (isCancelled()) {
			lines.recycle();
			return false;
		}

		// request information about this orientation
		String speechRequestNotification = "";
		if (!isTextOrientationNotified && textOrientation == 180) {
			isTextOrientationNotified = true;
			// Index 1 of the string array is the text handed to fireSpeechRequest.
			speechRequestNotification = getContext().getResources().getStringArray(R.array.garleza_ocrion_reversed)[1];
		}

		// notify the user for this orientation
		if (!speechRequestNotification.isEmpty())
			fireSpeechRequest(speechRequestNotification);

		// OCR
		Log.d(TAG,"Début OCR");
		ocrReadLines(lines, textOrientation);
		
		// free the line images once the reading is over
		lines.recycle();
		
		return true;
	}
	
	/**
	 * Converts to grayscale only above 8 bpp, applies morphological background normalisation and
	 * Otsu adaptive binarisation, then deskews orthogonally, and returns the deskewed binary
	 * image. As a side result it stores in edgePix the output of findSkewAndRotateFromTemplateOrth
	 * on the binary image and an edge map of the normalised one, for blobFilter. Any exception is
	 * logged and gives null.
	 */
	private Pix imagePretreatment(Pix image) {
		try {
			// convert the image to grayscale if needed
			Pix grayImage;
			if (image.getDepth() > 8) {
				Log.d(TAG, "Niveaux de gris");
				grayImage = Convert.convertRGBToGrayFast(image);
			} else {
				// Copied so that grayImage can be recycled below without freeing the caller's
				// image.
				grayImage = image.copy();
			}
			
			// normalize background illum (background correction)
			Pix bgNorm; 
			Log.d(TAG,"Normalisation du fond");
			bgNorm = AdaptiveMap.backgroundNormMorph(grayImage);
			
			// binarisation (local threshold)
			Pix bin; 
			Log.d(TAG, "Binarisation");
			bin = Binarize.otsuAdaptiveThreshold(bgNorm);
			
			// deskewing
			Pix rotated;
			Log.d(TAG, "FindSkew");
			rotated = Skew.findSkewAndRotateOrth(bin);

			Pix edges;
			Log.d(TAG, "Edge filter");
			edges = Edge.edgeFilter(bgNorm);

			Log.d(TAG, "FindSkew sur Edge");

			edgePix = Skew.findSkewAndRotateFromTemplateOrth(bin, edges);

			// Intermediate images are freed; only rotated and edgePix stay alive after this
			// method.
			edges.recycle();
			
			// free
			grayImage.recycle();
			bgNorm.recycle();
			bin.recycle();
			
			Log.d(TAG, "Fin du pré-traitement");
			return rotated;
		} catch (Exception e) {
			Log.w(TAG, "Exception while executing imagePretreatment", e);
		}
		
		return null;
	}

	/**
	 * Removes each box whose crop in edgePix gives get1bppColors below 1; a missing crop counts as
	 * 0. pixaEdge is built before any removal, so getPix(i) still means original box i. Removal
	 * shifts later boxes down, so the index to remove is i minus the number already removed.
	 * Example: with 5 boxes and one already removed, box 3 sits at 3 - (5 - 4) = 2.
	 */
	private void blobFilter(Boxa boxa) {
		int n = boxa.getCount();
		int newN = n;

		Pixa pixaEdge = Pixa.createFromPixBoxa(edgePix, boxa);
		if (pixaEdge == null) {
			return;
		}

		for (int i = 0; i < n; i++) {
			double pixelRatio = 0;
			Pix pix = pixaEdge.getPix(i);
			if (pix != null) {
				pixelRatio = pix.get1bppColors();
			}
			if (pixelRatio < 1) {
				int removed = i - (n - newN);
				if (boxa.removeBox(removed)) {
					// The line's block id goes with it, so blockIDs stays indexed like the lines.
					System.arraycopy(blockIDs, removed + 1, blockIDs, removed, blockIDs.length - removed - 1);
					newN--;

				}
			}
		}

		pixaEdge.recycle();
	}
	
	/**
	 * Runs Tesseract's automatic layout on the cleaned page and gets line boxes plus their block
	 * IDs. It then filters the lines against edgePix and cuts one image per kept line. Any
	 * exception is logged and gives null.
	 */
	private Pixa pageSegmentation(Pix image) {
		Pixa pixa;

		ocr.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO);
		ocr.clear();
		ocr.setImage(image);

		try {
			Log.d(TAG,"Début segmentation de page");
			Boxa boxa = ocr.getBoxaTextLinesAndBlockIDs();
			Log.d(TAG,"Fin segmentation de page");
			
			// the second half of the boxes carries the block ID of each line in its X coordinate
			int nbBlocs = boxa.getCount()/2;
			blockIDs = new int[nbBlocs];
			for (int i = 0; i < nbBlocs; i++) {
				// removeBox(nbBlocs) shifts the next ID box into index nbBlocs, so each pass reads
				// the next line's ID. Example: 6 boxes give 3 lines, and the IDs come from
				// original boxes 3, 4 and 5, each read at index 3.
				blockIDs[i] = boxa.getBox(nbBlocs).getX();
				boxa.removeBox(nbBlocs);
			}
			
			//Filtre acceptation lecture par blocs
			int nbBox = boxa.getCount();
			blobFilter(boxa);
			Log.d(TAG,"Blob filter : " + nbBox + " to " + boxa.getCount() + " box");
			
			// Line images are cut in segmentation order, so they stay aligned with blockIDs.
			pixa = Pixa.createFromPixBoxa(image, boxa);
			boxa.recycle();
		} catch (Exception e) {
			Log.w(TAG, "Exception while executing blobFilter", e);
			pixa = null;
		}
		
		return pixa;
	}
	
	/**
	 * Sorts the lines by height, keeps the middle half (from 25% to 75% of the count) and sorts
	 * those by width. It then tests lines from the middle outward, reading each as is and rotated
	 * 180° and comparing Tesseract mean confidence. The loop stops at a score of at least 70,
	 * after three real tests, or after nbTest passes. With a single line the selection is empty,
	 * and the one pass fails inside the try, giving 0.
	 */
	private int orientationDetect(Pixa lines) {
		// init
		int nbLignes = lines.size();
		int nbTest = (int) Math.floor(nbLignes*0.5f);
		int totalTest = 0;
		int nbTestOrient = 0;
		int indiceTestOrient = nbTest/2;
		Pix orientTest0;
		Pix orientTest180;
		boolean shouldDownFirstToSearch;
		
		Log.d(TAG, "Orientation detect start");
		// each orientation test reads a single line
		ocr.setPageSegMode(TessBaseAPI.PageSegMode.PSM_SINGLE_LINE);
		
		Pixa lignesSortedForRotate = lines.sort(6, 1); //sort by height
		
		//Création d'un nouveau pixa pour ne sélectionner que les 50% de lignes centrales
		Pixa linesStep2 = Pixa.createPixa(nbTest);
		int lineStart = (int) (Math.floor(nbLignes*0.25f));
		int lineStop = (int) (Math.floor(nbLignes*0.75f));
		for (int i=lineStart; i<lineStop; i++) {
			if (lignesSortedForRotate.getPix(i) != null) {
				linesStep2.addPix(lignesSortedForRotate.getPix(i), 2); // L_CLONE
				linesStep2.addBox(lignesSortedForRotate.getBox(i), 2); // L_CLONE
			}
		}
		Pixa lignesSortedForRotate2 = linesStep2.sort(5, 1); //sort by width

		// tests successifs autour de la ligne médiane
		int nbMax = 0;
		int note0 = 0;
		int note180 = 0;
		do {
			totalTest++;
			if (isCancelled()) {
				recyclePixa(lignesSortedForRotate, linesStep2, lignesSortedForRotate2);
				return -1;
			}
			note0 = 0;
			note180 = 0;
			nbMax = 0;
			
			try {
				orientTest0 = lignesSortedForRotate2.getPix(indiceTestOrient);
				// check if the line is to tiny to be tested
				Log.d(TAG,"[Test n°" + totalTest + "] " + orientTest0.getWidth() + "x" + orientTest0.getHeight() + " / Nb chars : " + orientTest0.getWidth()/orientTest0.getHeight());
				// Integer width/height above 5 filters out lines too short to judge; a 200x40 line
				// gives 5 and is skipped. A skipped pass still counts in totalTest but not in
				// nbTestOrient.
				if (orientTest0.getWidth()/orientTest0.getHeight() > 5) {

					// Lines taller than 30 px are scaled to a height of 30, so a 60 px line uses
					// factor 0.5. The flag also marks that scaled copy for recycling after the
					// test.
					shouldDownFirstToSearch = orientTest0.getHeight() > 30;

					if (shouldDownFirstToSearch)
						orientTest0 = Scale.scale(lignesSortedForRotate2.getPix(indiceTestOrient), (float)30/(float)(orientTest0.getHeight()+0F));
					else
						orientTest0 = lignesSortedForRotate2.getPix(indiceTestOrient);
					orientTest180 = Rotate.rotate180(orientTest0);

					//Test à 0°
					Log.d(TAG, "Test 0°...");
					ocr.clear();
					ocr.setImage(orientTest0);
					// Both readings use the same line image, so their mean confidences (0 to 100)
					// are comparable.
					note0 = ocr.meanConfidence();
					String currentText = ocr.getUTF8Text();
					Log.d(TAG,"Test 0° (" + orientTest0.getWidth() + "x" + orientTest0.getHeight() + ") : "+note0 + "%");
					Log.d(TAG,"Test 0° (" + currentText.length() + " chars) : "+ currentText);

					//Test à 180°
					Log.d(TAG, "Test 180°");
					ocr.clear();
					ocr.setImage(orientTest180);
					note180 = ocr.meanConfidence();
					String currentText180 = ocr.getUTF8Text();
					Log.d(TAG,"Test 180° (" + orientTest0.getWidth() + "x" + orientTest0.getHeight() + ") : "+note180 + "%");
					Log.d(TAG,"Test 180° (" + currentText180.length() + " chars) : "+ currentText180);

					nbMax = Math.max(note0, note180);
					
					// free memory used for tests
					if (shouldDownFirstToSearch)
						orientTest0.recycle();
					if (orientTest180 != null) {
						orientTest180.recycle();
					}
					
					nbTestOrient++;
				}
				Log.d(TAG,"[Test n°" + totalTest + "] fini");
			} catch (Exception e) {
				Log.w(TAG, "Error while executing orientation tests");
			}
			
			// Alternates below and then above the middle index. Example: 10 lines give nbTest 5,
			// and the indices tried are 2, 1, 3, 0, 4.
			if (totalTest %2 == 0) {
				indiceTestOrient = nbTest/2 + totalTest/2;
			} else {
				indiceTestOrient = nbTest/2 - (totalTest+1)/2;
			}
		} while (nbMax < 70 && nbTestOrient < 3 && totalTest < nbTest);
		
		recyclePixa(lignesSortedForRotate, linesStep2, lignesSortedForRotate2);
		
		// Only the scores of the last pass count, so a skipped last pass leaves both at 0 and
		// gives 0. Example: a first pass scoring 40 at 0° and 75 at 180° ends the loop and returns
		// 180.
		if ((note0 < note180) && (nbTestOrient != 3) && (totalTest != nbLignes)) {
			Log.d(TAG, "Orientation detect : Text inversé");
			return 180;
		} else {
			Log.d(TAG, "Orientation detect : Text correctement orienté");
			return 0;
		}
	}
	
	/**
	 * Reads each line as one Tesseract image, with the page mode still PSM_SINGLE_LINE from
	 * orientationDetect. Lines with mean confidence under 65 or with empty text are skipped. Text
	 * builds up in storedText and goes to fireOcrResult whenever a sentence mark follows a piece
	 * or the next line belongs to another block; whatever is left is sent after the loop.
	 */
	private void ocrReadLines(Pixa lines, int textOrientation) {
		boolean isReversed = (textOrientation == 180);

		String storedText = "";
		boolean wordCutted = false;
		int nbLignes = lines.size();
		for (int i=0; i<nbLignes; i++) {
			// Cancellation stops reading without sending the text still stored.
			if (isCancelled()) return;
			
			try {
				Pix image;
				if (isReversed) {
					// Upside-down text is read from the last line backwards, each line rotated
					// 180°, and that rotated copy is recycled after reading.
					image = Rotate.rotate180(lines.getPix(nbLignes - i - 1));
				} else {
					image = lines.getPix(i);
				}

				// before using this image, be sure about its existence
				if (image == null)
					return;
			
				ocr.clear();
				ocr.setImage(image);
				String textLine = ocr.getUTF8Text().trim();
				
				if (isReversed) {
					image.recycle();
				}

				Log.d(TAG,"["+"@" + i + "/§"+ blockIDs[i] +"/"+ ocr.meanConfidence()+"%"+"] "+textLine);
				
				if ((ocr.meanConfidence() < 65) || (textLine.trim().equals(""))) {
					continue;
				}
				
				// textSplit holds the pieces between runs of . ; : ? !, and workingText keeps the
				// rest of the line so the marks after each piece can be copied back. Example: 'Hi.
				// Yes' gives 'Hi' and ' Yes'. After 'Hi', workingText is '. Yes', so the '.' is
				// appended, ends a sentence and leaves ' Yes'.
				String[] textSplit = textLine.split("[?.;!:]+" );

				String workingText = textLine;
				
				for (int j = 0; j < textSplit.length; j++) {
					if ((workingText.length() == 0) || (textSplit[j].length() == workingText.length()))
						workingText = "";
					else
						workingText = workingText.substring(textSplit[j].length());
					if (j == 0 && wordCutted && storedText.trim().length() > 0) {
						// After a line ending in '-', the last character of the trimmed stored
						// text is dropped and the first piece is appended without a space.
						// Example: stored 'infor-' and piece 'mation' give 'information'.
						storedText = storedText.trim().substring(0, storedText.trim().length()-1) + textSplit[j];
					} else {
						// Only the first piece of a line gets a leading space, which separates it
						// from the previous line.
						storedText = storedText + ((j==0)?" " : "")  + textSplit[j];
					}
					boolean sentenceFinished = false;
					while (workingText.length() > 0 && workingText.substring(0, 1).matches("[?.;!:]")) {
						sentenceFinished = true;
						storedText = storedText + workingText.charAt(0);
						workingText = workingText.substring(1);
					}
					
					// A block ends when the next line read has a different block ID; when reading
					// in reverse, that is the line at the next lower index. The last line never
					// counts here and is covered by the flush after the loop. Because this is
					// checked for every piece, each piece of a line at a block boundary is sent on
					// its own.
					boolean isBlockEnd = isReversed
							? i < nbLignes - 1 && blockIDs[nbLignes - i - 1] != blockIDs[nbLignes - i - 2]
							: i < nbLignes - 1 && blockIDs[i] != blockIDs[i+1];
					if (sentenceFinished || isBlockEnd) {
						
						if (!isLightTextNotified) {
							isLightTextNotified = true;
							fireSpeechRequest(getContext().getResources().getStringArray(R.array.garleza_ocrion_light_text)[1]);
						}
						
						storedText = storedText.trim() + "\n\n";
						fireOcrResult(storedText);
						storedText="";	
					}
				}
				
				// Decides whether the next line's first piece continues a cut word.
				if (textLine.trim().endsWith("-")) {
					wordCutted = true;
				} else {
					wordCutted = false;
				}
			} catch(Exception e) {
				 // A failing line is only logged, and reading goes on with the next one.
				 Log.w(TAG, "Exception while executing OCR Read", e);
			}
		}
		
		if (!storedText.equals("")) {
			
			if (!isLightTextNotified) {
				isLightTextNotified = true;
				fireSpeechRequest(getContext().getResources().getStringArray(R.array.garleza_ocrion_light_text)[1]);
			}
			
			// The final chunk is sent as stored, without the two trailing newlines added above.
			fireOcrResult(storedText);
		}
	}

	/**
	 * Skips nulls, so each exit of orientationDetect can free its three sorted and selected sets
	 * in one call.
	 */
	private static void recyclePixa(Pixa... pixas) {
		for (Pixa p : pixas) {
			if (p != null) {
				p.recycle();
			}
		}
	}
}
