/*
 * Tracks downloads on the client side and mirrors them into BrowserDownloadService over a binding.
 * The constructor binds right away, and onServiceDisconnected binds again until destroy sets
 * onExit. addDownloadDescription and progress update a local list keyed by destination path, and
 * push new or visibly changed entries with addUpdateDownload only while a service proxy is
 * present. The cancel listener is registered on every connection and unregistered in destroy. Call
 * destroy once when the manager is no longer needed, so the binding is released.
 */
package com.garleza.browser.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;

public class BrowserDownloadManager implements ServiceConnection {
	private final Context context;
	/**
	 * Guarded by its own monitor and holds at most one entry per destination path, because
	 * addDownloadDescription returns the existing entry instead of adding a second.
	 */
	private final List<DownloadDescription> downloads;
	/**
	 * Null before the first connection, after a disconnect and after destroy, so every use checks
	 * it first.
	 */
	private IBrowserDownloadService browserDownloadService;
	private final IBrowserDownloadCancelListener browserDownloadCancelListener;
	/**
	 * Set by destroy; it stops onServiceDisconnected from binding again and makes a second destroy
	 * skip unbindService.
	 */
	private boolean onExit;

	public BrowserDownloadManager(Context context,
	 IBrowserDownloadCancelListener browserDownloadCancelListener) {
		this.context = context;
		this.browserDownloadCancelListener = browserDownloadCancelListener;
		downloads = new ArrayList<DownloadDescription>();
		onExit = false;
		this.context
		 .bindService(new Intent(this.context, BrowserDownloadService.class),
		 this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Matching is by destination only, so a second call with the same path but another URL returns
	 * the first entry unchanged. A new entry starts as NOT_STARTED with zero sizes.
	 */
	public DownloadDescription addDownloadDescription(final String urlSource,
	 final String fileDestination) {
		DownloadDescription downloadDescription;

		if (urlSource == null || urlSource.length() == 0) {
			throw new IllegalArgumentException("urlSource MUSN'T be null or empty");
		} else {
			if (fileDestination == null || fileDestination.length() == 0) {
				throw new IllegalArgumentException(
				 "fileDestination MUSN'T be null or empty");
			}
		}
		synchronized (downloads) {
			for (final DownloadDescription downloadDescriptionCompare : downloads) {
				if (downloadDescriptionCompare.getFileDestination().equals(
				 fileDestination)) {
					return downloadDescriptionCompare;
				}
			}
			downloadDescription = new DownloadDescription(urlSource, fileDestination);
			// When not yet connected, the entry is kept only locally; onServiceConnected does not
			// send it later, so the service first hears of it through a later progress update.
			if (browserDownloadService != null) {
				try {
					browserDownloadService.addUpdateDownload(downloadDescription);
				} catch (final Exception exception) {
					Debug.printException(exception, "Failed to add download : ",
					 downloadDescription);
				}
			}
			// Added after the service call, so a failing binder call still leaves the entry
			// tracked here.
			downloads.add(downloadDescription);
		}
		return downloadDescription;
	}

	/**
	 * Linear scan by destination path; returns null when nothing matches.
	 */
	public DownloadDescription obtainDownloadDescription(
	 final String fileDestination) {
		synchronized (downloads) {
			for (final DownloadDescription downloadDescription : downloads) {
				if (downloadDescription.getFileDestination().equals(fileDestination)) {
					return downloadDescription;
				}
			}
		}
		return null;
	}

	/**
	 * Sends an update only when the whole-number percentage or the status changes, which keeps
	 * binder traffic down. With a total of 1000 bytes: 0/0 to 4/1000 goes from -1 to 0 percent and
	 * is sent; 9/1000 stays at 0 percent with the same status and is not sent; 10/1000 reaches 1
	 * percent and is sent. Returns null for an unknown destination.
	 */
	public DownloadDescription progress(final long currentSize,
	 final long totalSize, final String fileDestination) {
		DownloadDescription downloadDescription;

		downloadDescription = obtainDownloadDescription(fileDestination);
		if (downloadDescription != null) {
			long currentPercentage;
			long oldCurrentPercentage;
			long oldCurrentSize;
			long oldTotalSize;
			DownloadStatus oldDowloadStatus;

			oldCurrentPercentage = -1;
			oldCurrentSize = downloadDescription.getCurrentSize();
			oldTotalSize = downloadDescription.getTotalSize();
			// -1 stands for an unknown percentage when the total is not positive, so the move from
			// an unknown to a known total counts as a change. Integer division rounds down.
			if (oldCurrentSize >= 0 && oldTotalSize > 0) {
				oldCurrentPercentage = 100 * oldCurrentSize / oldTotalSize;
			}
			oldDowloadStatus = downloadDescription.getDownloadStatus();
			// May switch the status to FAILED or SUCCEED; a status change alone is enough to
			// trigger the update below.
			downloadDescription.progress(currentSize, totalSize);
			currentPercentage = -1;
			if (currentSize >= 0 && totalSize > 0) {
				currentPercentage = 100 * currentSize / totalSize;
			}
			if (oldCurrentPercentage != currentPercentage
			 || oldDowloadStatus != downloadDescription.getDownloadStatus()) {
				if (browserDownloadService != null) {
					try {
						browserDownloadService.addUpdateDownload(downloadDescription);
					} catch (final Exception exception) {
						Debug.printException(exception, "Failed to update download : ",
						 downloadDescription);
					}
				}
			}
		}
		return downloadDescription;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		browserDownloadService = IBrowserDownloadService.Stub.asInterface(service);
		// A registration failure is swallowed, and the listener then gets no cancel signals for
		// this connection.
		if (browserDownloadCancelListener != null) {
			try {
				browserDownloadService
				 .registerBrowserDownloadCancelListener(browserDownloadCancelListener);
			} catch (final Exception exception) {
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		browserDownloadService = null;
		if (onExit == false) {
			// Binds again so a service that went away is brought back while the manager is still
			// in use.
			context.bindService(new Intent(context, BrowserDownloadService.class),
			 this, Context.BIND_AUTO_CREATE);
		}
	}

	public void destroy() {
		// Captured before onExit is set, so it is true only on the first call and unbindService
		// runs at most once.
		final boolean bound = onExit == false;
		onExit = true;
		// The binding requested in the constructor is released once, connected or not.
		if (browserDownloadService != null) {
			if (browserDownloadCancelListener != null) {
				try {
					browserDownloadService
					 .unregisterBrowserDownloadCancelListener(browserDownloadCancelListener);
				} catch (final Exception exception) {
				}
			}
			browserDownloadService = null;
		}
		if (bound) {
			context.unbindService(this);
		}
	}
}
