package com.garleza.browser.download;

/** Told when the browser's download list changes. */
interface IBrowserDownloadServiceListener {
	void fireDataSetChanged();
	void fireDataSetInvalidated();
}
