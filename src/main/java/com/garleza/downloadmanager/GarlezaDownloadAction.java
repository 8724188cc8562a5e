package com.garleza.downloadmanager;

/** What the download list asks the user to confirm on an element. */
public enum GarlezaDownloadAction {
	CANCEL, HIDE, RETRY
}
