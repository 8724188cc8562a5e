/*
 * Download states, stored and sent across the binder by constant name.
 */
package com.garleza.browser.download;

public enum DownloadStatus {
	NOT_STARTED,
	DOWNLOADING,
	FAILED, SUCCEED,
}
