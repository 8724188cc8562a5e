package com.garleza.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the central class to make download. It register a download and
 * prepare the download plan. A {@code GarlezaDownloadService} can take orders
 * from {@code GarlezaDownloadManager} and ask information. When a
 * {@code GarlezaDownloadElement} has changed, it will notify this element and
 * all the listeners registered to the service for this kind of
 * {@code GarlezaDownloadElement}.
 * 
 */
public class GarlezaDownloadService extends Service {

	/**
	 * This class is the class who is responsible of all communication purpose.
	 * It can be comparable to
	 * a server who communicate only with registered Manager.
	 * 
	 * */
	class GarlezaDownloadServiceCommunication extends
	IGarlezaDownloadService.Stub implements
	GarlezaDownloadElementListener {

		/** The list of local listener on this service. */
		private final List<IGarlezaDownloadServiceListener> listeners;

		/** Simple constructor. */
		public GarlezaDownloadServiceCommunication() {
			// Remote listeners of bound managers; every broadcast goes to each of them. This
			// binder is also the listener of every element it hands out, so changes made by
			// download threads are persisted and broadcast.
			listeners = new ArrayList<IGarlezaDownloadServiceListener>();
		}

		@Override
		public void associateCategoryToExtentions(
				GarlezaDownloadCategory category, String[] extentions)
						throws RemoteException {
			GarlezaDownloadService.this.getDatabase()
			.associateCategoryToExtentions(category, extentions);
		}

		@Override
		public void associateFolderToCategories(String folderName,
				GarlezaDownloadCategory[] categories) throws RemoteException {
			GarlezaDownloadService.this.getDatabase()
			.associateFolderToCategories(folderName, categories);
		}

		@Override
		public boolean cancelDownload(GarlezaDownloadElement downloadElement)
				throws RemoteException {
			// The element is looked up again by url and local path, so the stored status decides,
			// not the status carried by the client's copy.
			final GarlezaDownloadElement current = GarlezaDownloadService.this
					.getDatabase().searchDownload(downloadElement.getUrl(),
							downloadElement.getLocalPath(), this);
			// Only an existing download that can be cancelled is cancelled.
			if (current != null
					&& current.getDownloadStatus().isCancelable() == true) {
				// We signal that we cancel.
				current.setDownloadStatus(GarlezaDownloadStatus.FAILED);
				// A cancelled download is recorded as FAILED. The status is persisted before the
				// pool thread is stopped and listeners are told.
				GarlezaDownloadService.this.getDatabase().addOrUpdateDownload(
						current);
				GarlezaDownloadService.this.getPoolThread().cancel(current);
				fireDownloadChanged(current);
				return true;
			}
			return false;
		}

		@Override
		public GarlezaDownloadElement createOrObtainDownloadElement(
				String url, String localPath) throws RemoteException {
			// We search for an existing download.
			GarlezaDownloadElement current = GarlezaDownloadService.this
					.getDatabase().searchDownload(url, localPath, this);
			// There are three cases. An unknown download is created, scheduled, stored and
			// announced as added. A known one not DOWNLOADING, and not COMPLETED or with its file
			// missing, is reset to NOT_STARTED and scheduled again. Any other is returned
			// unchanged. For example, a completed download whose file was deleted by hand is
			// fetched again.
			if (current == null) {
				// New download.
				current = new GarlezaDownloadElement(url, localPath, "");
				GarlezaDownloadService.this.getPoolThread().download(current);
				GarlezaDownloadService.this.getDatabase().addOrUpdateDownload(
						current);
				this.fireDownloadAdded(current);
			} else if (current.getDownloadStatus() != GarlezaDownloadStatus.DOWNLOADING
					&& (current.getDownloadStatus() != GarlezaDownloadStatus.COMPLETED
					|| (new File(current.getLocalPath()).exists() == false))) {
				// under some conditions (like if the file has been removed
				// manually, we force
				// download;
				current.setDownloadStatus(GarlezaDownloadStatus.NOT_STARTED);
				GarlezaDownloadService.this.getPoolThread().download(current);
				GarlezaDownloadService.this.getDatabase().addOrUpdateDownload(
						current);
				fireDownloadChanged(current);
			}
			// Every returned element reports its changes back to this binder.
			current.setDownloadElementListener(this);
			return current;
		}

		@Override
		public void downloadElementChanged(GarlezaDownloadElement downloadElement) {
			// Persisted first, so a listener that queries the service during the event sees the
			// new state.
			GarlezaDownloadService.this.getDatabase().addOrUpdateDownload(
					downloadElement);
			fireDownloadChanged(downloadElement);
		}

		/**
		 * Notify the listeners that a download element has been added.
		 * */
		public void fireDownloadAdded(GarlezaDownloadElement downloadElement) {
			// Each listener gets its own ThreadManager task, so a slow or dead client does not
			// hold up the thread that changed the element. The lock only covers the queuing. The
			// task objects are shared statics, and the per-call data travels in the Pair.
			synchronized (listeners) {
				for (final IGarlezaDownloadServiceListener listener : listeners) {
					ThreadManager.THREAD_MANAGER.doThread(
							GarlezaDownloadService.TASK_SIGNAL_DOWNLOAD_ADDED,
							Pair.create(listener, downloadElement));
				}
			}
		}

		/**
		 * Notify the listeners that a download has been changed.
		 * */
		public void fireDownloadChanged(GarlezaDownloadElement downloadElement) {
			synchronized (listeners) {
				for (final IGarlezaDownloadServiceListener listener : listeners) {
					ThreadManager.THREAD_MANAGER
					.doThread(
							GarlezaDownloadService.TASK_SIGNAL_DOWNLOAD_CHANGED,
							Pair.create(listener, downloadElement));
				}
			}
		}

		/**
		 * Notify the listeners that a download element has been removed.
		 * */
		public void fireDownloadRemoved(GarlezaDownloadElement downloadElement) {
			synchronized (listeners) {
				for (final IGarlezaDownloadServiceListener listener : listeners) {
					ThreadManager.THREAD_MANAGER
					.doThread(
							GarlezaDownloadService.TASK_SIGNAL_DOWNLOAD_REMOVED,
							Pair.create(listener, downloadElement));
				}
			}
		}

		@Override
		public List<GarlezaDownloadElement> obtainAllDownloads()
				throws RemoteException {
			return GarlezaDownloadService.this.getDatabase().obtainAllDownloads(this);
		}

		@Override
		public List<GarlezaDownloadCategory> obtainCategories(String url)
				throws RemoteException {
			Debug.println("DOWNLOAD path : ", url);
			return GarlezaDownloadService.this.getDatabase().obtainCategories(
					url);
		}

		@Override
		public String obtainFolder(GarlezaDownloadCategory category)
				throws RemoteException {
			return GarlezaDownloadService.this.getDatabase().obtainFolder(
					category);
		}

		@Override
		public List<String> obtainFolders(String parentDir)
				throws RemoteException {
			return GarlezaDownloadService.this.getDatabase().obtainFolders(
					parentDir);
		}

		@Override
		public void registerDownloadServiceListener(
				IGarlezaDownloadServiceListener listener)
						throws RemoteException {
			// A null listener is ignored, and one already present is not added twice.
			if (listener != null) {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						final IGarlezaDownloadServiceListener registered = listener;
						listener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
							@Override
							public void binderDied() {
								synchronized (listeners) {
									listeners.remove(registered);
								}
							}
						}, 0);
						listeners.add(listener);
					}
				}
			}
		}

		@Override
		public void retryDownload(GarlezaDownloadElement downloadElement)
				throws RemoteException {
			downloadElement.setDownloadElementListener(this);
			// A download in progress is left alone so it is not scheduled a second time.
			if (downloadElement.getDownloadStatus() != GarlezaDownloadStatus.DOWNLOADING) {
				downloadElement
				.setDownloadStatus(GarlezaDownloadStatus.NOT_STARTED);
				GarlezaDownloadService.this.getPoolThread().download(
						downloadElement);
				GarlezaDownloadService.this.getDatabase().addOrUpdateDownload(
						downloadElement);
				fireDownloadChanged(downloadElement);
			}
		}

		@Override
		public void unregisterDownloadServiceListener(
				IGarlezaDownloadServiceListener listener)
						throws RemoteException {
			synchronized (listeners) {
				listeners.remove(listener);
			}

		}

		@Override
		public void updateDownloadElement(GarlezaDownloadElement downloadElement)
				throws RemoteException {
			// addOrUpdateDownload returns true when the element was new to the database, which
			// picks an added event over a changed one.
			downloadElement.setDownloadElementListener(this);
			// The same method is used for updating and creating !
			if (GarlezaDownloadService.this.getDatabase()
					.addOrUpdateDownload(downloadElement)) {
				// Yes, object was added !
				fireDownloadAdded(downloadElement);
			} else {
				fireDownloadChanged(downloadElement);
			}
		}
		
		@Override
		public void removeDownload(GarlezaDownloadElement downloadElement) throws RemoteException {
			// Removed from the database before listeners hear of it.
			getPoolThread().cancel(downloadElement);
			getDatabase().removeDownload(downloadElement);
			fireDownloadRemoved(downloadElement);
		}
	}

	/**
	 * This simple tasks permit to notify when a new download is added in an
	 * indepandant thread.
	 * 
	 */
	static class TaskSignalDownloadAdded
	extends
	ThreadedSimpleTask<Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement>> {

		@Override
		protected void doSimpleAction(
				Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement> pairListenerDownload) {
			// Exceptions, such as a RemoteException from a client that died, are logged so the
			// task ends normally. The listener is dropped when its process dies.
			try {
				pairListenerDownload.first
				.downloadElementAdded(pairListenerDownload.second);
			} catch (Exception exception) {
				Debug.printException(exception, "Failed to signal add download");
			}
		}
	}

	/**
	 * This simple tasks permit to notify when a download is changed in an
	 * indepandant thread.
	 * 
	 */
	static class TaskSignalDownloadChanged
	extends
	ThreadedSimpleTask<Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement>> {

		@Override
		protected void doSimpleAction(
				Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement> pairListenerDownload) {
			try {
				pairListenerDownload.first
				.downloadElementChanged(pairListenerDownload.second);
			} catch (Exception exception) {
				Debug.printException(exception,
						"Failed to signal change download");
			}
		}
	}

	/**
	 * This simple task permit to signal a removal in an independant thread.
	 * 
	 */
	static class TaskSignalDownloadRemoved
	extends
	ThreadedSimpleTask<Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement>> {

		@Override
		protected void doSimpleAction(
				Pair<IGarlezaDownloadServiceListener, GarlezaDownloadElement> pairListenerDownload) {
			try {
				pairListenerDownload.first
				.downloadElementRemoved(pairListenerDownload.second);
			} catch (Exception exception) {
				Debug.printException(exception,
						"Failed to signal remove download");
			}
		}
	}

	/** Global task remove. */
	static final TaskSignalDownloadRemoved TASK_SIGNAL_DOWNLOAD_REMOVED = new TaskSignalDownloadRemoved();

	/** Global task to add. */
	static final TaskSignalDownloadAdded TASK_SIGNAL_DOWNLOAD_ADDED = new TaskSignalDownloadAdded();

	/** Global task modified. */
	static final TaskSignalDownloadChanged TASK_SIGNAL_DOWNLOAD_CHANGED = new TaskSignalDownloadChanged();

	/** The database used in the application. */
	private GarlezaDownloadDatabase database;

	/** The instance of the poolThread. */
	private GarlezaPoolThreadDownload poolThread;

	/** The communication singleton. */
	private final GarlezaDownloadServiceCommunication downloadServiceCommunication;

	/** Simple construction. */
	public GarlezaDownloadService() {
		downloadServiceCommunication = new GarlezaDownloadServiceCommunication();
	}

	/**
	 * Access to the database of {@code GarlezaDownloadService}.
	 * 
	 * @return the database element.
	 * */
	GarlezaDownloadDatabase getDatabase() {
		if (database == null) {
			database = new GarlezaDownloadDatabase(this);
		}
		return database;
	}

	/**
	 * Accesor a la pool de process.
	 * 
	 * @return the poolThread, created on first access.
	 */
	GarlezaPoolThreadDownload getPoolThread() {
		if (poolThread == null) {
			poolThread = new GarlezaPoolThreadDownload(this);
		}
		return poolThread;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Opens the database before the binder is handed out, so it exists before the first remote
		// call.
		this.getDatabase();
		return downloadServiceCommunication.asBinder();
	}

	@Override
	public void onDestroy() {
		// We destroy the threads.
		if (poolThread != null) {
			// Download threads are stopped before the database they report their changes to is
			// destroyed.
			poolThread.destroy();
		}
		// We then destoy the database.
		if (database != null) {
			database.destroy();
		}
		// We unregister from the threadManager.
		ThreadManager.THREAD_MANAGER.unregisterService(this);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// Registered with ThreadManager here and unregistered in onDestroy, after the pool and the
		// database are gone.
		ThreadManager.THREAD_MANAGER.registerService(this);
		super.onCreate();
	}

}
