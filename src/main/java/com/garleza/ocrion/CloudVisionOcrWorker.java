/*
 * Runs text recognition on a photo through the Cloud Vision API as one OcrWorker variant.
 * performOcr first checks network quality and the remaining credits held by the shared
 * CloudVisionManager. It then decodes and shrinks the photo, builds a credential from a raw
 * resource and sends one TEXT_DETECTION request. A credit is counted just before the request
 * executes and is cancelled in each handled exception branch. The first text annotation becomes
 * the result through fireOcrResult, and the checks before the request report an OcrWorkerError and
 * return.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.garleza.server.utils.CryptMethodsClient;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVisionOcrWorker extends OcrWorker {
	private static final String TAG = CloudVisionOcrWorker.class.getSimpleName();
	
	/**
	 * Shared with the caller. It supplies the remaining-use count checked before any work, and it
	 * records or cancels the credit for each request.
	 */
	protected CloudVisionManager cloudVisionManager = null;
	
	public CloudVisionOcrWorker(Context context, byte[] photoData, OcrWorker.OcrWorkerListener listener, CloudVisionManager cloudVisionManager) {
		super(context, photoData, listener);
		
		this.cloudVisionManager = cloudVisionManager;
	}
	
	@Override
	protected void performOcr(byte[] photoData) {	
		// Network is checked first, so no credit is looked at or spent when the device is offline
		// or on a slow cellular link; see hasSufficientNetwork.
		if (!hasSufficientNetwork(getContext())) {
			reportError(OcrWorkerError.NETWORK);
			return;
		}
		
		// Zero or negative remaining uses stop the run before any decoding or upload.
		if (cloudVisionManager.getRemainingUses() <= 0) {
			reportError(OcrWorkerError.NO_CREDITS);
			return;
		}
		
		// decodeByteArray returns null for data it cannot decode, and that case is reported as
		// NO_TEXT rather than as a separate error.
		Bitmap originalBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
		if (originalBitmap == null) {
			reportError(OcrWorkerError.NO_TEXT);
			return;
		}

		// scale the image to 1024 px to minimize data being uploaded and other issues related to size
		Bitmap bitmap = scaleBitmapDown(originalBitmap, 1024);
		// The original is recycled right after scaling unless the scaler returned it, and only the
		// scaled copy is used from here on.
		if (bitmap != originalBitmap)
			originalBitmap.recycle();
		// A null scaled result still lets the original be recycled above before the error is
		// reported.
		if (bitmap == null) {
			reportError(OcrWorkerError.NO_TEXT);
			return;
		}
		
		try {
			HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
			JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
			
			// The credentials file is read line by line and joined without separators, which JSON
			// parsing tolerates because newlines are only whitespace between tokens.
			String cloudVisionCredentials = "";
			InputStream originalCloudVisionCredentialsInputStream = getContext().getResources().openRawResource(R.raw.cloudvision_credentials);  
			BufferedReader reader = new BufferedReader(new InputStreamReader(originalCloudVisionCredentialsInputStream));
			String line = reader.readLine();
			while (line != null) {
			  cloudVisionCredentials += line;
			  line = reader.readLine();
			}
	        reader.close();
			
			// Three fields are rewritten before the credential is built: project_id gets a
			// substring replaced, and two fields are set from CryptMethodsClient.decode of stored
			// values. If any step throws, it is only logged, and the text as read from the
			// resource is used, because the string is reassigned only after all puts succeed.
			try {
				final JSONObject cloudVisionCredentialsJsonObj = new JSONObject(cloudVisionCredentials);
				
				String projectId = cloudVisionCredentialsJsonObj.getString("project_id");
				String clientEmailCoded = cloudVisionCredentialsJsonObj.getString("client_email");
				String clientCertUrlCoded = cloudVisionCredentialsJsonObj.getString("client_x509_cert_url");
				cloudVisionCredentialsJsonObj.put("project_id", projectId.replace("garleza", "claria"));
				cloudVisionCredentialsJsonObj.put("client_email", CryptMethodsClient.decode(clientCertUrlCoded).replace("garleza", "claria"));
				cloudVisionCredentialsJsonObj.put("client_x509_cert_url", CryptMethodsClient.decode(clientEmailCoded).replace("garleza", "claria"));
				
				cloudVisionCredentials = cloudVisionCredentialsJsonObj.toString();
			} catch (JSONException e) {
				Log.w(TAG, "JSONException", e);
			} catch(Exception e) {
				Log.w(TAG, "Exception", e);
			}
			
			InputStream cloudVisionCredentialsInputStream = new ByteArrayInputStream( cloudVisionCredentials.getBytes() );
			// fromStream parses the JSON text and builds the credential, which is scoped to the
			// cloud-platform scope for the Vision client.
			GoogleCredential credential = GoogleCredential.fromStream(cloudVisionCredentialsInputStream, httpTransport, jsonFactory).createScoped(Collections.singleton("https://www.googleapis.com/auth/cloud-platform"));

			Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, credential);
			Vision vision = builder.build();
			originalCloudVisionCredentialsInputStream.close();
			cloudVisionCredentialsInputStream.close();

			BatchAnnotateImagesRequest batchAnnotateImagesRequest = new BatchAnnotateImagesRequest();
			AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
			Image base64EncodedImage = new Image();

			// Convert the bitmap to a JPEG
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// JPEG at quality 90; the scaled bitmap is recycled right after compression because
			// only the bytes are sent from here on.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
			byte[] imageBytes = byteArrayOutputStream.toByteArray();
			bitmap.recycle();

			// Base64 encode the JPEG
			base64EncodedImage.encodeContent(imageBytes);
			annotateImageRequest.setImage(base64EncodedImage);

			// add the features we want
			Feature textDetection = new Feature();
			textDetection.setType("TEXT_DETECTION");
			// Only one text result is asked for, and convertResponseToString reads just the first
			// annotation.
			textDetection.setMaxResults(1);
			annotateImageRequest.setFeatures(Collections.singletonList(textDetection));

			// Add the list of one thing to the request
			batchAnnotateImagesRequest.setRequests(Collections.singletonList(annotateImageRequest));

			Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesRequest);
			annotateRequest.setDisableGZipContent(true);
			Log.d(TAG, "CloudVisionTask - Send request");

			// A cancel seen here skips the request and reports nothing; a cancel that comes later
			// does not interrupt execute.
			if (!isCancelled()) {
				// Limit the number of requests
				cloudVisionManager.notifyCreditUsed();
				// execute blocks on the network call until the service replies or fails.
				BatchAnnotateImagesResponse response = annotateRequest.execute();
				
				// A null string means no response carried a text annotation.
				String responseString = convertResponseToString(response);
				if (responseString != null)
					fireOcrResult(responseString);
				else
					reportError(OcrWorkerError.NO_TEXT);
			}
		} catch (final GoogleJsonResponseException e) {
			// the request failed, so cancel the credit counted for it
			cloudVisionManager.cancelCreditUsedNotification();
			// Service error replies arrive as GoogleJsonResponseException, a subclass of
			// IOException, so this branch has to come before the IOException one; they are
			// reported as NETWORK with the exception attached.
			Log.w(TAG, "Failed to make API request because of " + e.getClass().getSimpleName() + " : " + e.getMessage());
			reportError(new OcrWorkerError(OcrWorkerError.NETWORK, e));
		} catch (TokenResponseException e) {
			// the request failed, so cancel the credit counted for it
			cloudVisionManager.cancelCreditUsedNotification();
			// A failed token exchange for the service account is reported as UNAUTHORIZED, without
			// the cause.
			Log.w(TAG, "Failed to make API request because of " + e.getClass().getSimpleName() + " : " + e.getMessage());
			reportError(OcrWorkerError.UNAUTHORIZED);			
		} catch (IOException e) {
			// the request failed, so cancel the credit counted for it
			cloudVisionManager.cancelCreditUsedNotification();
			// Any other I/O failure ends here, such as reading the raw resource or a transport
			// error.
			Log.w(TAG, "Failed to make API request because of other " + e.getClass().getSimpleName() + " : " + e.getMessage());
			reportError(new OcrWorkerError(OcrWorkerError.NETWORK, e));
		}
	}
	
	/**
	 * Fits the longer side to maxDimension and scales the shorter side by the same ratio,
	 * truncating. Example: 3000x4000 with 1024 gives height 1024 and width (int)(1024*3000/4000) =
	 * 768. Smaller images are scaled up as well, square ones become maxDimension square, and
	 * filtering is off, so nearest-neighbour sampling is used.
	 */
	protected Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		int resizedWidth = maxDimension;
		int resizedHeight = maxDimension;

		if (originalHeight > originalWidth) {
			resizedHeight = maxDimension;
			resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
		} else if (originalWidth > originalHeight) {
			resizedWidth = maxDimension;
			resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
		} else if (originalHeight == originalWidth) {
			resizedHeight = maxDimension;
			resizedWidth = maxDimension;
		}

		return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
	}

	/**
	 * Returns the description of the first text annotation of the first response that has any. It
	 * returns null when the response, its list or that annotation list is null or empty. For
	 * TEXT_DETECTION the first entry is the one covering the whole detected text.
	 */
	protected String convertResponseToString(BatchAnnotateImagesResponse response) {
		if (response == null || response.getResponses() == null || response.getResponses().isEmpty())
			return null;
		
		List<EntityAnnotation> texts = null;
		for (AnnotateImageResponse r : response.getResponses()) {
			if (r != null && r.getTextAnnotations() != null) {
				texts = r.getTextAnnotations();
				break;
			}
		}
		
		if (texts == null || texts.isEmpty())
			return null;
		
		EntityAnnotation text = texts.get(0);
		if (text ==  null)
			return null;
		
		return text.getDescription();
	}
	
	/**
	 * Returns false at once when UtilityBox.isNetworkAvailable reports no network. Wi-Fi, WiMAX,
	 * Bluetooth, Ethernet and VPN are accepted outright. Any other type falls to the telephony
	 * check, which accepts only UMTS, HSUPA, HSPA, LTE and HSPA+ and rejects slower ones such as
	 * GPRS or EDGE.
	 */
	public static boolean hasSufficientNetwork(Context context) {
		if (!UtilityBox.isNetworkAvailable(context))
			return false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_DUMMY matches no accepted case, so a missing manager or active network goes to the
		// telephony branch.
		int networkType = ConnectivityManager.TYPE_DUMMY;
		if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
			networkType = connectivityManager.getActiveNetworkInfo().getType();
		}
		
		switch (networkType) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
		case ConnectivityManager.TYPE_BLUETOOTH:
		case ConnectivityManager.TYPE_ETHERNET:
		case ConnectivityManager.TYPE_VPN:
			return true;
		default:
			if (UtilityBox.hasTelephony(context)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					int networkTechnology = telephonyManager.getNetworkType();
					switch (networkTechnology) {
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_LTE:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return true;
					default:
						return false;
					}
				}
			}
		}

		// Reached when the device has no telephony or no TelephonyManager.
		return false;
	}
}
