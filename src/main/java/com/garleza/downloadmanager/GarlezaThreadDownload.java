/*
 * A single download worker. Once started, the thread loops: it takes the element assigned through
 * downloadNext, streams the element's URL into its local file, then reports back to the pool for
 * more work. Between downloads it waits on lock until a new element arrives or destroy notifies
 * it. While the network the element requires, Wi-Fi or any, is absent, it marks the element
 * waiting and retries with a doubling delay. Status, total size and progress are written onto the
 * element as it goes, and cancel only takes effect during the network wait.
 */
package com.garleza.downloadmanager;

import android.content.Context;

import com.garleza.sounds.GarlezaSoundManager;
import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread permettant le téléchargement
 */
class GarlezaThreadDownload extends Thread {
    /**
     * True from the first downloadNext until destroy; run and downloading exit once it is false.
     */
    private final AtomicBoolean launched;
    /**
     * True only while downloading() is in its timed network wait, the one moment cancel acts.
     */
    private final AtomicBoolean waitingNetwork;
    /**
     * Guards downloadElement and both waits; notify wakes either the idle wait in run or the
     * network wait.
     */
    private final Object lock;
    private final Context context;
    /**
     * 4 MiB read buffer per worker, reused across downloads; eight workers hold 32 MiB in total.
     */
    private final byte[] buffer;
    /**
     * Null means the worker is free; downloadNext sets it, and run clears it after each download.
     */
    private GarlezaDownloadElement downloadElement;
    private final GarlezaPoolThreadDownload poolThreadDownload;

    GarlezaThreadDownload(GarlezaPoolThreadDownload garlezaPoolThreadDownload, Context context) {
        poolThreadDownload = garlezaPoolThreadDownload;
        launched = new AtomicBoolean(false);
        waitingNetwork = new AtomicBoolean(false);
        lock = new Object();
        this.context = context;
        buffer = new byte[4 * 1024 * 1024];
    }

    private void cancel() {
        synchronized (lock) {
            // Marks the element FAILED and wakes the network wait; downloading() sees FAILED at
            // the top of its next pass and returns.
            if (launched.get() && waitingNetwork.get() && (downloadElement != null)) {
                downloadElement.setDownloadStatus(GarlezaDownloadStatus.FAILED);
                lock.notify();
            }
        }
    }

