/*
 * Owns one android Camera and acts as its autofocus, face-detection, picture and preview callback,
 * forwarding results to a TakePictureViewCallback. Opening, focusing, shooting and releasing are
 * requested through CameraActionsStateMachine, which calls back into this class to do the camera
 * work. The picturing flag prevents overlapping shots: takePicture sets it, and it is cleared when
 * the picture arrives or an error occurs. setCameraId must be called before askNewCamera, and
 * initCameraParameters only once a camera is held, because setCameraParameters throws without one.
 */
package com.garleza.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;

import com.garleza.customComponents.PhotoPreviewGarleza;
import com.garleza.utilities.CameraUtils;

public class TakePictureWorker implements Camera.AutoFocusCallback, Camera.FaceDetectionListener, Camera.PictureCallback, Camera.PreviewCallback{
    private static final String TAG = TakePictureWorker.class.getName();

    // States handled by CameraActionsStateMachine
    private static final int TAKE_PICTURE = 1;
    private static final int AUTO_FOCUS_AND_TAKE_PICTURE = 2;
    private static final int CAMERA_OBJECT = 3;
    private static final int RELEASE_CAMERA = 4;

    private Context context;
    private Camera camera = null;
    private boolean faceDetection = false;
    private boolean picturing = false;
    boolean releasing = false;
   
    
    /**
     * Set only by takePicture when autofocus is used, and cleared in onPictureTaken; it decides
     * whether onAutoFocus goes on to shoot.
     */
    private boolean takePictureAfterAutoFocus = false;
    private boolean stateMachineInitialized = false;
    private Pair<Integer, Object> waitingStateMachineParams = null;
    
    private int cameraId;
    private PhotoPreviewGarleza photoPreviewGarleza;
    private final CameraActionsStateMachine cameraActionsStateMachine;
    private TakePictureViewCallback takePictureViewCallback;
    private TakePictureViewCallbackInternal takePictureViewCallbackInternal;
	
	public TakePictureWorker(Context context, TakePictureViewCallbackInternal takePictureViewCallbackInternal, TakePictureViewCallback takePictureViewCallback) {
		setContext(context);
		
		this.cameraActionsStateMachine = new CameraActionsStateMachine(this);
		this.takePictureViewCallback = takePictureViewCallback;
		this.takePictureViewCallbackInternal = takePictureViewCallbackInternal;
	}
	
	public void askNewCamera() {
		// Uses the id from setCameraId, which is 0 if it was never set.
		cameraActionsStateMachine.changeState(CAMERA_OBJECT, cameraId);
	}
	public void doAutoFocus() {
		this.setPicturing(true);
		// Leaves takePictureAfterAutoFocus unchanged, so this focuses without shooting unless a
		// takePicture request is still pending.
		cameraActionsStateMachine.changeState(AUTO_FOCUS_AND_TAKE_PICTURE, null);
	}
	
	public Camera getCamera() {
		return camera;
	}
    
    public Camera.Parameters getCameraParameters() {
    	Camera.Parameters parameters = null;
    	if (getCamera() != null) {
    		try {
    			// getParameters can throw; the failure is logged and null is returned.
    			parameters = getCamera().getParameters();
    		} catch (Exception e) {
    			Log.e(TAG,"getCameraParameters: ",e);
    		}
    	}
    	return parameters;
    }
    
    public TakePictureViewCallback getTakePictureViewCallback() {
		return takePictureViewCallback;
	}
    
    public void initCameraParametersThatNeedStartPreview() {
        if (isFaceDetection()) { 
			// Face detection and the preview callback need a running preview, so this is called
			// separately from initCameraParameters.
			getCamera().setFaceDetectionListener(this);
        	getCamera().startFaceDetection();
        }
    	getCamera().setPreviewCallback(this);	
    }

	
    public void initCameraParameters() {
    	Camera.Parameters params = takePictureViewCallbackInternal.getParameters(getCamera());
        this.setCameraParameters(params);
        // Re-reads the parameters just applied, so appended changes build on them; a null result
        // means nothing more is applied.
        params = takePictureViewCallbackInternal.getAppendParameters(getCameraParameters());
        if (params != null)
        	this.setCameraParameters(params);
    }
    
