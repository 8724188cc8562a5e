package com.garleza.photo.util;

/**
 * Receives the connection event forwarded by MediaScannerUtilities.
 */
public interface CommunicationListener {
	/**
	 * Signal that the media scanner is connected
	 */
	public void mediaScannerConnected();
}
