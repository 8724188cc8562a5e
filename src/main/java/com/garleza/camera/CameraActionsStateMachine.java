/*
 * Carries out camera actions requested through a state machine, where each new state number
 * selects one action on the shared TakePictureWorker, which owns the camera and receives its
 * callbacks. State 1 takes a picture, state 2 starts autofocus, state 3 opens the camera whose
 * Integer id is passed as the parameter, and state 4 releases a camera. When a picture or focus
 * call fails, the worker's picturing flag is reset and onCameraError is reported to the view
 * callback if one is set.
 */
package com.garleza.camera;

import android.hardware.Camera;

import com.garleza.utilities.CameraUtils;
import com.garleza.utilities.StateMachine;

public class CameraActionsStateMachine extends StateMachine<Object>{
	private final TakePictureWorker takePictureWorker;
	public CameraActionsStateMachine(TakePictureWorker takePictureWorker) {
		this.takePictureWorker = takePictureWorker;
	}
	

	private void doAutofocus() {
		takePictureWorker.setPicturing(true);
		try{
			// Without autofocus hardware, the worker's onAutoFocus is called directly with
			// success, so the same follow-up (a picture, if one was requested) still runs.
			if (CameraUtils.hasAutofocus(takePictureWorker.getCamera(), takePictureWorker.getCameraId())) 
				takePictureWorker.getCamera().autoFocus(takePictureWorker);
			else
				takePictureWorker.onAutoFocus(true, takePictureWorker.getCamera());
		} catch (Exception e) {
			takePictureWorker.setPicturing(false);
			if(takePictureWorker.getTakePictureViewCallback() != null)
				takePictureWorker.getTakePictureViewCallback().onCameraError();
			e.printStackTrace();
		}
	}

	@Override
	public boolean stateChanged(int previous, int current, Object parameter) {
		switch (current) {
			case 1:
				takePicture();
				break;
			case 2:
				doAutofocus();
				break;
			case 3:
				getCameraObject(parameter);
				break;
			case 4:
				takePictureWorker.releasing = false;
				releaseCamera(parameter);
				break;
		}
		// Returns true for every state, including numbers with no matching case.
		return true;
	}
	
	private void getCameraObject(Object parameter) {
		if (parameter == null)
			throw new NullPointerException("You must specify the ID of Camera");
		// The parameter must be an Integer camera id; any other type fails the cast.
		int cameraId= ((Integer) parameter).intValue();
		Camera mCamera = CameraUtils.getNewCameraInstance(cameraId);
		// The worker receives the result even when it is null, and reports success or failure
		// through onCameraCreated.
		takePictureWorker.onCameraCreated(mCamera);
	}
	
	private void takePicture() {
		takePictureWorker.setPicturing(true);
		try{
			takePictureWorker.getCamera().takePicture(null, null, takePictureWorker);
		} catch (Exception e) {
			takePictureWorker.setPicturing(false);
			if(takePictureWorker.getTakePictureViewCallback() != null)
				takePictureWorker.getTakePictureViewCallback().onCameraError();
			
			e.printStackTrace();
		}
	}

	private void releaseCamera(Object parameter) {
		// A null parameter falls back to the worker's current camera; if that is also null,
		// nothing is released.
		Camera mCamera = parameter != null ? (Camera)parameter : takePictureWorker.getCamera();
		if (mCamera != null) {
			// The worker drops its camera reference and detaches the preview before the camera is
			// stopped and released.
			takePictureWorker.onCameraReleased();
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();			
		}
	}
}
