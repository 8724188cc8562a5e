package com.garleza.downloadmanager;

import com.garleza.downloadmanager.GarlezaDownloadElement;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.downloadmanager.IGarlezaDownloadServiceListener;

/** The download service, as GarlezaDownloadManager calls it. */
interface IGarlezaDownloadService {
	void associateCategoryToExtentions(in GarlezaDownloadCategory category, in String[] extentions);
	void associateFolderToCategories(String folderName, in GarlezaDownloadCategory[] categories);
	boolean cancelDownload(in GarlezaDownloadElement downloadElement);
	GarlezaDownloadElement createOrObtainDownloadElement(String url, String localPath);
	List<GarlezaDownloadElement> obtainAllDownloads();
	List<GarlezaDownloadCategory> obtainCategories(String url);
	String obtainFolder(in GarlezaDownloadCategory category);
	List<String> obtainFolders(String parentDir);
	void registerDownloadServiceListener(IGarlezaDownloadServiceListener listener);
	void retryDownload(in GarlezaDownloadElement downloadElement);
	void unregisterDownloadServiceListener(IGarlezaDownloadServiceListener listener);
	void updateDownloadElement(in GarlezaDownloadElement downloadElement);
	void removeDownload(in GarlezaDownloadElement downloadElement);
}
