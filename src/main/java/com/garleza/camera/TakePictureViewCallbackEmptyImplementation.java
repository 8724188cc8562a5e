/*
 * Default TakePictureViewCallback in which every method throws UnsupportedOperationException
 * through methodNotImplemented. A caller must therefore supply its own implementation, or override
 * each callback the worker will invoke.
 */
package com.garleza.camera;

import android.hardware.Camera;

public class TakePictureViewCallbackEmptyImplementation implements TakePictureViewCallback {

	@Override
	public void onPictureTaken(byte[] data) {
		methodNotImplemented();	
	}

	@Override
	public void onPreviewFrame(byte[] data) {
		methodNotImplemented();	
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces) {
		methodNotImplemented();	
	}

	@Override
	public void onAutoFocus(boolean success) {
		methodNotImplemented();	
	}

	@Override
	public void onCameraError() {
		methodNotImplemented();	
	}

	@Override
	public void onPreviewReady() {
		methodNotImplemented();	
	}
	

	@Override
	public Camera.Parameters appendParameters(Camera.Parameters params) {
		methodNotImplemented();
		// Never reached, because the call above always throws; it exists only because the method
		// must return a value.
		return null;
	}
	
	private void methodNotImplemented() {
		throw new UnsupportedOperationException("Method not implemented : Create your own TakePictureViewCallback !");
	}

}
