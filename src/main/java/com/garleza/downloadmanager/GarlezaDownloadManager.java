package com.garleza.downloadmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.utilities.Debug;
import com.garleza.utilities.Queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This class permit to manage what need to be downloaded.
 * 
 */
public class GarlezaDownloadManager implements ServiceConnection {
    /**
     * This class contais all usefull information needed to launch an order.
     * */
    static class WaitingInformation {
        /**
         * Holds an order taken while no service is bound. The fields are final, so a queued order
         * cannot change before onServiceConnected replays it.
         */
        final String url;
        final String path;
        final String description;
        final boolean forceDownload;

        /**
         * Create a Waiting information.
         * 
         * @param url
         *            the url of the file.
         * @param path
         *            the local path of the file.
         * @param description
         *            the description.
         * @param forceDownload
         *            true if need to force the download.
         * */
        public WaitingInformation(String url, String path, String description, boolean forceDownload) {
            this.url = url;
            this.path = path;
            this.description = description;
            this.forceDownload = forceDownload;

        }
    }

    /** One manager per application context. */
    private static final HashMap<Context, GarlezaDownloadManager> DOWNLOAD_MANAGERS_MAP = new HashMap<Context, GarlezaDownloadManager>();

    /**
     * Obtain the manager associated with the application context.
     * 
     * @param context
     *            the context where this call was made.
     * @return an instance of {@code GarlezaDownloadManager} never {@code null}
     */
    public static GarlezaDownloadManager obtainGarlezaDownloadManager(Context context) {
        // Keyed by the application context, so every activity of one process shares one manager
        // and one binding. The first call creates the manager with a user count of 1, and later
        // calls only add a user. Each call must be matched by one exitFromManager.
        synchronized (DOWNLOAD_MANAGERS_MAP) {
            final Context applicationContext = context.getApplicationContext();
            GarlezaDownloadManager toReturn = DOWNLOAD_MANAGERS_MAP.get(applicationContext);
            if (toReturn == null) {
                toReturn = new GarlezaDownloadManager(applicationContext);
                DOWNLOAD_MANAGERS_MAP.put(applicationContext, toReturn);
            } else {
                toReturn.oneMoreUser();
            }
            return toReturn;
        }
    }

    /** Current number of user for this {@link GarlezaDownloadManager}. */
    private int count;

    /** The listener on service. */
    class GarlezaDownloadServiceListener extends IGarlezaDownloadServiceListener.Stub {

        @Override
        public void downloadElementAdded(GarlezaDownloadElement downloadElement) throws RemoteException {
            elementAdded(downloadElement);
        }

        @Override
        public void downloadElementChanged(GarlezaDownloadElement downloadElement) throws RemoteException {
            elementChanged(downloadElement);
        }

        @Override
        public void downloadElementRemoved(GarlezaDownloadElement downloadElement) throws RemoteException {
            elementRemoved(downloadElement);
        }

    }

    /** The listener registered on every {@code GarlezaDowloandElement} */
    class GarlezaDownloadListener implements GarlezaDownloadElementListener {

        @Override
        public void downloadElementChanged(GarlezaDownloadElement downloadElement) {
            elementChangedRemote(downloadElement);
        }
    }

    /**
     * This class will maintain a Empty-IN-OUT queue when we need to add
     * something and there is no connection to the service, we keep the
     * information there and we will handle after the connection is completed.
     */
    private final Queue<WaitingInformation> waitingQueue;

    /** The context where this manager was create. */
    private final Context context;

    /** The list of listener in this manager. */
    private final List<GarlezaDownloadManagerListener> listeners;

    /** The list of {@link GarlezaDownloadWifiRuleListener} */
    private final List<GarlezaDownloadWifiRuleListener> wifiRuleListeners;

    /** Here we manage the listener for the service. */
    private final GarlezaDownloadServiceListener downloadServiceListener;

    /** Here we manage the listener for the download element. */
    private final GarlezaDownloadListener downloadListener;

