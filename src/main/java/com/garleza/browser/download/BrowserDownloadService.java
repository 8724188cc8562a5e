/*
 * Owns the persistent DownloadDatabase and exposes it to clients through one binder stub. Each
 * service-level accessor is synchronized on the service, delegates to the database, and notifies
 * data listeners when the database reports a change. The database is created in onCreate and
 * closed in onDestroy, so the accessors work only between those two calls. Cancel requests leave
 * the database untouched and are only relayed to the registered cancel listeners.
 */
package com.garleza.browser.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;

public class BrowserDownloadService extends Service {
	/**
	 * Built in the constructor, so every bind gets the same stub and shares its listener lists.
	 */
	private final BrowserDownloadServiceLink browserDownloadServiceLink;
	private DownloadDatabase downloadDatabase;

	public BrowserDownloadService() {
		browserDownloadServiceLink = new BrowserDownloadServiceLink();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return browserDownloadServiceLink.asBinder();
	}

	synchronized DownloadOrder getDownloadOrder() {
		return downloadDatabase.getDownloadOrder();
	}

	/**
	 * Listeners are told the data set is invalidated only when the database reports that the order
	 * really changed.
	 */
	synchronized void setDownloadOrder(final DownloadOrder downloadOrder) {
		if (downloadDatabase.setDownloadOrder(downloadOrder)) {
			browserDownloadServiceLink.fireDataSetInvalidated();
		}
	}

	/**
	 * Notifies listeners on every call, including progress updates that only change sizes.
	 */
	synchronized void addUpdateDownload(final DownloadDescription downloadDescription) {
		downloadDatabase.addUpdate(downloadDescription);
		browserDownloadServiceLink.fireDataSetChanged();
	}

	/**
	 * Listeners are notified only when a row was actually deleted.
	 */
	synchronized void removeDownload(final DownloadDescription downloadDescription) {
		if (downloadDatabase.remove(downloadDescription)) {
			browserDownloadServiceLink.fireDataSetChanged();
		}
	}

	/**
	 * Only finished downloads are removed by the database; listeners are notified only if at least
	 * one row went.
	 */
	synchronized void removeAllDownloads() {
		if (downloadDatabase.removeAll()) {
			browserDownloadServiceLink.fireDataSetChanged();
		}
	}

	/**
	 * Indexes the database's list in the current sort order; an index out of range throws from the
	 * list.
	 */
	synchronized DownloadDescription getDownloadDescription(final int index) {
		return downloadDatabase.getDownloadDescription(index);
	}

	synchronized int numberOfDownloads() {
		return downloadDatabase.numberOfDownload();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadDatabase = new DownloadDatabase(this);
	}

	@Override
	public void onDestroy() {
		downloadDatabase.destroy();
		super.onDestroy();
	}

	/**
	 * Binder methods run on binder threads (in this process, on the caller's thread), so listener
	 * registration and firing use synchronized blocks, and the service's download accessors are
	 * synchronized on the service.
	 */
	class BrowserDownloadServiceLink extends IBrowserDownloadService.Stub {
		/**
		 * Both listener lists are guarded by this list's monitor, so one lock covers registration,
		 * removal and firing.
		 */
		private final List<IBrowserDownloadServiceListener> listeners;
		private final List<IBrowserDownloadCancelListener> cancelListeners;

		public BrowserDownloadServiceLink() {
			listeners = new ArrayList<IBrowserDownloadServiceListener>();
			cancelListeners = new ArrayList<IBrowserDownloadCancelListener>();
		}

		@Override
		public void addUpdateDownload(final DownloadDescription downloadDescription)
		 throws RemoteException {
			BrowserDownloadService.this.addUpdateDownload(downloadDescription);
		}

		@Override
		public void removeDownload(final DownloadDescription downloadDescription)
		 throws RemoteException {
			BrowserDownloadService.this.removeDownload(downloadDescription);
		}

		@Override
		public void cancelDownload(final DownloadDescription downloadDescription)
		 throws RemoteException {
			Debug.println("CANCEL : ", downloadDescription);
			// The status is not changed here; stopping the download is left to whichever cancel
			// listener handles it.
			fireDownloadCanceled(downloadDescription);
		}

