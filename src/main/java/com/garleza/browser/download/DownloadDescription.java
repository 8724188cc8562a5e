/*
 * Holds one download: source URL, destination path, creation time, status and byte counts. It is
 * Parcelable so it can cross the binder to BrowserDownloadService, and writeToParcel and the
 * Parcel constructor must keep the same field order. progress derives the status from the sizes,
 * and copyStatusInformation lets the database refresh a stored entry without replacing it.
 */
package com.garleza.browser.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.utilities.Debug;

import java.util.GregorianCalendar;

public class DownloadDescription implements Parcelable {

	public static final Parcelable.Creator<DownloadDescription> CREATOR =
	 new Parcelable.Creator<DownloadDescription>() {
		 @Override
		 public DownloadDescription createFromParcel(final Parcel source) {
			 return new DownloadDescription(source);
		 }

		 @Override
		 public DownloadDescription[] newArray(final int size) {
			 return new DownloadDescription[size];
		 }
	 };

	private final String urlSource;
	private final String fileDestination;
	private final GregorianCalendar downloadDate;
	private DownloadStatus downloadStatus;
	private long currentSize;

	private long totalSize;

	/**
	 * Reads fields in the order writeToParcel writes them: status name, URL, destination, current
	 * size, total size, date in milliseconds.
	 */
	DownloadDescription(final Parcel parcel) {
		downloadStatus = DownloadStatus.valueOf(parcel.readString());
		urlSource = parcel.readString();
		fileDestination = parcel.readString();
		currentSize = parcel.readLong();
		totalSize = parcel.readLong();
		downloadDate = new GregorianCalendar();
		downloadDate.setTimeInMillis(parcel.readLong());
	}

	/**
	 * Used when loading from the database; its values are taken as they are, without the checks of
	 * the public-facing constructor.
	 */
	DownloadDescription(final DownloadStatus downloadStatus,
	 final String urlSource, final String fileDestination, final long currentSize,
	 final long totalSize, final GregorianCalendar downloadDate) {
		this.downloadStatus = downloadStatus;
		this.urlSource = urlSource;
		this.fileDestination = fileDestination;
		this.currentSize = currentSize;
		this.totalSize = totalSize;
		this.downloadDate = downloadDate;
	}

	/**
	 * A new download starts as NOT_STARTED with both sizes at zero, and is dated at the moment of
	 * construction.
	 */
	DownloadDescription(final String urlSource, final String fileDestination) {
		if (urlSource == null || urlSource.length() == 0) {
			throw new IllegalArgumentException("urlSource MUSN'T be null or empty");
		} else {
			if (fileDestination == null || fileDestination.length() == 0) {
				throw new IllegalArgumentException(
				 "fileDestination MUSN'T be null or empty");
			}
		}
		downloadStatus = DownloadStatus.NOT_STARTED;
		this.urlSource = urlSource;
		this.fileDestination = fileDestination;
		currentSize = 0;
		totalSize = 0;
		downloadDate = new GregorianCalendar();
	}

	/**
	 * When both sizes are negative the status becomes FAILED and the previous sizes are kept.
	 * Otherwise the sizes are stored: 250/1000 gives DOWNLOADING, and 1000/1000 gives SUCCEED
	 * because current reaches total.
	 */
	public void progress(final long currentSize, final long totalSize) {
		if (currentSize < 0 && totalSize < 0) {
			downloadStatus = DownloadStatus.FAILED;
		} else {
			this.currentSize = currentSize;
			this.totalSize = totalSize;
			if (this.currentSize >= this.totalSize) {
				downloadStatus = DownloadStatus.SUCCEED;
			} else {
				downloadStatus = DownloadStatus.DOWNLOADING;
			}
		}
	}

	/**
	 * Copies only status and sizes; URL, destination and date are final and stay as they were.
	 */
	void copyStatusInformation(
	 final DownloadDescription downloadDescription) {
		downloadStatus = downloadDescription.downloadStatus;
		currentSize = downloadDescription.currentSize;
		totalSize = downloadDescription.totalSize;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public String getFileDestination() {
		return fileDestination;
	}

	public String getUrlSource() {
		return urlSource;
	}

	public GregorianCalendar getDownloadDate() {
		return downloadDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel destination, final int flags) {
		destination.writeString(downloadStatus.name());
		destination.writeString(urlSource);
		destination.writeString(fileDestination);
		destination.writeLong(currentSize);
		destination.writeLong(totalSize);
		destination.writeLong(downloadDate.getTimeInMillis());
	}

	@Override
	public String toString() {
		return Debug.createMessage(downloadStatus, "\n", urlSource, "\n => ",
		 fileDestination, "\n", currentSize, "/", totalSize);
	}
}
