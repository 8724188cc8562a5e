package com.garleza.downloadmanager;

/**
 * This class can be implemented as a listener to a list of Download
 * element.
 *
 */
public interface GarlezaDownloadManagerListener {

	/**
	 * Called by a {@link GarlezaDownloadManager} when new element are added.
	 * */
	public void downloadAdded(GarlezaDownloadElement downloadElement);
	
	/**
	 * Called by a {@link GarlezaDownloadManager} when a download element changed.
	 * */
	public void downloadChanged(GarlezaDownloadElement downloadElement);
	
	/**
	 * Called by a {@link GarlezaDownloadManager} when a download element was removed.
	 * */
	public void downloadRemoved(GarlezaDownloadElement downloadElement);
	
	/**
	 * This method warn all users that from a radical change we will need to update the list !
	 * */
	public void downloadsChanged();
}