    /** The share preference */
    private final SharedPreferences sharedPreferences;

    /** The editor. */
    private final SharedPreferences.Editor sharedPreferencesEditor;

    /** The global service connected to this manager. */
    private IGarlezaDownloadService downloadService;

    /** Are we connected to service ? */
    private boolean connected;

    /**
     * The downloads, obtained from the service once connected.
     * */
    private List<GarlezaDownloadElement> downloads;

    /**
     * A simple lock to access to downloads and the user count.
     * */
    private final Object lock = new Object();

    /**
     * Create the manager and bind it to the download service.
     * 
     * @param context
     *            the context where this manager was constructed.
     */
    private GarlezaDownloadManager(Context context) {
        this.context = context;
        // The caller that triggers creation is the first user, so the count starts at 1 without
        // going through oneMoreUser.
        this.count = 1;
        this.downloadServiceListener = new GarlezaDownloadServiceListener();
        this.downloadListener = new GarlezaDownloadListener();
        this.waitingQueue = new Queue<>();
        this.listeners = new ArrayList<>();
        this.wifiRuleListeners = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences(GarlezaDownloadManager.class.getSimpleName(), Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();

        // Bound ourselves to the service.
        this.connected = this.context.bindService(new Intent(this.context, GarlezaDownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * The underlying download order, ready to launch.
     * 
     * @param url
     *            the remote path of the resource to download.
     * @param loacalPath
     *            the local path of the copied resource.
     * @param description
     *            a simple description.
     * @param forceDownload
     *            force/try to download even if already in the database.
     * */
    private void downloadOrder(String url, String loacalPath, String description, boolean forceDownload) {
        Debug.println("DOWNLOAD url=", url);
        Debug.println("DOWNLOAD loacalPath=", loacalPath);
        Debug.println("DOWNLOAD description=", description);
        Debug.println("DOWNLOAD forceDownload=", forceDownload);
        // let's ask to the service to download this file.
        try {
            // The service returns the stored element for the same url and path if there is one. It
            // already restarts that element unless it is COMPLETED with its file on disk.
            final GarlezaDownloadElement downloadElement = downloadService.createOrObtainDownloadElement(url, loacalPath);

            // Here we set a default wifi rule to this download.
            downloadElement.setWifiRule(getWifiRule());
            // The current wifi preference is applied to every order, existing elements included.
            // The listener routes later local changes back through elementChangedRemote.
            downloadElement.setDownloadElementListener(downloadListener);
            // A null or empty description leaves the stored one untouched, so the overload that
            // passes "" never erases a description.
            if (description != null && description.length() > 0) {
                downloadElement.setDescription(description);
            }
            // The rule, listener and description reach the service in one update, before any retry
            // is asked.
            downloadService.updateDownloadElement(downloadElement);
            // forceDownload only matters here, for a COMPLETED element whose file is present: it
            // asks the service to fetch it again.
            if (forceDownload && downloadElement.getDownloadStatus() == GarlezaDownloadStatus.COMPLETED) {
                downloadService.retryDownload(downloadElement);
            }
        } catch (Exception exception) {
            // Any failure drops this order after logging; it is not put back in the waiting queue.
            Debug.printException(exception, "Failed to ask to service to download : ", url);
        }
    }

    /**
     * The underlying download order, ready to launch, but with a waitingInformation.
     * 
     * @param waitingInformation
     *            the {@link WaitingInformation} to use.
     * */
    private void downloadOrder(WaitingInformation waitingInformation) {
        this.downloadOrder(waitingInformation.url, waitingInformation.path, waitingInformation.description, waitingInformation.forceDownload);
    }

    /**
     * We will replace the implementation and we will transfer the state to a
     * {@code GarlezaDownloadElement} already in the list ! *
     * 
     * @param downloadElement
     *            the element we need to use.
     * @return the downloadElement in the list with synchronisation.
     * */
    private GarlezaDownloadElement updateLocal(GarlezaDownloadElement downloadElement) {
        // Until onServiceConnected fills downloads there is no cache, so the incoming element is
        // returned as is.
        if (downloads != null) {
            GarlezaDownloadElement current = null;
            for (final GarlezaDownloadElement toBeChecked : downloads) {
                // Matching uses equals. State is copied into the cached element, so references
                // callers got from getDownload see the update. An element not in the cache is used
                // itself.
                if (toBeChecked.equals(downloadElement)) {
                    current = toBeChecked;
                    break;
                }
            }
            if (current == null) {
                current = downloadElement;
            }
            current.copy(downloadElement);
            // The listener is set on every pass so any element handed out routes its changes to
            // the service.
            current.setDownloadElementListener(this.downloadListener);
            return current;
        }
        downloadElement.setDownloadElementListener(this.downloadListener);
        return downloadElement;
    }

    /*****
     * THIS CODE CAN BE EXECUTED IN AN INDEPENDANT THREAD FROM SERVICE !
     ******/

    /** When a download element is added by the service. */
    void elementAdded(GarlezaDownloadElement downloadElement) {
        // The cached instance is the one added and passed to listeners. While downloads is still
        // null the event is only forwarded.
        synchronized (lock) {
            downloadElement = updateLocal(downloadElement);
            if (downloads != null) {
                downloads.add(downloadElement);
            }
        }
        this.fireDownloadAdded(downloadElement);
    }

    /** When a remote download element is changed by the service. */
    void elementChanged(GarlezaDownloadElement downloadElement) {
        final GarlezaDownloadElement updated;
        synchronized (lock) {
            updated = updateLocal(downloadElement);
        }
        this.fireDownloadChanged(updated);
    }

    /**
     * When a remote download element is changed.
     * 
     * @param downloadElement
     *            need to update it on the server side.*
     * */
    void elementChangedRemote(GarlezaDownloadElement downloadElement) {
        // Without a bound service the change stays local, but this manager's listeners are still
        // told.
        if (downloadService != null) {
            try {
                downloadService.updateDownloadElement(downloadElement);
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to signal the change of ", downloadElement);
            }
        }
        this.elementChanged(downloadElement);
    }

    /** When a download element is removed by the service. */
    void elementRemoved(GarlezaDownloadElement downloadElement) {
        // Listeners receive the cached instance, the same reference they may hold from
        // getDownload.
        synchronized (lock) {
            downloadElement = updateLocal(downloadElement);
            if (downloads != null) {
                downloads.remove(downloadElement);
            }
        }
        this.fireDownloadRemoved(downloadElement);

    }

    /** Warn every listeners that there is a new element. */
    void fireDownloadAdded(GarlezaDownloadElement downloadElement) {
        // Listeners run while the listeners lock is held and the list is iterated. The lock is
        // reentrant, so a listener can register or unregister from inside a callback on this
        // thread. The iteration then throws ConcurrentModificationException, so callbacks must not
        // change the list.
        synchronized (listeners) {
            for (final GarlezaDownloadManagerListener listener : listeners) {
                listener.downloadAdded(downloadElement);
            }
        }
    }

    /** Warn every listeners that an element has changed. */
    void fireDownloadChanged(GarlezaDownloadElement downloadElement) {
        synchronized (listeners) {
            for (final GarlezaDownloadManagerListener listener : listeners) {
                listener.downloadChanged(downloadElement);
            }
        }
    }

    /** Warn every listeners that an element has been removed. */
    void fireDownloadRemoved(GarlezaDownloadElement downloadElement) {
        synchronized (listeners) {
            for (final GarlezaDownloadManagerListener listener : listeners) {
                listener.downloadRemoved(downloadElement);
            }
        }
    }

    /** Warn every listeners that the list of downloads has been changed. */
    void fireDownloadsChanged() {
        synchronized (listeners) {
            for (final GarlezaDownloadManagerListener listener : listeners) {
                listener.downloadsChanged();
            }
        }
    }

    /** Add one more user to this manager. */
    void oneMoreUser() {
        // Each call here is undone by one exitFromManager.
        synchronized (lock) {
            count++;
        }
    }

    /**
     * Permit to cancel a download.
     * 
     * @param garlezaDownloadElement
     * @return true if the download was cancelled else return false. null is not allowed !*
     */
    public boolean cancelDownload(GarlezaDownloadElement garlezaDownloadElement) {
        if (garlezaDownloadElement == null) {
            throw new NullPointerException("garlezaDownloadElement musn't be null !");
        }
        // Returns false when no service is bound, when the service refuses because the status
        // cannot be cancelled, or when the remote call fails.
        boolean result = false;
        if (downloadService != null) {
            try {
                result = downloadService.cancelDownload(garlezaDownloadElement);
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to cancel : ", garlezaDownloadElement);
            }
        }
        return result;
    }

    /** Permit to choose the wifi rule. */
    public void chooseWifiRule() {
        GarlezaDownloadUtilities.launchWifiRuleSelection(context);
    }

    /**
     * Schedule a download register as a {@code GarlezaDownloadElement}.
     * 
     * @param url
     *            the remote path of the resource to download.
     * @param localPath
     *            the local path of the copied resource.
     * @param forceDownload
     *            force/try to download even if already in the database.
     * */
    public void download(String url, String localPath, boolean forceDownload) {
        // The empty description keeps any description already stored for this element; see
        // downloadOrder.
        this.download(url, localPath, "", forceDownload);
    }

    /**
     * Schedule a download register as a {@code GarlezaDownloadElement}.
     * 
     * @param url
     *            the remote path of the resource to download.
     * @param loacalPath
     *            the local path of the copied resource.
     * @param description
     *            a simple description.
     * @param forceDownload
     *            force/try to download even if already in the database.
     * */
    public void download(String url, String loacalPath, String description, boolean forceDownload) {
        Debug.println("DOWNLOAD url=", url);
        Debug.println("DOWNLOAD loacalPath=", loacalPath);
        Debug.println("DOWNLOAD description=", description);
        Debug.println("DOWNLOAD forceDownload=", forceDownload);
        // The null check and the enqueue share the waitingQueue lock with onServiceConnected. That
        // method sets downloadService and drains the queue under the same lock. An order therefore
        // cannot be queued after the service has been set.
        synchronized (waitingQueue) {
            if (downloadService == null) {
                Debug.println("DOWNLOAD no service !");
                waitingQueue.inQueue(new WaitingInformation(url, loacalPath, description, forceDownload));
                return;
            }
        }
        // Add to the list and ask to download !
        this.downloadOrder(url, loacalPath, description, forceDownload);

    }

    /**
     * <code>GarlezaDownloadManager.obtainGarlezaDownloadManager</code> is called possibly several times (or one !).
     * <code>exitFromManager</code> should be called as many time as
     * <code>GarlezaDownloadManager.obtainGarlezaDownloadManager</code> was called.
     * When the last user exits, this code unbinds from the service and removes the manager from the map.
     * */
    public void exitFromManager() {
        // The count is changed and checked under lock, so only the call that brings it to zero
        // tears the manager down.
        synchronized (lock) {
            count--;
            if (count > 0) {
                return;
            }
        }
        // If no one is interested by this manager, we need to unregister from
        // binding !
        final boolean bound = connected;
        connected = false;
        // connected was cleared just above, so onServiceDisconnected will not bind again. The
        // listener is unregistered before unbinding so the service stops sending callbacks here.
        if (downloadService != null) {
            try {
                downloadService.unregisterDownloadServiceListener(this.downloadServiceListener);
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to unregister from service");
            }
        }
        if (bound) {
            // Unbound from activity.
            this.context.unbindService(this);
        }
        // We don't use this service anymore !
        downloadService = null;
        // Remove from the Association with context.
        synchronized (DOWNLOAD_MANAGERS_MAP) {
            // context is the application context, the same key obtainGarlezaDownloadManager
            // stored the manager under.
            DOWNLOAD_MANAGERS_MAP.remove(context);
        }
    }

    /**
     * Returns the {@code GarlezaDownloadElement} at "position".
     * 
     * @param position
     *            in this list
     * @return if there is a {@code GarlezaDownloadElement} at this position, returns the reference else return
     *         {@code null}.
     */
    public GarlezaDownloadElement getDownload(int position) {
        synchronized (lock) {
            // An index out of range, or no list yet, gives null instead of an exception.
            if (downloads != null && position >= 0 && position < downloads.size()) {
                final GarlezaDownloadElement downloadElement = downloads.get(position);
                // Reattached on each access so changes the caller makes through this element reach
                // the service.
                downloadElement.setDownloadElementListener(this.downloadListener);
                return downloadElement;
            }
            return null;
        }
    }

    /**
     * Permit to obtain the folder of a {@code GarlezaDownloadCategory}.
     * 
     * @param category
     *            type of category.
     * @return null or the save path.
     */
    public String getFolder(GarlezaDownloadCategory category) {
        String result = null;
        // null when no service is bound or the remote call fails.
        if (downloadService != null) {
            try {
                result = downloadService.obtainFolder(category);
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to get folder for ", category);
            }
        }
        return result;
    }

    /** A simple get for the wifi rule. Returns a by default {@code GarlezaDownloadWifiRule.WIFI_NORMAL_SIZE}. */
    public GarlezaDownloadWifiRule getWifiRule() {
        // Stored as the enum name under "WIFI_RULE", the key setWifiRule writes. With nothing
        // stored, the name of WIFI_NORMAL_SIZE is used.
        return GarlezaDownloadWifiRule.obtainWifiRule(sharedPreferences.getString("WIFI_RULE", GarlezaDownloadWifiRule.WIFI_NORMAL_SIZE.name()));
    }

    /**
     * Permit to obtain the number of downloads.
     * 
     * @return the total of downloads.
     */
    public int numberOfDownloads() {
        synchronized (lock) {
            // 0 both before the service has delivered its list and for an empty one.
            return downloads == null ? 0 : downloads.size();
        }
    }

    /**
     * Returns the categories for the adress.
     * 
     * @param url
     *            either an url or a path to obtain categories.
     * @return always a non null list ! This method will never return a null list !
     * */
    public List<GarlezaDownloadCategory> obtainsCategoriesFor(String url) {
        List<GarlezaDownloadCategory> toReturn;
        Debug.println("DOWNLOAD path : ", url);
        if (downloadService == null) {
            Debug.println("DOWNLOAD No service !");
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            toReturn = Collections.emptyList();
        } else {
            try {
                toReturn = downloadService.obtainCategories(url);
            } catch (Exception exception) {
                Debug.println("DOWNLOAD OUPS !");
                Debug.printException(exception, "Failed to obatin categories of ", url);
                Debug.println("DOWNLOAD default empty list");
                toReturn = Collections.emptyList();
            }
        }
        return toReturn;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Runs under the waitingQueue lock so download() cannot queue an order between setting
        // downloadService and draining the queue.
        synchronized (waitingQueue) {
            downloadService = IGarlezaDownloadService.Stub.asInterface(service);
            try {
                synchronized (lock) {
                    // The list is taken before the listener is registered and before queued orders
                    // are replayed, so events from those orders land in an existing cache. If this
                    // call throws, the rest of the block is skipped: no listener is registered and
                    // queued orders stay in the queue.
                    downloads = downloadService.obtainAllDownloads();
                }
                downloadService.registerDownloadServiceListener(this.downloadServiceListener);
                while (!waitingQueue.isEmpty()) {
                    downloadOrder(waitingQueue.outQueue());
                }
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to initialized");
            }
        }
        // Fired after the lock is released, so listeners can rebuild their view with
        // numberOfDownloads and getDownload.
        this.fireDownloadsChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A lost connection is bound again only while connected is still true, and exitFromManager
        // clears it first. Until the new connection, download() puts orders in the waiting queue.
        downloadService = null;
        if (connected) {
            this.connected = this.context.bindService(new Intent(this.context, GarlezaDownloadService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Permit to register this listener with the {@code GarlezaDownloadElement}.
     * 
     * @pre listener must not be {@code null} beacause we will check that the activity from where this call came from
     *      hasn't already beeen registered before !
     * */
    public void registerGarlezaDownloadManagerListener(GarlezaDownloadManagerListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener musn't be null !");
        }
        synchronized (listeners) {
            // Duplicates by equals are ignored, so registering twice still gives one callback per
            // event, and one unregister removes it.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * The wifi rule is now registered in the {@code GarlezaDownloadManager}.
     * An activity can now register itself
     * to this manager, to be aware when a wifi
     * rule change happen !
     */
    public void registerWifiRuleChangeListener(GarlezaDownloadWifiRuleListener wifiRuleListener) {
        if (wifiRuleListener == null) {
            throw new NullPointerException("listener musn't be null !");
        }
        synchronized (wifiRuleListeners) {
            // As for manager listeners, a listener already present is not added twice.
            if (!wifiRuleListeners.contains(wifiRuleListener)) {
                wifiRuleListeners.add(wifiRuleListener);
            }
        }
    }

    /**
     * Permit to remove a download.
     * 
     * @param garlezaDownloadElement
     *            the element to remove.
     */
    public void removeDownload(GarlezaDownloadElement garlezaDownloadElement) {
        if (garlezaDownloadElement == null) {
            throw new NullPointerException("downloadElement musn't be null !");
        }

        // Nothing happens when no service is bound. Local listeners learn of the removal only from
        // the service's removal event.
        if (downloadService != null) {
            try {
                downloadService.removeDownload(garlezaDownloadElement);
            } catch (Exception exception) {
                Debug.printException(exception, "Failed to remove : ", garlezaDownloadElement);
            }
        }
    }

    /**
     * A simple set for the wifi rule. Will call the
     * listener who registered to this service.
     * .*
     * */
    public void setWifiRule(GarlezaDownloadWifiRule wifiRule) {
        if (wifiRule == null) {
            throw new NullPointerException("wifiRule musn't be null !");
        }
        // We store this wifi rule in the shared preferences !
        sharedPreferencesEditor.putString("WIFI_RULE", wifiRule.name());
        // commit writes synchronously, so the rule is stored before any listener reacts. Only
        // later orders pick it up, through getWifiRule in downloadOrder; existing elements keep
        // their rule until ordered again.
        sharedPreferencesEditor.commit();

        // we notifiy every listeners !
        synchronized (wifiRuleListeners) {
            for (final GarlezaDownloadWifiRuleListener listener : wifiRuleListeners) {
                // Called under the wifiRuleListeners lock while iterating, so a listener must not
                // register or unregister from within this callback.
                listener.wifiRuleChoose(wifiRule);
            }
        }
    }

    /**
     * Permit to remove a {@code GarlezaDownloadManagerListener}.
     * 
     * @param listener
     *            the activity who created this manager.
     * @pre we won't check if the activity is already in the list !
     * */
    public void unregisterGarlezaDownloadManagerListener(GarlezaDownloadManagerListener listener) {
        synchronized (listeners) {
            // A listener that was never registered is ignored.
            listeners.remove(listener);
        }
    }

    /**
     * The activity no longer need the wifi rule changes.
     * 
     * @param wifiRuleListener
     *            the listener to remove from this list.
     */
    public void unregisterWifiRuleChangeListener(GarlezaDownloadWifiRuleListener wifiRuleListener) {
        synchronized (wifiRuleListeners) {
            wifiRuleListeners.remove(wifiRuleListener);
        }
    }

}
