/*
 * Runs downloads on a fixed set of eight worker threads fed from one shared queue. download
 * enqueues any element that is not already COMPLETED or FAILED, then offers the head of the queue
 * to the first free worker. A worker that finishes calls threadIsFree to pull the next element.
 * Two monitors are used: dowloadsQueue guards the queue, and threadDownloads guards iteration over
 * the workers during dispatch, cancel and destroy.
 */
package com.garleza.downloadmanager;

import android.content.Context;

import com.garleza.utilities.Debug;
import com.garleza.utilities.Queue;

/**
 * Pool de téléchargement
 */
class GarlezaPoolThreadDownload {
    /**
     * The workers are created up front, but each thread only starts on its first downloadNext.
     */
    private static final int NUM_THREAD = 8;
    private final Context context;
    private final Queue<GarlezaDownloadElement> dowloadsQueue;
    private final GarlezaThreadDownload[] threadDownloads;

    /**
     * Construction du pool
     * 
     * @param context
     *            le context associé
     */
    public GarlezaPoolThreadDownload(Context context) {
        this.context = context;
        threadDownloads = new GarlezaThreadDownload[NUM_THREAD];
        for (int i = 0; i < NUM_THREAD; i++) {
            threadDownloads[i] = new GarlezaThreadDownload(this, context);
        }
        dowloadsQueue = new Queue<GarlezaDownloadElement>();
    }

    /**
     * Informe que le thread est libre
     * 
     * @param garlezaThreadDownload
     *            le thread de téléchargement
     */
    void threadIsFree(GarlezaThreadDownload garlezaThreadDownload) {
        synchronized (dowloadsQueue) {
            // An element is dequeued only for a worker reporting free, because downloadNext
            // refuses a busy worker and a dequeued element would then reach no thread.
            if (!dowloadsQueue.isEmpty() && garlezaThreadDownload.isFree()) {
                garlezaThreadDownload.downloadNext(dowloadsQueue.outQueue());
            }
        }
    }

    /**
     * Destruction du pool
     */
    public void destroy() {
        synchronized (threadDownloads) {
            for (GarlezaThreadDownload thread : threadDownloads) {
                thread.destroy();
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
        synchronized (threadDownloads) {
            for (GarlezaThreadDownload thread : threadDownloads) {
                // Each worker compares the element with its own current one, so only the worker
                // running this download reacts.
                thread.cancel(downloadElement);
            }
        }
    }

    /**
     * Prise en compte d'un téléchargement
     * 
     * @param downloadElement
     *            le téléchargement à réaliser
     */
    public void download(GarlezaDownloadElement downloadElement) {
        Debug.println("Prise en compte du téléchargement : ", downloadElement.getInformation());
        // Finished or failed elements are never queued again.
        switch (downloadElement.getDownloadStatus()) {
            case COMPLETED:
            case FAILED: {
                break;
            }

            default: {
                synchronized (dowloadsQueue) {
                    dowloadsQueue.inQueue(downloadElement);
                }
                synchronized (threadDownloads) {
                    // Only the first free worker is offered work. If none is free, the element
                    // waits in the queue until a worker calls threadIsFree.
                    for (GarlezaThreadDownload threadDownload : threadDownloads) {
                        if (threadDownload.isFree()) {
                            threadIsFree(threadDownload);
                            break;
                        }
                    }
                }
            }
        }
    }
}