    public boolean isFaceDetection() {
    	// Requires all three: a camera that answers getParameters, the flag turned on, and
    	// hardware support for the current id.
    	return getCameraParameters() != null && faceDetection && CameraUtils.hasFaceDetection(getCamera(), getCameraId());
    }
    
    
    
    public boolean isPicturing() {
		return picturing;
	}
    
    @Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			// Blocks the callback thread for 100 ms before reporting the focus result.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (getTakePictureViewCallback() != null) {
			// Clears picturing when a view callback exists; if a shot follows, the state machine's
			// takePicture sets it again.
			setPicturing(false);
			getTakePictureViewCallback().onAutoFocus(success);
		}
		if (takePictureAfterAutoFocus)
			cameraActionsStateMachine.changeState(TAKE_PICTURE, null);
		else
			setPicturing(false);
    }
    
    public void onCameraCreated(Camera camera) {
		this.camera = camera;
		// The camera is stored in both branches; null means opening failed.
		if (this.camera == null){
			if (takePictureViewCallbackInternal != null)
				takePictureViewCallbackInternal.onCameraCreated(false);				
		}
		else{
			if (takePictureViewCallbackInternal != null)
				takePictureViewCallbackInternal.onCameraCreated(true);				
		}
    }
    public void onCameraReleased() {
    	// After this, getCamera returns null until a new camera is created.
    	camera = null;
		if (getPhotoPreviewGarleza() != null) {
			getPhotoPreviewGarleza().destroyDrawingCache();
			getPhotoPreviewGarleza().setCamera(null); 
		} 
    }
    private long lastDectection = 0;
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
    	long now = System.currentTimeMillis();
    	// Forwards at most one detection per 500 ms; for example, events at t=1000, 1300 and 1600
    	// forward the first, drop the second (300 ≤ 500) and forward the third (600 > 500).
    	if (now - lastDectection > 500) {
	    	lastDectection = now;
	    	if (getTakePictureViewCallback() != null) {
	    		getTakePictureViewCallback().onFaceDetection(faces);
	    	}
    	}
    }
	
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    	// Android stops the preview after a picture, so the preview and face detection are
    	// restarted here.
    	camera.startPreview();
    	if (this.isFaceDetection())
    		camera.startFaceDetection();
    	takePictureAfterAutoFocus = false;
		if (getTakePictureViewCallback() != null)
			getTakePictureViewCallback().onPictureTaken(data);
		// picturing is cleared last, so a new takePicture is accepted only after the callback has
		// received the data.
		setPicturing(false);
    }
    
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (getTakePictureViewCallback() != null)
			getTakePictureViewCallback().onPreviewFrame(data);
	}
    
    public void releaseCameraAndPreview() {
    	// Passes the current camera; if it is null, nothing is released.
    	cameraActionsStateMachine.changeState(RELEASE_CAMERA, getCamera());
    }

	public void setCameraParameters(Camera.Parameters parameters) {
		if (getCamera() == null)
			throw new NullPointerException("Camera Object is null");

		getCamera().setParameters(parameters);
	}
	
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}



    public void setFaceDetection(boolean faceDetection) {
		this.faceDetection = faceDetection;
	}



	public void setPicturing(boolean picturing) {
		this.picturing = picturing;
	}


	
	public void takePicture(boolean doAutoFocus){
		// A request is ignored while a shot or focus is already in progress.
		if (!isPicturing()) {
			setPicturing(true);
			// Autofocus runs only when it is both requested and supported; otherwise the picture
			// is taken directly.
			if (doAutoFocus && CameraUtils.hasAutofocus(getCamera(), getCameraId())){
				takePictureAfterAutoFocus =true;
				cameraActionsStateMachine.changeState(AUTO_FOCUS_AND_TAKE_PICTURE, null);
			}
			else
				cameraActionsStateMachine.changeState(TAKE_PICTURE, null);
		}
	}	
	
	public void setTakePictureViewCallback(
			TakePictureViewCallback takePictureViewCallback) {
		this.takePictureViewCallback = takePictureViewCallback;
	}


	public void setPhotoPreviewGarleza(PhotoPreviewGarleza photoPreviewGarleza) {
		this.photoPreviewGarleza = photoPreviewGarleza;
	}
	
	
	public PhotoPreviewGarleza getPhotoPreviewGarleza() {
		return photoPreviewGarleza;
	}
	
	public int getCameraId() {
		return cameraId;
	}
}
