package com.garleza.downloadmanager;

/**
 * The element's setters call this only when a value really changed.
 */
public interface GarlezaDownloadElementListener
{
	/** This method is executed each time something inside the element has changed */
	public void downloadElementChanged(GarlezaDownloadElement downloadElement);
}
