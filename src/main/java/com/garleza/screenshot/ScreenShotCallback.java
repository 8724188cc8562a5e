/*
 * Receives the outcome of a screen shot request for a given file path.
 */
package com.garleza.screenshot;

public interface ScreenShotCallback
{
	public void screenShotTaken(String path);

	public void screenShotFailed(String path, String message);
}
