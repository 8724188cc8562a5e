package com.garleza.downloadmanager;

import com.garleza.downloadmanager.GarlezaDownloadElement;

/** Events of the download service, sent to each bound manager. */
oneway interface IGarlezaDownloadServiceListener {
	void downloadElementAdded(in GarlezaDownloadElement downloadElement);
	void downloadElementChanged(in GarlezaDownloadElement downloadElement);
	void downloadElementRemoved(in GarlezaDownloadElement downloadElement);
}
