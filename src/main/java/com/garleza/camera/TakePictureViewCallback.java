package com.garleza.camera;

import android.hardware.Camera;

/**
 * Receives camera results from TakePictureWorker: pictures, preview frames, throttled face
 * detections, autofocus outcomes and errors, plus preview readiness and a parameter hook.
 */
public interface TakePictureViewCallback  {
	public void onPictureTaken(byte[] data);
	public void onPreviewFrame(byte[] data);
	public void onFaceDetection(Camera.Face[] faces);
	public void onAutoFocus(boolean success);
	public void onCameraError();
	public void onPreviewReady();
	public Camera.Parameters appendParameters(Camera.Parameters params);
}