    private void downloading() {
        // Retry delay in milliseconds, starting at 1024.
        long timeWaitNetWork = 1024;
        while (launched.get()) {
            // A status already COMPLETED or FAILED ends this download, including one failed by
            // cancel during the wait.
            switch (downloadElement.getDownloadStatus()) {
                case COMPLETED:
                case FAILED: {
                    return;
                }
            }
            boolean isNeedWifi = downloadElement.isNeedWifi();
            if (!UtilityBox.isNetworkDataAvailable(context, isNeedWifi)) {
                Debug.println("En attente de connexion : ", downloadElement.getInformation());
                if (isNeedWifi) {
                    downloadElement.setDownloadStatus(GarlezaDownloadStatus.WAITING_FOR_WIFI);
                } else {
                    downloadElement.setDownloadStatus(GarlezaDownloadStatus.WAITING_FOR_NETWORK);
                }
                synchronized (lock) {
                    waitingNetwork.set(true);
                    try {
                        lock.wait(timeWaitNetWork);
                    } catch (Exception e) {
                    }
                    waitingNetwork.set(false);
                }
                // The delay doubles after each failed check: 1024, 2048, 4096 and so on. It
                // reaches the 1024*1024*1024 ms cap after 20 doublings.
                timeWaitNetWork = Math.min(1024 * 1024 * 1024, timeWaitNetWork << 1);
                continue;
            } else if (downloadElement.getDownloadStatus() == GarlezaDownloadStatus.FAILED) {
                return;
            }
            // Resetting the delay makes a later outage start again from 1024 ms.
            timeWaitNetWork = 1024;
            // The start is logged only while no total size has been recorded, so retries after an
            // earlier read usually stay quiet.
            if (downloadElement.getTotalSize() == 0) {
                Debug.println("Début de : " + downloadElement.getInformation());
            }
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File file = new File(downloadElement.getLocalPath());
                if (!UtilityBox.createFile(file)) {
                    Debug.printWarning("Can't create destination file : ", file.getAbsolutePath());
                    downloadElement.setDownloadStatus(GarlezaDownloadStatus.FAILED);
                    Debug.println("Echec de : " + downloadElement.getInformation());
                    return;
                }
                Debug.println("Download file=", file.getAbsolutePath());
                // FileOutputStream truncates the file and the request carries no range, so every
                // pass restarts the download from byte zero.
                outputStream = new FileOutputStream(file);
                final HttpURLConnection httpConnection = (HttpURLConnection) new URL(downloadElement.getUrl()).openConnection();
                httpConnection.setDoInput(true);
                inputStream = httpConnection.getInputStream();
                long sum = 0;
                boolean eof = false;
                // The loop stops at end of stream, on loss of the required network, or on FAILED.
                // After a network loss eof stays false, so the outer loop waits and restarts.
                while (UtilityBox.isNetworkDataAvailable(context, downloadElement.isNeedWifi()) && !eof && (downloadElement.getDownloadStatus() != GarlezaDownloadStatus.FAILED)) {
                    downloadElement.setDownloadStatus(GarlezaDownloadStatus.DOWNLOADING);
                    // Sizes are stored before each read, so currentSize lags by one read; the
                    // final pass, whose read returns -1, stores the full byte count.
                    downloadElement.setTotalSize(httpConnection.getContentLength());
                    downloadElement.setCurrentSize(sum);
                    final int count = inputStream.read(buffer);
                    if (count < 0) {
                        eof = true;
                    } else {
                        outputStream.write(buffer, 0, count);
                        sum += count;
                    }
                }
                // Only a complete stream marks COMPLETED; any other exit from the read loop goes
                // back to the outer loop.
                if (eof) {
                    Debug.println("Fin de : ", downloadElement.getInformation(), " ", downloadElement.getCurrentSize(), "/", downloadElement.getTotalSize());
                    downloadElement.setDownloadStatus(GarlezaDownloadStatus.COMPLETED);
                    // Joue le son de fin de téléchargement
                    GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(context, R.raw.download_done, 1.0f, 1.0f, 1);
                    return;
                }
            } catch (Exception e) {
                // Any error while creating, connecting or reading fails the element, and the outer
                // loop then returns on FAILED.
                Debug.printException(e, "Issue while downloading");
                downloadElement.setDownloadStatus(GarlezaDownloadStatus.FAILED);
                Debug.println("Echec de : ", downloadElement.getInformation());
            } finally {
                // The streams are flushed and closed on every path, and each step ignores its own
                // exception.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                    } catch (Exception e) {
                    }
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Annulation d'un téléchargement
     * 
     * @param downloadElement
     *            le téléchargement à annuler
     */
    void cancel(GarlezaDownloadElement downloadElement) {
        synchronized (lock) {
            // Only the worker holding this same element acts on it.
            if ((downloadElement != null) && downloadElement.equals(this.downloadElement)) {
                cancel();
            }
        }
    }

    /**
     * Destruction du thread
     */
    public void destroy() {
        synchronized (lock) {
            // A worker without an element is woken so run can return. A busy one stops at its next
            // launched check, and its network wait times out by itself.
            if (launched.get()) {
                launched.set(false);
                if (downloadElement == null) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Download the next element to realize
     * 
     * @param nextDownload
     *            l'element de téléchargement
     */
    public boolean downloadNext(GarlezaDownloadElement nextDownload) {
        synchronized (lock) {
            // A busy worker refuses new work and returns false.
            if (downloadElement != null) {
                return false;
            }
            // A thread that was started and then destroyed is refused, since a Thread can be
            // started only once.
            if (!launched.get() && (getState() != Thread.State.NEW)) {
                return false;
            }
            downloadElement = nextDownload;
            // Si on a déjà lancé le thread alors le téléchargement est
            // automatique
            if (launched.get()) {
                // Wakes the idle wait in run, which then sees the new element.
                lock.notify();
                return true;
            }
            // On the first assignment launched is set under the lock, and the thread is started
            // after the lock is released.
            launched.set(true);
        }
        start();
        return true;
    }

    /**
     * @return true si le tread est libre
     */
    public boolean isFree() {
        synchronized (lock) {
            return downloadElement == null;
        }
    }

    @Override
    public void run() {
        while (launched.get()) {
            // The element is re-checked after every wake, since wait can return spuriously or
            // because destroy notified.
            while (downloadElement == null) {
                synchronized (lock) {
                    try {
                        // Checking again under the lock means an element assigned between the
                        // outer check and here is not waited past.
                        if ((downloadElement == null) && launched.get()) {
                            lock.wait();
                        }
                    } catch (Exception e) {
                    }
                }
                if (!launched.get()) {
                    return;
                }
            }
            downloading();
            synchronized (lock) {
                // Clearing the element before threadIsFree lets the pool see this worker as free
                // and hand it the next queued element.
                downloadElement = null;
            }
            poolThreadDownload.threadIsFree(this);
        }
    }
}