		@Override
		public void cancelAllDownloads() throws RemoteException {
			// The list is held for the whole walk, so a download added meanwhile shifts no index.
			synchronized (BrowserDownloadService.this) {
				final int numberOfDownloads = numberOfDownloads();
				// Walks from the last index down, and signals only entries that are still
				// DOWNLOADING or NOT_STARTED; FAILED and SUCCEED entries are skipped.
				for (int i = numberOfDownloads - 1; i >= 0; i--) {
					final DownloadDescription downloadDescription = getDownloadDescription(i);
					final DownloadStatus downloadStatus =
					 downloadDescription.getDownloadStatus();
					if (downloadStatus == DownloadStatus.DOWNLOADING
					 || downloadStatus == DownloadStatus.NOT_STARTED) {
						fireDownloadCanceled(downloadDescription);
					}
				}
			}
		}

		@Override
		public void removeAllDownloads() throws RemoteException {
			BrowserDownloadService.this.removeAllDownloads();
		}

		@Override
		public DownloadOrder getDownloadOrder() throws RemoteException {
			return BrowserDownloadService.this.getDownloadOrder();
		}

		@Override
		public void setDownloadOrder(final DownloadOrder downloadOrder)
		 throws RemoteException {
			BrowserDownloadService.this.setDownloadOrder(downloadOrder);
		}

		@Override
		public int numberOfDownloads() throws RemoteException {
			return BrowserDownloadService.this.numberOfDownloads();
		}

		@Override
		public DownloadDescription getDownloadDescription(final int index)
		 throws RemoteException {
			return BrowserDownloadService.this.getDownloadDescription(index);
		}

		@Override
		public void registerBrowserDownloadServiceListener(
		 final IBrowserDownloadServiceListener listener) throws RemoteException {
			// A null listener is ignored, and a listener already present is not added again, so it
			// gets each event once.
			if (listener != null) {
				synchronized (listeners) {
					if (listeners.contains(listener) == false) {
						listeners.add(listener);
					}
				}
			}
		}

		@Override
		public void unregisterBrowserDownloadServiceListener(
		 final IBrowserDownloadServiceListener listener) throws RemoteException {
			synchronized (listeners) {
				// Removing a listener that was never registered leaves the list unchanged.
				listeners.remove(listener);
			}
		}

		@Override
		public void registerBrowserDownloadCancelListener(
		 final IBrowserDownloadCancelListener listener) throws RemoteException {
			if (listener != null) {
				synchronized (listeners) {
					if (cancelListeners.contains(listener) == false) {
						cancelListeners.add(listener);
					}
				}
			}
		}

		@Override
		public void unregisterBrowserDownloadCancelListener(
		 final IBrowserDownloadCancelListener listener) throws RemoteException {
			synchronized (listeners) {
				cancelListeners.remove(listener);
			}
		}

		/**
		 * Callbacks run while the lock is held; an exception from one listener is logged and the
		 * rest are still called.
		 */
		public void fireDataSetChanged() {
			synchronized (listeners) {
				for (final IBrowserDownloadServiceListener listener : listeners) {
					try {
						listener.fireDataSetChanged();
					} catch (final Exception exception) {
						Debug.printException(exception, "Issue while alert a listener");
					}
				}
			}
		}

		public void fireDataSetInvalidated() {
			synchronized (listeners) {
				for (final IBrowserDownloadServiceListener listener : listeners) {
					try {
						listener.fireDataSetInvalidated();
					} catch (final Exception exception) {
						Debug.printException(exception, "Issue while alert a listener");
					}
				}
			}
		}

		/**
		 * Each cancel listener is signalled in turn under the shared lock, and a failing one does
		 * not stop the others.
		 */
		public void fireDownloadCanceled(
		 final DownloadDescription downloadDescription) {
			synchronized (listeners) {
				for (final IBrowserDownloadCancelListener listener : cancelListeners) {
					try {
						Debug.println("CANCEL : signal : ", downloadDescription);
						listener.donwloadCanceled(downloadDescription);
					} catch (final Exception exception) {
						Debug.printException(exception, "Issue while alert a listener");
					}
				}
			}
		}
	}
}
