package com.garleza.browser.download;

import com.garleza.browser.download.DownloadDescription;
import com.garleza.browser.download.DownloadOrder;
import com.garleza.browser.download.IBrowserDownloadServiceListener;
import com.garleza.browser.download.IBrowserDownloadCancelListener;

/** The browser's download list service. */
interface IBrowserDownloadService {
	void addUpdateDownload(in DownloadDescription downloadDescription);
	void removeDownload(in DownloadDescription downloadDescription);
	void cancelDownload(in DownloadDescription downloadDescription);
	void cancelAllDownloads();
	void removeAllDownloads();
	DownloadOrder getDownloadOrder();
	void setDownloadOrder(in DownloadOrder downloadOrder);
	int numberOfDownloads();
	DownloadDescription getDownloadDescription(int index);
	void registerBrowserDownloadServiceListener(IBrowserDownloadServiceListener listener);
	void unregisterBrowserDownloadServiceListener(IBrowserDownloadServiceListener listener);
	void registerBrowserDownloadCancelListener(IBrowserDownloadCancelListener listener);
	void unregisterBrowserDownloadCancelListener(IBrowserDownloadCancelListener listener);
}
