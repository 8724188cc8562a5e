package com.garleza.camera;

import android.hardware.Camera;

/**
 * Setup hooks for TakePictureWorker: the camera-creation result, base parameters, and appended
 * parameter changes.
 */
public interface TakePictureViewCallbackInternal {
	public void onCameraCreated(boolean isCreated);

	public Camera.Parameters getParameters(Camera camera);
	public Camera.Parameters getAppendParameters(Camera.Parameters params);
}
