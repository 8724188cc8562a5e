package com.garleza.browser.download;

import com.garleza.browser.download.DownloadDescription;

/** Told when a browser download is cancelled. */
interface IBrowserDownloadCancelListener {
	void donwloadCanceled(in DownloadDescription downloadDescription);
}
